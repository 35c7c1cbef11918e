/*
 * Robolectric tests of the long-press menus opened by the home page's bridge and link handler.
 * They check which items each kind of shop link and bridge call shows, and what each item then
 * does: stacking a web page, starting an activity, dialling, calling over SIP, loading page
 * JavaScript or posting a report. Each test drives the bridge or the WebViewClient directly, reads
 * the latest AlertDialog's list and clicks items by title. StandInServer records each posted
 * request, so the tests check both the app's views and the stored data.
 */
package com.solritra.whatz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.whatz.service.OutgoingCall;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = App.Web.class)
public class ContextMenuTest extends App.OnHomePage {

	@Override
	String lineNumber() {
		return "+821011110101";
	}

	@Test
	public void eachWayInShowsItsMenu() throws Exception {
		// A foreign adminid gives the customer menu, and an empty one gives call, map and entry
		// recommendation. The owner's own adminid gives the owner menu, with re-entry first when
		// certified is "0". With alba_status "2", the job item becomes its edit form and sales
		// drops out.
		assertEquals("[전화걸기, 무료통화, 메뉴보기, 지도보기, 신고하기]", link("821011110102", "1", "0"));
		assertEquals("[전화걸기, 지도보기, 우리동네 입점 추천]", link("", "0", "0"));
		assertEquals("[지도보기, 매장 정보 수정, 메뉴판 관리, 알바 구인, 매출 현황, 신고 내역]", link("821011110101", "1", "0"));
		assertEquals("[재입점 신청, 지도보기, 매장 정보 수정, 메뉴판 관리, 알바 구인, 매출 현황, 신고 내역]", link("821011110101", "0", "0"));
		assertEquals("[지도보기, 매장 정보 수정, 메뉴판 관리, 알바 구인 수정, 신고 내역]", link("821011110101", "1", "2"));
		bridge.goContextMenu("101", "FOOD", "0", "1", "시청 김밥", "37.5663", "126.9779");
		assertEquals("[지도보기, 매장 정보 수정, 메뉴판 관리, 알바 구인, 매출 현황, 신고 내역]", menu());
		bridge.menuPrice("FOOD", "101", "0212340101", "시청 김밥", "서울 중구", "37.5663", "126.9779", "821011110101");
		assertEquals("[전화걸기, 무료통화, 메뉴보기, 지도보기]", menu());
		bridge.callChoice("0212340101", "821011110101");
		assertEquals("[전화걸기, 무료통화]", menu());
		// goContextMenu chooses the menu by its argument count: seven for a shop, two for an
		// order, one for a booking.
		bridge.goContextMenu("FOOD", "55");
		assertEquals("[주문 상세보기, 주문 삭제]", menu());
		bridge.goContextMenu("B9");
		assertEquals("[예약 삭제]", menu());
		bridge.modeChange("M3");
		assertEquals("[메뉴 수정, 메뉴 삭제]", menu());
	}

	@Test
	public void eachItemDoesItsActionAndSendsOneHit() throws Exception {
		ShadowLog.clear();
		String[][] pushes = { { "매장 정보 수정", "FOOD/putEnter_edit.php" }, { "메뉴판 관리", "FOOD/putEnter_menu.php" },
				{ "알바 구인", "FOOD/putEnter_alba.php" }, { "매출 현황", "MYMENU/getSales.php" }, { "신고 내역", "getReport.php" } };
		for (int i = 0; i < pushes.length; i++) {
			bridge.goContextMenu("101", "FOOD", "0", "1", "시청 김밥", "37.5663", "126.9779");
			menu();
			pick(pushes[i][0]);
			// Nothing pops the pushed pages, so after the i-th item the counter is i + 1.
			assertEquals(i + 1, Home.isBackCount);
			JSONObject post = App.post(((WebFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame)).webview);
			// Each page posts to its own script under the server's /whatz/ path, with the shop's
			// pid 101.
			assertEquals("http://localhost:18765/whatz/" + pushes[i][1] + " 101", post.getString("url") + " " + post.getString("pid"));
		}
		link("821011110102", "1", "0");
		pick("메뉴보기");
		assertEquals("FOOD/getShopMenuList.php", ((WebFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getArguments().getString("goURL"));
		link("821011110102", "1", "0");
		pick("지도보기");
		Intent map = shadowOf(home).getNextStartedActivity();
		assertEquals(MapView.class.getName() + " 37.4979 강남 분식", map.getComponent().getClassName() + " " + map.getStringExtra("Lat") + " " + map.getStringExtra("Title"));
		// One analytics hit per picked item: the five pushes plus menu view and map view.
		assertEquals(pushes.length + 2, ShadowLog.getLogsForTag("GAv4").size());

		String[][] calls = { { "modeChange", "메뉴 수정", "javascript:changeMode('edit', 'M3')" }, { "modeChange", "메뉴 삭제", "javascript:changeMode('delete', 'M3')" },
				{ "order", "주문 상세보기", "javascript:goNext('55')" }, { "order", "주문 삭제", "javascript:goDelete('55')" }, { "booking", "예약 삭제", "javascript:goBookingDelete('B9')" } };
		for (String[] call : calls) {
			if (call[0].equals("modeChange")) bridge.modeChange("M3");
			else if (call[0].equals("order")) bridge.goContextMenu("FOOD", "55");
			else bridge.goContextMenu("B9");
			menu();
			pick(call[1]);
			// These items act only on the current page, by loading a JavaScript call with the
			// chosen id.
			assertEquals(call[2], shadowOf(page.webview).getLastLoadedUrl());
		}
	}

	@Test
	public void callIsDialledAndLoggedAfterHangUpAndFreeCallGoesThroughSip() throws Exception {
		int logged = StandInServer.records("setCalling.php").size();
		link("821011110102", "1", "0");
		pick("전화걸기");
		Intent dial = shadowOf(home).getNextStartedActivity();
		// Dialling uses ACTION_CALL with the shop's telnum and marks that number in
		// OutgoingCall.ignoreNext.
		assertEquals(Intent.ACTION_CALL + " tel:0212340104", dial.getAction() + " " + dial.getData());
		assertEquals("0212340104", OutgoingCall.ignoreNext);
		TelephonyManager phone = (TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Going off-hook and then idle ends the call, after which the log for product 104 is
		// posted to setCalling.php in the background.
		App.idleUntil(() -> StandInServer.records("setCalling.php").size() > logged);
		assertEquals("104", StandInServer.records("setCalling.php").get(logged).getString("product_id"));

		bridge.callChoice("0212340101", "821011110102");
		menu();
		pick("무료통화");
		// The free call dials the adminid through SIP, with its leading 82 replaced by 0 and "@0"
		// appended.
		assertEquals(Arrays.asList("01011110102@0"), sip.calls);

		// after the hang-up the app stops listening: the phone's next call is not logged for the shop
		List<Runnable> tasks = new ArrayList<Runnable>();
		// AsyncTasks are queued here instead of run, so an empty queue after a second call shows
		// that no log task was started.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, tasks.size());
	}

	@Test
	public void enteringAShopAsksThenOpensTheEntryPage() throws Exception {
		bridge.enterAlarm("103");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The page matches what Home.paymentChoice builds: FOOD/putEnter.php with pid 103, and one
		// counted page on the back stack.
		JSONObject post = App.post(((WebFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame)).webview);
		assertEquals("http://localhost:18765/whatz/FOOD/putEnter.php 103", post.getString("url") + " " + post.getString("pid"));
		assertEquals(1, Home.isBackCount);
	}

	@Test
	public void reportIsTakenOncePerDay() throws Exception {
		shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01077778888");
		for (String toast : new String[] { "신고가 접수되었습니다!!!", "하루에 한 매장에 한번만 사용하실 수 있습니다!!!" }) {
			link("821011110102", "1", "0");
			pick("신고하기");
			AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
			// Item 1 of the report list is sent as report_type "1", as the stored record below
			// shows.
			shadowOf(report).clickOnItem(1);
			((EditText) report.findViewById(R.id.report_content)).setText("가격이 달라요");
			report.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// The first report is accepted, and the second, for the same shop on the same day, is
			// refused with the once-a-day message.
			App.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		}
		JSONObject stored = StandInServer.records("reportRegist.php").get(0);
		assertEquals("104 1 가격이 달라요", stored.getString("product_id") + " " + stored.getString("report_type") + " " + stored.getString("comment"));
	}

	private String link(String adminid, String certified, String alba) throws Exception {
		// Shop 104's row is sent as a json: URL whose tail is the URL-encoded JSON, and the
		// WebViewClient must intercept it by returning true.
		String json = "{\"pid\":\"104\",\"title\":\"강남 분식\",\"description\":\"서울 강남구\",\"telnum\":\"0212340104\",\"latitude\":\"37.4979\","
				+ "\"longitude\":\"127.0276\",\"adminid\":\"" + adminid + "\",\"certified\":\"" + certified + "\",\"alba_status\":\"" + alba + "\"}";
		assertTrue(shadowOf(page.webview).getWebViewClient().shouldOverrideUrlLoading(page.webview, "http://x/json:" + URLEncoder.encode(json, "UTF-8")));
		return menu();
	}

	private static String menu() {
		// Idling the main looper first runs pending UI work, so the latest dialog is the one just
		// opened.
		shadowOf(Looper.getMainLooper()).idle();
		return titles().toString();
	}

	private static List<String> titles() {
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) titles.add(items.getItem(i).toString());
		return titles;
	}

	private static void pick(String title) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(titles().indexOf(title));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
