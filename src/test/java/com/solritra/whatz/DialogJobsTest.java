/*
 * Robolectric tests of the dialogs the page's bridge opens and the work they finish. The jobs
 * covered are picking, cropping and uploading an image, rating a menu, booking a table, changing a
 * booking's status and copying bookings into the calendar. Each test calls a bridge method and
 * presses dialog buttons. It then checks the toast, the JavaScript loaded into the page, the
 * started intents or the request StandInServer stored.
 */
package com.solritra.whatz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.widget.EditText;
import android.widget.RatingBar;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = App.Web.class)
public class DialogJobsTest extends App.OnHomePage {

	@Test
	public void imageIsPickedCroppedSavedAndUploaded() throws Exception {
		bridge.imageChange("FOOD", "shop", "101");
		shadowOf(Looper.getMainLooper()).idle();
		// The neutral button picks from the gallery: the app starts ACTION_PICK for a result, then
		// passes the chosen image to the camera CROP action.
		click(DialogInterface.BUTTON_NEUTRAL);
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP content://media/external/images/media/7", crop.getAction() + " " + crop.getData());
		// The crop returns a 40x30 bitmap in its data extra; the app saves it, uploads it, and
		// then tells the page the stored name.
		shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		App.idleUntil(() -> String.valueOf(shadowOf(page.webview).getLastLoadedUrl()).startsWith("javascript:setImage"));
		String stored = StandInServer.records("uploadfile.php").get(0).getString("file");
		assertEquals("javascript:setImage('" + stored + "')", shadowOf(page.webview).getLastLoadedUrl());
		// The stored name starts with mode and pid, "shop_101_", and the uploaded file must not be
		// empty.
		assertTrue(stored.startsWith("shop_101_") && new File(StandInServer.WORK, "upload/" + stored).length() > 0);
	}

	@Test
	public void ratingIsCheckedThenStored() throws Exception {
		bridge.putRating("O1", "FOOD", "1055550000", "M1", "101");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checks run in order: a rating first, then a nickname, each refused with its own toast.
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("별점을 부여하여 주시기 바랍니다!!!", ShadowToast.getTextOfLatestToast());
		((RatingBar) dialog.findViewById(R.id.commentRating)).setRating(4);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("닉네임을 기재하여 주시기 바랍니다!!!", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.commentNickname)).setText("먹보");
		((EditText) dialog.findViewById(R.id.commentComment)).setText("맛있어요");
		click(DialogInterface.BUTTON_POSITIVE);
		// Once the rating is stored, the app reloads the page through javascript:reload() and
		// shows a success toast.
		App.idleUntil(() -> "javascript:reload()".equals(shadowOf(page.webview).getLastLoadedUrl()));
		assertEquals("평가가 등록 되었습니다!!!", ShadowToast.getTextOfLatestToast());
		JSONObject rating = StandInServer.records("MYMENU/putComment.php").get(0);
		assertEquals("4 먹보 맛있어요 101", rating.getString("rating_score") + " " + rating.getString("nickname") + " " + rating.getString("comment") + " " + rating.getString("product_id"));
	}

	@Test
	public void bookingIsCheckedThenAnsweredByTheServer() throws Exception {
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		String[][] cases = { { "102", "예약이 접수되었습니다!!!" }, { "999", "예약을 접수하지 못했습니다. 다시 시도하여 주세요!!!" } };
		for (String[] c : cases) {
			bridge.goReserve(c[0]);
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The phone field starts with the stored sipNumber, which is the line number without
			// its leading +.
			assertEquals("821055550000", ((EditText) dialog.findViewById(R.id.phone_content)).getText().toString());
			click(dialog, DialogInterface.BUTTON_NEGATIVE);
			// A name shorter than two characters is refused before anything else.
			assertEquals("예약자 이름을 두 글자 이상 기재하여 주세요!!!", ShadowToast.getTextOfLatestToast());
			((EditText) dialog.findViewById(R.id.name_content)).setText("홍길동");
			((EditText) dialog.findViewById(R.id.number_content)).setText("4");
			dialog.findViewById(R.id.btn_booking_date).performClick();
			// Accepting the pickers' defaults gives the current date and time, which the one-hour
			// rule refuses.
			click((DatePickerDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
			dialog.findViewById(R.id.btn_booking_time).performClick();
			click((TimePickerDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
			click(dialog, DialogInterface.BUTTON_NEGATIVE);
			assertEquals("예약은 지금부터 한 시간 이후로만 가능합니다!!!", ShadowToast.getTextOfLatestToast());
			dialog.findViewById(R.id.btn_booking_date).performClick();
			DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// Tomorrow passes the one-hour rule; the server then accepts shop 102 and refuses 999,
			// and each answer shows its own toast.
			date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
			click(date, DialogInterface.BUTTON_POSITIVE);
			click(dialog, DialogInterface.BUTTON_NEGATIVE);
			App.idleUntil(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		JSONObject booking = StandInServer.records("booking_prc.php").get(0);
		// booking_date is yyyy-MM-dd with Calendar.MONTH plus one, because months count from 0;
		// e.g. month 0 prints as 01.
		assertEquals(String.format("102 홍길동 4 %d-%02d-%02d", tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH)),
				booking.getString("product_id") + " " + booking.getString("custom_name") + " " + booking.getString("custom_count") + " " + booking.getString("booking_date"));
	}

	@Test
	public void bookingStatusChangesCallThePageBack() {
		bridge.adminBookingChangeStatus("BOOK01", "N1");
		shadowOf(Looper.getMainLooper()).idle();
		// For an admin, the negative button approves at once, without asking for a cause.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("javascript:approveStatus('BOOK01', 'N1')", shadowOf(page.webview).getLastLoadedUrl());

		String[][] cases = { { "admin", "거절 사유를 세 글자 이상 기재하여 주세요!!!", "javascript:rejectStatus('CANCE01', 'N2', \"재료 소진\")" },
				{ "user", "취소 사유를 세 글자 이상 기재하여 주세요!!!", "javascript:cancelStatus('BOOK01', 'N2', \"일정 변경\")" } };
		for (String[] c : cases) {
			if (c[0].equals("admin")) bridge.adminBookingChangeStatus("CANCE01", "N2");
			else bridge.userBookingChangeStatus("BOOK01", "N2");
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Rejecting is the admin dialog's neutral button and cancelling is the user dialog's
			// negative one; both need a cause of at least three characters.
			int button = c[0].equals("admin") ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_NEGATIVE;
			EditText cause = (EditText) dialog.findViewById(c[0].equals("admin") ? R.id.booking_reject_cause_content : R.id.booking_cancel_cause_content);
			// "없음" has two characters, so it is refused with the toast.
			cause.setText("없음");
			click(button);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			// Types the text between the expected call's first and last double quotes, e.g. 재료 소진
			// for the reject case.
			cause.setText(c[2].substring(c[2].indexOf('"') + 1, c[2].lastIndexOf('"')));
			click(button);
			assertEquals(c[2], shadowOf(page.webview).getLastLoadedUrl());
		}
	}

	@Test
	public void bookingsGoToTheCalendarOnlyWhenTheSettingIsOn() {
		String bookings = "{\"prod\":[{\"booking_date\":\"2027-01-10\",\"booking_time\":\"19:30\",\"custom_name\":\"홍길동\",\"custom_tel\":\"01055550000\",\"custom_count\":\"4\",\"custom_object\":\"모임\"},"
				+ "{\"booking_date\":\"2027-01-11\",\"booking_time\":\"12:00\",\"custom_name\":\"김철수\",\"custom_tel\":\"01066660000\",\"custom_count\":\"2\",\"custom_object\":\"\"}]}";
		// Menu item 5 is Home's calendar toggle; it turns the unset setting from 0 to 1.
		shadowOf(home).clickMenuItem(5);
		assertEquals(1, App.settings().getInt("calendar_setting", 0));
		bridge.putCalendar(bookings);
		shadowOf(Looper.getMainLooper()).idle();
		// With the setting on, each booking starts an ACTION_INSERT on the calendar events URI,
		// titled name(tel).
		assertEquals("김철수(01066660000)", shadowOf(home).getNextStartedActivity().getStringExtra(Events.TITLE));
		Intent first = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT + " " + Events.CONTENT_URI + " 홍길동(01055550000)", first.getAction() + " " + first.getData() + " " + first.getStringExtra(Events.TITLE));

		shadowOf(home).clickMenuItem(5);
		assertEquals(0, App.settings().getInt("calendar_setting", 1));
		bridge.putCalendar(bookings);
		shadowOf(Looper.getMainLooper()).idle();
		// After the second toggle the setting is 0, and no intent is started.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	private static void click(int button) {
		click(ShadowAlertDialog.getLatestAlertDialog(), button);
	}

	private static void click(AlertDialog dialog, int button) {
		// Idling the main looper after the click lets any work it queued run before the caller
		// asserts.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
