/*
 * Checks the tabbed section: how many tabs each type has, and which page and request each tab
 * loads. FOOD's tab list is laid out three times so it can scroll past either end and jump back
 * into the middle copy. MYMENU's tab count follows the server's answer for the phone number. The
 * last test queues AsyncTasks so menu loads finish after their section is replaced, then checks
 * the FOOD tabs are unchanged.
 */
package com.solritra.whatz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = App.Web.class)
public class TabFragmentTest {

	@Test
	public void foodTabsAreTheStoreTabAndTheMenuCodesAndWrapAround() throws Exception {
		Home home = App.home("+821055550000");
		JSONObject store = App.post(App.page(home).webview);
		ViewPager pager = App.pager(home);
		// FOOD's six tabs tripled make 18, so the middle copy runs from 6 to 11 and opens on the
		// store tab at 6; titles 7 and 13 match because 13 = 7 + 6.
		assertEquals(18, pager.getAdapter().getCount());
		assertEquals("매장보기 한식 치킨 한식", pager.getAdapter().getPageTitle(6) + " " + pager.getAdapter().getPageTitle(7)
				+ " " + pager.getAdapter().getPageTitle(11) + " " + pager.getAdapter().getPageTitle(13));
		assertEquals(6, pager.getCurrentItem());
		assertEquals("http://localhost:18765/whatz/FOOD/index.php", store.getString("url"));
		assertEquals("", store.getString("varCode"));
		assertEquals("1", store.getString("locationAgree"));

		pager.setCurrentItem(7);
		JSONObject menu = App.post(App.page(home).webview);
		assertEquals("http://localhost:18765/whatz/FOOD/getMenuList.php", menu.getString("url"));
		assertEquals("F01", menu.getString("varCode"));
		// Only the last eight digits are compared, so the form of the prefix is not checked.
		assertEquals("55550000", menu.getString("varTel").substring(4));

		// the first and the last copy jump to the same tab in the middle copy
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, pager.getCurrentItem());
		pager.setCurrentItem(17);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(11, pager.getCurrentItem());
	}

	@Test
	public void fourTabsOrFewerAreNotTripled() throws Exception {
		Home home = App.home("+821055550000");
		home.showFragment(2);
		App.page(home);
		ViewPager pager = App.pager(home);
		// MART's three tabs are within the four-tab limit, so the list is not tripled and opens on
		// item 0.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals("생활용품", pager.getAdapter().getPageTitle(2));
	}

	@Test
	public void myMenuTabsFollowWhatIsAdminAnswers() throws Exception {
		String[][] cases = { { "+821011110101", "5", "getOrderListAdminMain.php" },
				{ "+821011110102", "6", "getOrderListAdminMain.php" }, { "+821055550000", "3", "getOrderListUserMain.php" } };
		for (String[] c : cases) {
			Home home = App.home(c[0]);
			shadowOf(home).clickMenuItem(4);
			JSONObject first = App.post(App.page(home).webview);
			ViewPager pager = App.pager(home);
			// The phone number is the failure message, so a wrong count shows which case failed;
			// the two admin numbers get different tab counts but the same admin order list.
			assertEquals(c[0], Integer.parseInt(c[1]), pager.getAdapter().getCount());
			assertEquals("http://localhost:18765/whatz/MYMENU/" + c[2], first.getString("url"));
		}
	}

	@Test
	public void menuTasksEndingAfterTheirSectionIsGoneChangeNothing() throws Exception {
		Home home = App.home("+821011110101");
		App.page(home);
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// MART and MYMENU answer before the user goes back to FOOD; then MYMENU is left before it asks
		for (int[] c : new int[][] { { 2, 1 }, { 4, 1 }, { 4, 0 } }) {
			shadowOf(home).clickMenuItem(c[0]);
			shadowOf(Looper.getMainLooper()).idle();
			if (c[1] == 1) held.remove(0).run();
			home.showFragment(1);
			home.getSupportFragmentManager().executePendingTransactions();
			for (Runnable task : held) task.run();
			held.clear();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// FOOD's 18 tabs show that no late result rebuilt the pager.
		assertEquals(18, App.pager(home).getAdapter().getCount());
	}
}
