/*
 * Uploads one local image, with three text fields, as a multipart POST to uploadfile.php under
 * serverURL. It returns the server's trimmed reply, which is the stored file name. serverURL must
 * be set first, as Whatz.onCreate does.
 */
package com.whatz.config;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class uploadfile {

	// 서버 주소 (R.string.url): Whatz.onCreate 에서 설정
	public static String serverURL;

	// 이미지를 서버에 올리고 서버에 저장된 파일 이름을 돌려준다
	public static String doFileUpload(String fileName, String type, String mode, String pid) {
		String boundary = "*****" + System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(serverURL + "uploadfile.php").openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			String[][] fields = { { "type", type }, { "mode", mode }, { "pid", pid } };
			for (String[] field : fields) {
				dos.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n");
				// Values go out as UTF-8 bytes, since writeBytes would keep only each char's low
				// byte; a null value is sent as the text "null".
				dos.write(String.valueOf(field[1]).getBytes("UTF-8"));
				dos.writeBytes("\r\n");
			}
			dos.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadedfile\"; filename=\""
					+ new File(fileName).getName() + "\"\r\nContent-Type: image/png\r\n\r\n");
			FileInputStream in = new FileInputStream(fileName);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) > 0) {
				dos.write(buffer, 0, len);
			}
			in.close();
			dos.writeBytes("\r\n--" + boundary + "--\r\n");
			dos.close();
			// The reply is read whatever the status; a status of 400 or above makes getInputStream
			// throw, and that, like other I/O failures, yields an empty or partial string.
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
		} catch (IOException e) {
			Log.e("uploadfile", "upload failed: " + e.toString());
		}
		return sb.toString().trim();
	}
}
