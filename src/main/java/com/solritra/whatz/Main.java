/*
 * Startup screen that gathers the phone's line number, Android ID and last known position into
 * static fields, then stores the number as sipNumber. It asks once for location consent and then
 * opens Home and closes itself. The answer is kept in shared preferences, so later starts go
 * straight to Home.
 */
package com.solritra.whatz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Main extends Activity {

	// 다른 화면에서 읽는 전화기 정보
	public static double varLat;
	public static double varLon;
	public static String varAddre = "";
	public static String varPhoneNumber = "";
	public static String varDeviceId = "";
	public static String varRegId = "";

	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		settings = getSharedPreferences("com.solritra.whatz", MODE_PRIVATE);

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		varPhoneNumber = telephonyManager.getLine1Number();
		varDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// 가맹점 adminid 와 같은 형식 (+ 없는 번호)
		settings.edit().putString("sipNumber", varPhoneNumber.substring(1)).commit();

		// 마지막으로 알려진 위치와 그 주소
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// GPS is tried first, and the network provider only when GPS has no cached fix; with
		// neither, varLat and varLon keep their previous values and no address is looked up.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			varLat = location.getLatitude();
			varLon = location.getLongitude();
			try {
				// One Korean-locale result is enough: varAddre joins its administrative area,
				// locality and thoroughfare with spaces.
				List<Address> addr = new Geocoder(this, Locale.KOREA).getFromLocation(varLat, varLon, 1);
				if (addr != null && addr.size() > 0) {
					varAddre = addr.get(0).getAdminArea() + " " + addr.get(0).getLocality() + " " + addr.get(0).getThoroughfare();
				}
			} catch (IOException e) {
				Log.e("Main", "geocoding failed", e);
			}
		}

		// 위치 정보 이용 동의는 한 번만 묻는다
		if (settings.contains("isLocationAgree")) {
			goHome();
		} else {
			// The dialog cannot be cancelled, so Home opens only after one of the two buttons has
			// stored an answer.
			new AlertDialog.Builder(this)
				.setTitle(R.string.location_agree_title)
				.setMessage(R.string.location_agree)
				.setIcon(R.drawable.icon)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						agree("true");
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						agree("false");
					}
				})
				.show();
		}
	}

	private void agree(String isAgree) {
		settings.edit().putString("isLocationAgree", isAgree).commit();
		goHome();
	}

	private void goHome() {
		startActivity(new Intent(this, Home.class));
		// Finishing removes Main from the back stack, so when Home finishes the app's task has no
		// earlier screen to return to.
		finish();
	}
}
