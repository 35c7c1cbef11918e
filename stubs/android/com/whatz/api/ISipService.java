// Stand-in for the SIP stack's service interface (an AIDL interface in the real stack): the one call
// the app makes, and Stub.asInterface as AIDL generates it for a local binder.
package com.whatz.api;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISipService extends IInterface {

	String DESCRIPTOR = "com.whatz.api.ISipService";

	void makeCallWithOptions(String callee, int accountId, Bundle options) throws RemoteException;

	abstract class Stub extends android.os.Binder implements ISipService {

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISipService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			return (ISipService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
