/*
 * Shows the app's sections in content_frame and keeps, in static fields, the state that other
 * screens read. showFragment clears the back stack, sets type and shows RoadMap or a TabFragment.
 * paymentChoice stacks an entry page on top and counts it in isBackCount. onBackPressed then
 * reloads the remembered section, pops one counted page or finishes.
 */
package com.solritra.whatz;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class Home extends SherlockFragmentActivity {

	// 화면 사이에 공유하는 상태
	public static String type = "FOOD";
	public static String varDistance = "3";
	public static String locationAgree = "0";
	public static int isBackCount = 0;
	public static boolean isChange = false;
	public static boolean configChange = false;
	public static boolean isCache = false;
	public static boolean noticeActive = false;
	public static String enterType;

	// showFragment 의 위치: 1 음식점, 2 마트, 3 주변 지도, -1 방금 정한 type 의 탭
	private static final int ROADMAP = 3;
	private static final int MYMENU = 4;
	private static final int CALENDAR = 5;

	private SharedPreferences settings;
	private int section = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		settings = getSharedPreferences("com.solritra.whatz", MODE_PRIVATE);
		// Main stores the consent as the text "true" or "false"; only "true" becomes "1", and a
		// missing key also gives "0".
		locationAgree = settings.getString("isLocationAgree", "").equals("true") ? "1" : "0";
		// A restored activity keeps its fragments, so the first section is shown only on a fresh
		// start.
		if (savedInstanceState == null) {
			showFragment(1);
		}
	}

	public void showFragment(int position) {
		// Remembered so that onBackPressed can reload the same section after configChange.
		section = position;
		Fragment fragment;
		if (position == ROADMAP) {
			fragment = new RoadMap();
		} else {
			// Only positions 1 and 2 reset type here; any other position keeps the type the caller
			// set.
			if (position == 1) type = "FOOD";
			if (position == 2) type = "MART";
			fragment = new TabFragment();
		}
		// 쌓인 페이지를 모두 닫고 새 섹션을 보여준다 (replace 만으로는 support-v4 r7 이 겹친 페이지를 하나 걸러 남긴다)
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// Every counted page was just popped, so the counter restarts along with the stack.
		isBackCount = 0;
		FragmentTransaction ft = fm.beginTransaction();
		Fragment map = fm.findFragmentById(R.id.map);
		if (map != null) {
			ft.remove(map);
		}
		ft.replace(R.id.content_frame, fragment).commit();
	}

	// 입점 신청 페이지
	public void paymentChoice() {
		// enterType, when set, wins over the section type; e.g. with enterType null and type
		// "FOOD", the page posts to FOOD/putEnter.php.
		String varType = (enterType != null) ? enterType : type;
		Bundle data = new Bundle();
		data.putString("postData", "&jsonArray={\"type\":\"" + varType + "\",\"varTel\":\"" + settings.getString("sipNumber", "") + "\",\"pid\":\"" + WebFragment.productPid + "\"}");
		data.putString("goURL", varType + "/putEnter.php");
		WebFragment fragment = new WebFragment();
		fragment.setArguments(data);
		isBackCount++;
		getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, "enter").addToBackStack("enter").commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.food);
		menu.add(0, 2, 0, R.string.mart);
		menu.add(0, ROADMAP, 0, R.string.roadmap);
		menu.add(0, MYMENU, 0, R.string.mymenu);
		menu.add(0, CALENDAR, 0, R.string.calendar_setting).setCheckable(true).setChecked(settings.getInt("calendar_setting", 0) == 1);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == CALENDAR) {
			// Flips the stored flag between 0 and 1 and ticks the item to match; an unset flag
			// counts as 0, so the first tap turns it on.
			int calendarSetting = settings.getInt("calendar_setting", 0) == 1 ? 0 : 1;
			settings.edit().putInt("calendar_setting", calendarSetting).commit();
			item.setChecked(calendarSetting == 1);
		} else if (item.getItemId() == MYMENU) {
			type = "MYMENU";
			showFragment(-1);
		} else {
			showFragment(item.getItemId());
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		if (configChange) {
			// 위치가 바뀌었으면 섹션을 새로 불러온다
			configChange = false;
			showFragment(section);
		} else if (isBackCount > 0) {
			isBackCount--;
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}
}
