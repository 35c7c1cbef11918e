// Stand-in for Google Maps' BitmapDescriptor (play-services-maps): names the marker's image, a drawable
// resource or a default marker of one hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	/** The drawable resource id, or 0 for a default marker. */
	public final int resourceId;
	/** The hue of a default marker. */
	public final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
