package com.solritra.whatz;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/** What the phone and the user give the app in a run: permissions, the app's folder, line number, settings. */
final class App {

	static final File DIR = new File("/data/data/com.solritra.whatz");

	static Application phone(String lineNumber) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(lineNumber);
		DIR.mkdirs();
		Home.isBackCount = 0;
		Home.isChange = false;
		Home.configChange = false;
		Home.noticeActive = false;
		Home.enterType = null;
		Home.type = "FOOD";
		return app;
	}

	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.solritra.whatz", 0);
	}

	/** Runs the main looper until the condition holds (background tasks and the server answer meanwhile). */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}
}
