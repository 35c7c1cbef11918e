/*
 * Exercises the two map screens. The RoadMap section inside Home fills a GoogleMap with shop
 * markers around a position and reloads after a long drag. The MapView activity pins one shop from
 * its intent extras next to the current place. markers() flattens the marker list into one string,
 * so a single assertion checks titles and icons in the order the map received them. Loading is
 * asynchronous, so the tests wait on map state with App.idleUntil, and the end of the first test
 * holds AsyncTask work in a list to finish a load after its section is gone.
 */
package com.solritra.whatz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = App.Web.class)
public class MapTest {

	@Test
	public void roadMapShowsNearShopsOpensCertifiedOnesAndReloadsAfterAMove() throws Exception {
		Home home = App.home("+821055550000");
		// Menu item 3 opens the road map section; the idle runs the fragment transaction so the
		// map fragment can be looked up.
		shadowOf(home).clickMenuItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		RoadMap roadMap = (RoadMap) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		GoogleMap map = ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// The info-window listener is used as the sign that the shop load has reached the map.
		App.idleUntil(() -> map.getOnInfoWindowClickListener() != null);
		// The first marker is the current position, drawn with a default marker of hue 120 and no
		// resource id; the shops follow, food before marts, each with an enter or noenter icon.
		assertEquals("[현재 위치 0 120.0, 시청 김밥 pin_enter_food, 명동 치킨 pin_noenter_food, 광화문 국수 pin_enter_food, 강남 분식 pin_enter_food, "
				+ "시청 마트 pin_enter_mart, 남대문 슈퍼 pin_noenter_mart]", markers(home, map));
		assertEquals("37.5665 126.978 15.0", map.getCameraPosition().target.latitude + " " + map.getCameraPosition().target.longitude + " " + map.getCameraPosition().zoom);

		// Marker 2 has a noenter icon, so its window only shows a toast. Marker 5 opens its shop
		// menu as a pushed WebFragment, which raises the back count to 1.
		map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(2));
		assertEquals("입점하지 않은 매장입니다!!!", ShadowToast.getTextOfLatestToast());
		map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(5));
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject menu = App.post(((WebFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame)).webview);
		assertEquals("http://localhost:18765/whatz/MART/getShopMenuList.php 201 821055550000", menu.getString("url") + " " + menu.getString("pid") + " " + menu.getString("tel"));
		assertEquals(1, Home.isBackCount);

		// the user drags the map to Gangnam: a touch longer than 200 ms reloads around the map's centre
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.4979, 127.0276), 15));
		// The up event is stamped with the clock after idling 300 ms, so the press lasts past the
		// threshold and the reload uses the camera target set just above.
		roadMap.mTouchView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		roadMap.mTouchView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		// Waiting for the marker count instead of a fixed time covers the asynchronous reload.
		App.idleUntil(() -> map.getMarkers().size() == 13);
		assertEquals("강남 분식", map.getMarkers().get(7).getTitle());

		// the user leaves the map before its shops arrive
		List<Runnable> held = new ArrayList<Runnable>();
		// Every AsyncTask submitted from here on is queued in held instead of running, so the test
		// decides when it runs relative to leaving the section.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		home.showFragment(3);
		shadowOf(Looper.getMainLooper()).idle();
		// The first queued task runs before the switch to section 1 and the flushed transaction,
		// so what it posts back reaches a section that is gone.
		held.remove(0).run();
		home.showFragment(1);
		home.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void mapViewShowsTheShopInRedAndTheCurrentPlaceInGreen() {
		// MapView reads the current place from Main's static fields, so they are set before the
		// activity is built.
		App.phone("+821055550000");
		Main.varLat = 37.5665;
		Main.varLon = 126.9780;
		Intent intent = new Intent().putExtra("Lat", "37.5663").putExtra("Lon", "126.9779").putExtra("Title", "시청 김밥").putExtra("Description", "서울 중구 세종대로 110");
		MapView view = Robolectric.buildActivity(MapView.class, intent).setup().get();
		GoogleMap map = ((SupportMapFragment) view.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		Marker shop = map.getMarkers().get(0);
		// The shop is the first marker, with the red pin and its info window open; the current
		// place is second, with a default marker of hue 120, which is green.
		assertEquals("시청 김밥 서울 중구 세종대로 110 ic_red_pin", shop.getTitle() + " " + shop.getSnippet() + " " + view.getResources().getResourceEntryName(shop.getIcon().resourceId));
		assertTrue(shop.isInfoWindowShown());
		assertEquals("현재 위치 37.5665 120.0", map.getMarkers().get(1).getTitle() + " " + map.getMarkers().get(1).getPosition().latitude + " " + map.getMarkers().get(1).getIcon().hue);
		// The camera centres on the shop's latitude, not the current place, at zoom 15.
		assertEquals("37.5663 15.0", map.getCameraPosition().target.latitude + " " + map.getCameraPosition().zoom);
	}

	/**
	 * A marker whose icon has no resource id is written as 0 and its hue; any other is written
	 * with the drawable's entry name, such as pin_enter_food.
	 */
	private static String markers(Home home, GoogleMap map) {
		List<String> list = new ArrayList<String>();
		for (Marker m : map.getMarkers()) {
			int icon = m.getIcon().resourceId;
			list.add(m.getTitle() + " " + (icon == 0 ? "0 " + m.getIcon().hue : home.getResources().getResourceEntryName(icon)));
		}
		return list.toString();
	}
}
