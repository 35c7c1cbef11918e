/*
 * Drives the page bridge's location calls on the home page and checks the javascript: URLs it
 * loads back into the web view. The geocoder answers from places registered before each test.
 * Bridge calls post their work to the main looper, so each step idles it before reading the URLs
 * recorded by the App.Web shadow. When the answer comes from background work, the step polls with
 * App.idleUntil instead.
 */
package com.solritra.whatz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { App.Web.class, App.Geo.class })
public class LocationTest extends App.OnHomePage {

	@Before
	public void places() {
		// Both places are registered again for each test, so forward lookups by address and the
		// reverse lookup below resolve from this table.
		App.Geo.place("서울특별시 중구 세종대로", 37.5663, 126.9779);
		App.Geo.place("서울특별시 강남구 강남대로", 37.4979, 127.0276);
	}

	@Test
	public void locationIsGeocodedBothWaysAndAChangeReloadsTheSection() throws Exception {
		bridge.getLocation(37.4980, 127.0270);
		// The reverse lookup is not finished after a single idle, so the test polls until the
		// address call shows up among the loads.
		App.idleUntil(() -> loads().contains("javascript:getAddress(\"서울특별시 강남구 강남대로\")"));

		bridge.getLocation("서울특별시 중구 세종대로");
		shadowOf(Looper.getMainLooper()).idle();
		// A forward lookup ends with three loads in this order: the address with the country name
		// in front, the coordinates as quoted strings, then the ok message. Only the last three
		// entries are compared, so earlier loads don't matter.
		assertEquals("[javascript:getAddress(\"대한민국 서울특별시 중구 세종대로\"), javascript:getLatLng('37.5663', '126.9779'), javascript:message('ok')]",
				loads().subList(loads().size() - 3, loads().size()).toString());
		bridge.getLocation("없는 주소");
		shadowOf(Looper.getMainLooper()).idle();
		// An address with no registered place ends with the error message as the latest load.
		assertEquals("javascript:message('error')", shadowOf(page.webview).getLastLoadedUrl());

		// The current section is kept so the check after back can tell that a new fragment
		// replaced it.
		Fragment section = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(section, home.getSupportFragmentManager().findFragmentById(R.id.content_frame));
		assertFalse(Home.configChange);

		bridge.putLocation("강남역", 37.4979, 127.0276);
		shadowOf(Looper.getMainLooper()).idle();
		// putLocation stores the name and both coordinates in Main's static fields, read back here
		// as one string.
		assertEquals("강남역 37.4979 127.0276", Main.varAddre + " " + Main.varLat + " " + Main.varLon);
	}

	@Test
	public void deliveryCheckComparesTheDistance() {
		// From the given point the Gangnam address is about 8.8 km away, which is over the limit
		// of 3, so it gets flag 0. The second address, about 0.45 km from its point, gets flag 1.
		// The address comes back with a leading space.
		bridge.checkDeli("서울특별시 강남구 강남대로", "37.5663", "126.9779", "3");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:setDeliText('0', \" 서울특별시 강남구 강남대로\")", shadowOf(page.webview).getLastLoadedUrl());
		bridge.checkDeli("서울특별시 중구 세종대로", "37.5700", "126.9800", "3");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:setDeliText('1', \" 서울특별시 중구 세종대로\")", shadowOf(page.webview).getLastLoadedUrl());
		// an address the geocoder can't find is answered, not asked for again and again
		bridge.checkDeli("없는 주소", "37.5700", "126.9800", "3");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:setDeliText('1', \"1\")", shadowOf(page.webview).getLastLoadedUrl());
	}

	// Every URL the App.Web shadow recorded for the page's web view, in load order.
	private List<String> loads() {
		return App.web(page.webview).loads;
	}
}
