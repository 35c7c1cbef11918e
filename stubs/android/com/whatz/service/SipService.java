// Stand-in for the SIP stack's service: no SIP call is placed; its binder records each call it is
// asked to make (callee, account) and logs it.
package com.whatz.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.whatz.api.ISipService;

import java.util.ArrayList;
import java.util.List;

public class SipService extends Service {

	public static class SipBinder extends ISipService.Stub {
		public final List<String> calls = new ArrayList<String>();

		@Override
		public void makeCallWithOptions(String callee, int accountId, Bundle options) {
			calls.add(callee + "@" + accountId);
			Log.i("SipService", "call " + callee + " with account " + accountId);
		}
	}

	private final SipBinder binder = new SipBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
