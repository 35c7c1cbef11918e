/*
 * Holds permission name strings as constants, so code can refer to the SIP and map permissions by
 * field name.
 */
package com.solritra.whatz;

public final class Manifest {
	public static final class permission {

		public static final String CONFIGURE_SIP_WHATZ = "android.permission.CONFIGURE_SIP_WHATZ";
		
		public static final String USE_SIP = "android.permission.USE_SIP";
		
		public static final String MAPS_RECEIVE = "com.solritra.whatz.permission.MAPS_RECEIVE";
		
	}
}
