// Starts the app the way Android would, under Robolectric (the Android host here), against the server
// stand-in: README's start command runs it (mvn -B -q test -Dtest=StartApp ...). It does only the
// system's part (permissions, the app's /data/data folder, the phone's number and last place) and the
// user's tap on the consent question, and prints each screen it reaches and what Home shows.
package com.solritra.whatz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Location place = new Location(LocationManager.GPS_PROVIDER);
		place.setLatitude(37.5665);
		place.setLongitude(126.9780);
		shadowOf((LocationManager) App.phone("+821055550000").getSystemService(Context.LOCATION_SERVICE)).simulateLocation(place);

		final Activity init = Robolectric.buildActivity(Init.class).setup().get();
		System.out.println("screen: Init (fetching the certificates into " + Init.filePath + ")");
		App.idleUntil(() -> init.isFinishing());

		Activity main = Robolectric.buildActivity(Main.class, shadowOf(init).getNextStartedActivity()).setup().get();
		System.out.println("screen: Main (line " + Main.varPhoneNumber + ", place " + Main.varLat + ", " + Main.varLon + ")");
		AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
		if (consent != null && consent.isShowing()) {
			System.out.println("dialog: " + shadowOf(consent).getMessage() + " -> " + consent.getButton(DialogInterface.BUTTON_POSITIVE).getText());
			consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}

		Intent toHome = shadowOf(main).getNextStartedActivity();
		final Home home = Robolectric.buildActivity(Home.class, toHome).setup().get();
		System.out.println("screen: Home (" + home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass().getSimpleName()
				+ ", type " + Home.type + ", location agreed " + Home.locationAgree + ")");
		final ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		App.idleUntil(() -> pager.getAdapter() != null);
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			tabs.append(i == pager.getCurrentItem() ? " [" : " ").append(pager.getAdapter().getPageTitle(i)).append(i == pager.getCurrentItem() ? "]" : "");
		}
		System.out.println("Home shows " + pager.getAdapter().getCount() + " tab pages:" + tabs);
	}
}
