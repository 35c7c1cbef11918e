/*
 * Follows the app's start-up chain. Init makes sure both certificate files are in the temp folder,
 * fetching missing ones from the server, then opens Main. Main stores the phone number and the
 * location consent, asking for consent only when none is stored, then opens Home. Home switches
 * sections and pops pushed pages on back. Files under App.DIR and the shared settings stay between
 * steps, so each test first sets its phone number and the files or settings it relies on.
 */
package com.solritra.whatz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The folder Init checks for ca.crt and 504.pem; creating or deleting files here picks which
	 * start-up path runs.
	 */
	private final File temp = new File(App.DIR, "temp");

	@Test
	public void initOpensMainAtOnceWhenBothCertFilesAreThere() throws Exception {
		App.phone("+821099990000");
		temp.mkdirs();
		new File(temp, "ca.crt").createNewFile();
		new File(temp, "504.pem").createNewFile();
		// Empty files are enough: Init opens Main and finishes during setup, with nothing to wait
		// for.
		Init init = Robolectric.buildActivity(Init.class).setup().get();
		assertEquals(Main.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
		assertTrue(init.isFinishing());
	}

	@Test
	public void initFetchesBothCertFilesThenOpensMain() throws Exception {
		App.phone("+821099990000");
		for (String name : new String[] { "ca.crt", "504.pem" }) new File(temp, name).delete();
		final Init init = Robolectric.buildActivity(Init.class).setup().get();
		// With both files missing, Init downloads them before finishing, so the test waits for
		// that.
		App.idleUntil(() -> init.isFinishing());
		assertEquals(Main.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
		for (String name : new String[] { "ca.crt", "504.pem" }) {
			// Each saved file must match the server's copy byte for byte.
			assertArrayEquals(Files.readAllBytes(new File("stubs/host/server/data/cert", name).toPath()),
					Files.readAllBytes(new File(temp, name).toPath()));
		}

		// a file the server can't give is not kept, so the next start fetches it again
		File served = new File("stubs/host/server/data/cert/504.pem"), away = new File(served.getPath() + ".away");
		new File(temp, "504.pem").delete();
		// Moving the served file aside makes the server fail for it; finally moves it back even if
		// the wait fails, so later runs still find it.
		served.renameTo(away);
		try {
			final Init again = Robolectric.buildActivity(Init.class).setup().get();
			App.idleUntil(() -> again.isFinishing());
		} finally {
			away.renameTo(served);
		}
		assertFalse(new File(temp, "504.pem").exists());
	}

	@Test
	public void mainStoresSipNumberAndConsentThenOpensHome() {
		App.phone("+821011110101");
		// Cleared settings mean no stored consent, so Main shows the dialog whose positive button
		// stores "true"; the number is stored without its plus sign.
		App.settings().edit().clear().commit();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("821011110101", App.settings().getString("sipNumber", ""));
		assertEquals("true", App.settings().getString("isLocationAgree", ""));
		assertEquals(Home.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainAsksForConsentOnlyOnce() {
		App.phone("+821011110101");
		App.settings().edit().putString("isLocationAgree", "false").commit();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// A stored answer, even "false", skips the dialog.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Home.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeShowsSectionsAndBackPopsPushedPage() throws Exception {
		App.phone("+821011110101");
		App.settings().edit().putString("isLocationAgree", "true").commit();
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
		Home home = controller.get();
		// A stored "true" consent appears in Home as the string 1.
		assertEquals("1", Home.locationAgree);
		assertEquals(TabFragment.class, content(home).getClass());
		assertEquals("FOOD", Home.type);
		App.page(home);
		home.showFragment(2);
		App.page(home);
		assertEquals("MART", Home.type);
		home.showFragment(3);
		App.idleUntil(() -> content(home) instanceof RoadMap);

		// paymentChoice pushes a page over the map; back pops it and returns to the map with the
		// count at 0.
		Home.enterType = "FOOD";
		home.paymentChoice();
		App.idleUntil(() -> content(home) instanceof WebFragment);
		assertEquals(1, Home.isBackCount);
		home.onBackPressed();
		App.idleUntil(() -> content(home) instanceof RoadMap);
		assertEquals(0, Home.isBackCount);
		home.showFragment(1);
		App.page(home);
		home.showFragment(3);
		App.idleUntil(() -> content(home) instanceof RoadMap);
	}

	private static Fragment content(Home home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
