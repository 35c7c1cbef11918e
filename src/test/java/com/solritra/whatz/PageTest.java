/*
 * Checks the web page side of the home screen. This covers the chrome client's dialogs and
 * geolocation prompt, the view client's error page, link routing and cache clearing, and the back
 * key. It also covers bridge calls that push and pop pages or show loading, toast, time picker,
 * pop-up and notice windows. Pushed pages are WebFragments whose POST body App.post decodes, and
 * Home.isBackCount counts how many sit on top of the section. Most steps idle the main looper
 * before looking at dialogs, toasts, windows or the fragment in content_frame.
 */
package com.solritra.whatz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import com.whatz.config.Pager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = App.Web.class)
public class PageTest extends App.OnHomePage {

	@Test
	public void pageDialogsGeolocationErrorAndBack() {
		// Slot 0 receives each JsResult outcome and slot 1 each geolocation grant, so the lambdas
		// can write them from the callbacks.
		final boolean[] results = new boolean[2];
		WebChromeClient chrome = shadowOf(page.webview).getWebChromeClient();
		// The confirm dialog shows the page's message; its negative button must cancel the result,
		// while the alert's positive button confirms it.
		chrome.onJsConfirm(page.webview, "", "주문할까요?", new JsResult(r -> results[0] = r.getResult()));
		assertEquals("주문할까요?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(results[0]);
		chrome.onJsAlert(page.webview, "", "알림", new JsResult(r -> results[0] = r.getResult()));
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(results[0]);

		// The grant follows the stored isLocationAgree setting: allowed at this point, denied once
		// the setting is "false".
		chrome.onGeolocationPermissionsShowPrompt("http://localhost", (origin, allow, retain) -> results[1] = allow);
		assertTrue(results[1]);
		App.settings().edit().putString("isLocationAgree", "false").commit();
		chrome.onGeolocationPermissionsShowPrompt("http://localhost", (origin, allow, retain) -> results[1] = allow);
		assertFalse(results[1]);

		shadowOf(page.webview).getWebViewClient().onReceivedError(page.webview, -2, "net::ERR_FAILED", "");
		// The failing description is passed to the local error page as its errorCode query value.
		assertEquals("file:///android_asset/errorpage.html?errorCode=net::ERR_FAILED", shadowOf(page.webview).getLastLoadedUrl());
		// the view that holds the bridge opens only the app server's pages; a link elsewhere opens outside
		WebViewClient client = shadowOf(page.webview).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(page.webview, "http://localhost:18765/whatz/FOOD/index.php"));
		assertTrue(client.shouldOverrideUrlLoading(page.webview, "http://example.com/"));
		assertEquals("http://example.com/", shadowOf(home).getNextStartedActivity().getDataString());

		// back goes back in the page while it can, else it leaves the key to Home
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(page.webview, "mListenerInfo"), "mOnKeyListener");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		shadowOf(page.webview).setCanGoBack(true);
		// While the page can go back, back is consumed after one goBack; otherwise false leaves
		// the key to the activity.
		assertTrue(keys.onKey(page.webview, KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(page.webview).getGoBackInvocations());
		shadowOf(page.webview).setCanGoBack(false);
		assertFalse(keys.onKey(page.webview, KeyEvent.KEYCODE_BACK, back));
	}

	@Test
	public void navigationPushesAndPopsPages() throws Exception {
		// Each call pushes one more page, so pushed(n) expects n pages and reads the newest page's
		// request.
		bridge.goNext("김밥", "F01");
		assertEquals("FOOD/getMenuListPrice.php F01", pushed(1).getString("url") + " " + pushed(1).getString("varCode"));
		bridge.goNext("김밥");
		assertEquals("FOOD/getMenuTitlePrice.php", pushed(2).getString("url"));
		// The four-argument form opens an order detail whose connect_number is its second
		// argument.
		bridge.goNext("FOOD", "77", "1", "0");
		assertEquals("FOOD/getOrderListDetail.php 77", pushed(3).getString("url") + " " + pushed(3).getString("connect_number"));
		bridge.goRating("MART", "12");
		assertEquals("MART/getCommentList.php", pushed(4).getString("url"));
		bridge.goShopMenu("FOOD", "101", "list");
		assertEquals("FOOD/getShopMenuList.php 101", pushed(5).getString("url") + " " + pushed(5).getString("pid"));

		// goBack pops one of five pages, leaving the comment list on top; zoomoonFinish pops one
		// more and shows the order toast.
		bridge.goBack();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, Home.isBackCount);
		assertEquals("MART/getCommentList.php", top().getArguments().getString("goURL"));
		bridge.zoomoonFinish();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, Home.isBackCount);
		assertEquals("주문이 완료되었습니다!!!", ShadowToast.getTextOfLatestToast());

		// from home a shop menu replaces the tabs
		bridge.goShopMenu("MART", "201", "home");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(find(TabFragment.class));
		// changeGoBack returns to the tab section with the back count reset and the change flag
		// set.
		bridge.changeGoBack();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, Home.isBackCount);
		assertTrue(Home.isChange);
		assertTrue(top() instanceof TabFragment);
		App.page(home);

		bridge.goType("MART");
		App.page(home);
		assertEquals("생활용품", App.pager(home).getAdapter().getPageTitle(2));
		bridge.goType("MYMENU");
		// For this phone number MYMENU opens the user order list.
		assertEquals("http://localhost:18765/whatz/MYMENU/getOrderListUserMain.php", App.post(App.page(home).webview).getString("url"));
	}

	@Test
	public void statusCallsFromThePage() {
		// The four calls after loadingStart are idled together, so one idle must hide the dialog,
		// show the toast and set both flags.
		bridge.loadingStart();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		bridge.loadingStop();
		bridge.viewToast();
		bridge.changeStatus();
		bridge.changeCacheStatus();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loading.isShowing());
		assertEquals("입점하지 않은 매장입니다!!!", ShadowToast.getTextOfLatestToast());
		assertTrue(Home.isChange && Home.isCache);
		// A finished page load clears the web view cache while isCache is set, then clears the
		// flag.
		shadowOf(page.webview).getWebViewClient().onPageFinished(page.webview, "");
		assertTrue(shadowOf(page.webview).wasClearCacheCalled() && !Home.isCache);
	}

	@Test
	public void timePickerCallsBackSetTime() {
		// The first argument comes back unchanged in setTime; the picked time is written with
		// two-digit hour and minute, so 21 and 5 give '21:05'.
		bridge.openTimePickerDialog("open", "09:30");
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(21, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:setTime('open', '21:05')", shadowOf(page.webview).getLastLoadedUrl());
	}

	@Test
	public void popUpShowsTheMenuPageUntilClosed() throws Exception {
		bridge.popUp("FOOD", "31");
		shadowOf(Looper.getMainLooper()).idle();
		// The pop-up opens in its own window, found among the window manager's roots by the id of
		// its web view.
		View popup = window(R.id.popupWeb);
		JSONObject post = App.post(popup.findViewById(R.id.popupWeb));
		assertEquals("http://localhost:18765/whatz/FOOD/popupView.php 31", post.getString("url") + " " + post.getString("menuPid"));
		popup.findViewById(R.id.button_close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(window(R.id.popupWeb));
	}

	@Test
	public void noticeShowsItsImagesUntilNeverShownAgain() throws Exception {
		// Only the two non-empty image names become pages; pid is the value stored when never-show
		// is checked.
		String notice = "{\"prod\":[{\"pid\":\"7\",\"image1\":\"notice1.png\",\"image2\":\"notice2.png\",\"image3\":\"\",\"image4\":\"\",\"image5\":\"\"}]}";
		bridge.goNotice(notice);
		shadowOf(Looper.getMainLooper()).idle();
		final View popup = window(R.id.scrollView);
		// Images arrive asynchronously, so the page count is polled.
		App.idleUntil(() -> ((Pager) popup.findViewById(R.id.scrollView)).getPageCount() == 2);
		((CheckBox) popup.findViewById(R.id.chkNeverShow)).setChecked(true);
		popup.findViewById(R.id.popupClose).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("7", App.settings().getString("noticeId", ""));
		assertNull(window(R.id.scrollView));

		// With noticeActive cleared, the stored noticeId is what keeps a notice with the same pid
		// from showing.
		Home.noticeActive = false;
		bridge.goNotice(notice);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(window(R.id.scrollView));
	}

	/**
	 * Clicks a button of the latest alert and runs what it posts, so its callback has fired when
	 * this returns.
	 */
	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the root of the first window holding a view with this id, or null when none does,
	 * which is how a closed pop-up is detected.
	 */
	private static View window(int id) {
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (root.findViewById(id) != null) return root;
		}
		return null;
	}

	private Fragment top() {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private <T> T find(Class<T> type) {
		Fragment top = top();
		// The top fragment cast to the type, or null when it is of another type.
		return type.isInstance(top) ? type.cast(top) : null;
	}

	/** The page pushed last, once there are this many: its request with the url after R.string.url. */
	private JSONObject pushed(int count) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// Also checks the page count, so a call that pushed nothing or too much fails here.
		assertEquals(count, Home.isBackCount);
		JSONObject post = App.post(((WebFragment) top()).webview);
		// The fixed base address is cut off, so a URL ending in FOOD/index.php is compared as
		// FOOD/index.php; put returns the same object.
		return post.put("url", post.getString("url").substring("http://localhost:18765/whatz/".length()));
	}
}
