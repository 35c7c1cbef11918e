package com.solritra.whatz;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import com.whatz.service.SipService;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import server.StandInServer;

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
		Home.isCache = false;
		Home.configChange = false;
		Home.noticeActive = false;
		Home.enterType = null;
		Home.type = "FOOD";
		return app;
	}

	/** Home as Main opens it: the phone's number and place collected, sipNumber and consent stored. */
	static Home home(String lineNumber) {
		phone(lineNumber);
		Main.varPhoneNumber = lineNumber;
		Main.varLat = 37.5665;
		Main.varLon = 126.9780;
		settings().edit().putString("sipNumber", lineNumber.substring(1)).putString("isLocationAgree", "true").commit();
		return Robolectric.buildActivity(Home.class).setup().get();
	}

	/** A run on the page Home's tabs show first, with the SIP service bound as Android binds it. */
	abstract static class OnHomePage {
		final SipService.SipBinder sip = new SipService.SipBinder();
		Home home;
		WebFragment page;
		WebFragment.Bridge bridge;

		String lineNumber() {
			return "+821055550000";
		}

		@Before
		public void openHome() throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.whatz.service.SipService").setPackage("com.solritra.whatz"),
					new ComponentName(app, SipService.class), sip);
			home = home(lineNumber());
			page = page(home);
			bridge = bridge(page);
		}
	}

	/** The page the tabs show now, once it has posted its request. */
	static WebFragment page(Home home) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		idleUntil(() -> pager(home).getAdapter() != null);
		ViewPager pager = pager(home);
		WebFragment page = (WebFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		idleUntil(() -> page.webview != null);
		return page;
	}

	/** The pager of the section in content_frame. */
	static ViewPager pager(Home home) {
		return (ViewPager) home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.pager);
	}

	static WebFragment.Bridge bridge(WebFragment page) {
		return (WebFragment.Bridge) shadowOf(page.webview).getJavascriptInterface("bridge");
	}

	static Web web(WebView view) {
		return Shadow.extract(view);
	}

	/** The last request a web view posted, as the server reads it, with its "url". */
	static JSONObject post(WebView view) throws Exception {
		Web web = web(view);
		return StandInServer.request(web.postData).put("url", web.postUrl);
	}

	/** A WebView that keeps its last postUrl and every loadUrl (ShadowWebView keeps neither). */
	@Implements(WebView.class)
	public static class Web extends ShadowWebView {
		String postUrl;
		String postData;
		final List<String> loads = new ArrayList<String>();

		@Implementation
		protected void postUrl(String url, byte[] data) {
			postUrl = url;
			postData = new String(data);
		}

		@Implementation
		@Override
		protected void loadUrl(String url) {
			loads.add(url);
			super.loadUrl(url);
		}
	}

	/** The phone's geocoder: the places a run names, found by name or as the nearest to a point; asked for an unknown name over and over, it fails as a service over its quota does. */
	@Implements(Geocoder.class)
	public static class Geo {
		static final Map<String, Address> PLACES = new HashMap<String, Address>();
		static int misses;

		static void place(String name, double lat, double lon) {
			misses = 0;
			Address address = new Address(Locale.KOREA);
			address.setAddressLine(0, "대한민국 " + name);
			address.setAdminArea(name.split(" ")[0]);
			address.setLocality(name.split(" ")[1]);
			address.setThoroughfare(name.split(" ")[2]);
			address.setLatitude(lat);
			address.setLongitude(lon);
			PLACES.put(name, address);
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
			if (PLACES.containsKey(name)) return Collections.singletonList(PLACES.get(name));
			if (++misses > 10) throw new IOException("over quota");
			return Collections.<Address>emptyList();
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			for (Address a : PLACES.values()) {
				if (found.isEmpty() || Math.hypot(a.getLatitude() - lat, a.getLongitude() - lon)
						< Math.hypot(found.get(0).getLatitude() - lat, found.get(0).getLongitude() - lon)) {
					found = Collections.singletonList(a);
				}
			}
			return found;
		}
	}

	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.solritra.whatz", 0);
	}

	/** Runs the main looper, the clock moving, until the condition holds (background tasks and the server answer meanwhile). */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			if (condition.call()) return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}
}
