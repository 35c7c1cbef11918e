/*
 * Posts one URL-encoded form field to a URL and returns the response body, either as text or
 * parsed as JSON. Both public text variants funnel into post and differ only in the field name,
 * jsonEncrypt or jsonArray.
 */
package com.whatz.config;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class fncJSON {

	// 암호화된 요청(jsonEncrypt)을 보내고 JSON 응답을 받는다
	public static JSONObject getJSONfromURLEncryption(String url, String encrypted) {
		try {
			return new JSONObject(getStringfromURLEncryption(url, encrypted));
		} catch (JSONException e) {
			Log.e("fncJSON", "Error parsing data " + e.toString());
			// An empty body from a failed post also fails to parse, so a failure reaches the
			// caller as an empty JSONObject rather than null.
			return new JSONObject();
		}
	}

	// 암호화된 요청(jsonEncrypt)을 보내고 문자열 응답을 받는다
	public static String getStringfromURLEncryption(String url, String encrypted) {
		return post(url, "jsonEncrypt", encrypted);
	}

	// 평문 JSON 요청(jsonArray)을 보내고 문자열 응답을 받는다
	public static String getStringfromURL(String url, String json) {
		return post(url, "jsonArray", json);
	}

	private static String post(String postUrl, String name, String value) {
		StringBuilder sb = new StringBuilder();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(postUrl).openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
			// Encoding matters for Base64 input such as AES_Encode's output, whose +, / and =
			// would otherwise be misread by a form parser.
			writer.write(name + "=" + URLEncoder.encode(value, "UTF-8"));
			writer.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				String line;
				while ((line = br.readLine()) != null) {
					// Lines are joined without separators, so a multi-line body arrives as one
					// line.
					sb.append(line);
				}
				br.close();
			} else {
				Log.e("fncJSON", "Error in http connection " + conn.getResponseCode());
			}
		} catch (IOException e) {
			Log.e("fncJSON", "Error converting result " + e.toString());
		}
		// A non-200 response, or an I/O error before any body is read, returns an empty string.
		return sb.toString();
	}
}
