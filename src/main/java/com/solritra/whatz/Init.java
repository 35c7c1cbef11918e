/*
 * Makes sure each file named in the files list is in a temp folder under the app's data path
 * before the main screen opens. If all are present it opens Main at once. Otherwise it downloads
 * each file, in list order, from the server named by the sip_server string on a background thread,
 * then opens Main. caPath and filePath are static and only set in onCreate, so anything reading
 * them must run after Init is created. A failed download is logged and its partial file deleted,
 * and Main opens anyway.
 */
package com.solritra.whatz;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Init extends Activity {
	
	String[] files = {
		"ca.crt",
		"504.pem"
	};
	private String THIS_FILE = "Init";
	public static String caPath;
	public static String filePath;
	
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// With "/" as separator this gives "/data/<package>/", and filePath below prepends "/data"
		// again, giving "/data/data/<package>/temp/".
		caPath = File.separator+"data"+File.separator+getApplicationContext().getPackageName()+File.separator;
		filePath = File.separator + "data" + caPath + "temp" + File.separator;
		// fileCheck must run after filePath is set on the line above, since it builds every path
		// from it.
		if(fileCheck() == false) {
			AsyncCopy aCopy = new AsyncCopy();
			aCopy.execute();
		} else {
			Intent intent	 = new Intent(this, Main.class);
			startActivity(intent);		        
			finish();
		}
	}
	
	/**
	 * Returns true only if every listed file exists. It stops at the first missing one, and an
	 * empty list returns false because checktrue is never set.
	 */
	private boolean fileCheck() {
		
		boolean checktrue = false;
		
		for (String filename : files) {
			File file = new File(filePath + filename);
			
			if(file.exists()) {
				checktrue = true;
			} else {
				// every file must be present
				return false;
			}
		}
		return checktrue;
		
	}
	/**
	 * Runs the downloads off the UI thread; its result value is always null and is not read.
	 */
	public class AsyncCopy extends AsyncTask<String, String, String> {
		
		String state = Environment.getExternalStorageState();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		
		@Override
		protected String doInBackground(String... aurl) {

			for(String filename : files) {
				// mkdir creates only the last folder, so the parent folder must already exist or
				// success is false and that file is skipped.
				File file = new File(filePath);
				boolean success = true;
				
				if(!file.exists()) {
					success = file.mkdir();
				}
				
				if(success) {
					try {           	
		            	URL url_cdn = new URL("http://"+getString(R.string.sip_server)+"/whatz/cert/"+filename);       	
		            	HttpURLConnection c = (HttpURLConnection) url_cdn.openConnection();
		            	c.setRequestMethod("GET");
		            	c.setDoOutput(true);
		            	c.connect();

		            	FileOutputStream fos = new FileOutputStream(filePath+filename);
		            	InputStream in = c.getInputStream();

		            	byte[] buffer = new byte[1024];
		            	int len1 = 0;

		            	// Copies in 1024-byte chunks until read returns -1 at end of stream.
		            	while ((len1 = in.read(buffer)) > 0) {
		                	fos.write(buffer, 0, len1);
		            	}
		    	
		            	fos.close();
	            	} catch (IOException e) {
	            		Log.e("ERROR", "Failed to copy asset file: " + filename, e);
	            		// a broken download must not pass fileCheck at the next start
	            		new File(filePath+filename).delete();
	            	}
				} else {
					Log.e(THIS_FILE,"false");
				}
			}
			
			return null;
		}

		
		@Override
		protected void onPostExecute(String unused) {
			Intent intent	 = new Intent(Init.this, Main.class);
			startActivity(intent);		        
			finish();
	    }
	}

}
