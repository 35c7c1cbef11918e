/*
 * Checks rules shared by app and server. Requests encrypted with Encryption.AES_Encode decrypt
 * through StandInServer to the same JSON, fncString.getDistance returns kilometres, and the food
 * list is sorted by distance from the given point and paged by varIdx and varLimit.
 */
package com.solritra.whatz;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.whatz.config.Encryption;
import com.whatz.config.fncJSON;
import com.whatz.config.fncString;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void encryptedRequestsDecryptWithTheAppsKey() throws Exception {
		// The titles cover an empty string, URL-reserved characters, quotes and a text longer than
		// one 16-byte cipher block; each is quoted into JSON before encryption.
		for (String title : new String[] { "", "김밥 + 라면/세트=1", "a&b%c \"따옴표\" 긴 제목 긴 제목 긴 제목 긴 제목" }) {
			String encrypted = Encryption.AES_Encode("&jsonArray={\"title\":" + org.json.JSONObject.quote(title) + "}", context);
			assertEquals(title, StandInServer.request("jsonEncrypt=" + URLEncoder.encode(encrypted, "UTF-8")).getString("title"));
		}
	}

	@Test
	public void distanceIsInKilometres() {
		// One degree of longitude on the equator is 6371 km × π / 180 ≈ 111.19 km, so the result
		// is in kilometres.
		assertEquals(111.19, fncString.getDistance(0, 0, 0, 1), 0.01);
		assertEquals(0, fncString.getDistance(37.5665, 126.978, 37.5665, 126.978), 1e-9);
		assertEquals(8.79, fncString.getDistance(37.5665, 126.978, 37.4979, 127.0276), 0.05);
	}

	@Test
	public void shopListsAreOrderedByDistanceAndPaged() throws Exception {
		// Each case is offset, limit and expected titles. Offset 1 with limit 2 skips the nearest
		// shop, and offset 4 is past the four shops, giving an empty list.
		String[][] cases = { { "0", "100", "[시청 김밥, 명동 치킨, 광화문 국수, 강남 분식]" }, { "1", "2", "[명동 치킨, 광화문 국수]" }, { "4", "2", "[]" } };
		for (String[] c : cases) {
			String request = "&jsonArray={\"varOrder\":\"1\",\"varIdx\":\"" + c[0] + "\",\"varLimit\":\"" + c[1] + "\",\"varLat\":\"37.5665\",\"varLon\":\"126.978\"}";
			JSONArray prod = fncJSON.getJSONfromURLEncryption(context.getString(R.string.url) + "food_list_json.php", Encryption.AES_Encode(request, context)).getJSONArray("prod");
			StringBuilder titles = new StringBuilder("[");
			for (int i = 0; i < prod.length(); i++) titles.append(i > 0 ? ", " : "").append(prod.getJSONObject(i).getString("title"));
			assertEquals(c[2], titles.append("]").toString());
		}
	}
}
