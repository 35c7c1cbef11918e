/*
 * Hosts one page of the app's web server in a WebView and acts as that page's native side. Each
 * instance encrypts its "postData" argument, form-encodes it and POSTs it to the server base URL
 * plus its "goURL" path. The page then calls the Bridge object to do several things: push new
 * stacked instances of this fragment, open dialogs and context menus, geocode, dial, book, rate
 * and upload images. Links and bridge calls first store item data in static fields and choose a
 * context menu mode, and onContextItemSelected later reads those fields to act. Results go back
 * into the page as javascript: URLs, and AsyncTasks post JSON to server scripts off the UI thread.
 */
package com.solritra.whatz;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.whatz.api.ISipService;
import com.whatz.config.Encryption;
import com.whatz.config.NonLeakingWebView;
import com.whatz.config.PageIndicator;
import com.whatz.config.Pager;
import com.whatz.config.Whatz;
import com.whatz.config.fncJSON;
import com.whatz.config.fncString;
import com.whatz.config.uploadfile;
import com.whatz.service.OutgoingCall;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebFragment extends SherlockFragment {
	

	// 웹
	NonLeakingWebView webview;
	private final String THIS_FILE = "WebFragment";
	private ProgressDialog prDialog;
	private SharedPreferences settings;
	private View view;
	String part;
	/**
	 * These flags are static, so every stacked instance shares them. shouldOverrideUrlLoading and
	 * the Bridge set them just before opening a context menu. onCreateContextMenu clears isAdmin,
	 * isCertified and albaStatus after building an admin menu, so each setting affects one menu
	 * only.
	 */
	public static boolean isAdmin = false;
	public static boolean isEntered = false;
	public static boolean albaStatus = false;
	public static boolean isCertified = false;
	/**
	 * The static item fields below are written by a link or bridge call and read when a context
	 * menu item is chosen. When any single instance is destroyed, onDestroy nulls them for every
	 * instance still on the stack.
	 */
	public static String mode;
	public static String type;
	public static String bookingPid;
	public static String shopPid;
	/**
	 * Holds the name that uploadfile.doFileUpload returns for the uploaded image. getFileName
	 * passes it to the page's setImage function.
	 */
	private String webFileName;	
	/**
	 * Holds the local PNG path that uploadThread writes. getFileName then uploads that file.
	 */
	private String devFileName;
	public static String productPid;
	public static String pid;
	public static String contextMenuMode;
	/**
	 * Request codes for the image flow in onActivityResult: camera or album first, then the crop
	 * activity, then the upload.
	 */
	final static private int PICK_FROM_CAMERA = 2;
	final static private int PICK_FROM_ALBUM = 3;
	final static private int CROP_FROM_CAMERA = 4;
	/**
	 * Holds either the camera's output file or the URI picked from the album. onActivityResult
	 * hands it to the crop intent, and uploadThread deletes the file at its path afterwards.
	 */
	private Uri mImageCaptureUri;
	public static String imageType;
	public static String varTitle;
	public static String description;
	public static String adminId;
	public static String telNum;

	/**
	 * Path relative to R.string.url. onActivityCreated POSTs to this path.
	 */
	String goURL;
	String postData;
	public static String varLat;
	public static String varLon;
	/**
	 * Ends up holding the pid of the last notice in goNotice's data. It is saved as "noticeId"
	 * when the user ticks the never-show box.
	 */
	private static String notice_id;
	/**
	 * Choice in the report dialog: -1 means nothing selected yet, and 0 or 1 is the index of the
	 * chosen report type.
	 */
	int reportN;	
	/**
	 * Decides whether the back key returns RESULT_OK or RESULT_CANCELED when it finishes a
	 * non-Home activity.
	 */
	private boolean changeStatus = false;
	
	/**
	 * onActivityCreated creates this folder, and uploadThread writes the cropped PNG into it
	 * before the upload.
	 */
	private String strDir = "/sdcard/Whatz/";
	
	

	/**
	 * Stays null until onServiceConnected runs, and becomes null again after a disconnect. The
	 * free-call menu item calls into it.
	 */
	private ISipService service;
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			service = ISipService.Stub.asInterface(arg1);
		}
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			service = null;
		}
	};	
	
	@Override
	 public void onAttach(android.app.Activity activity) {
	  super.onAttach(activity);
	  // setPackage limits the intent to this app's own package. An implicit intent is not accepted
	  // by bindService on newer platforms.
	  Intent serviceIntent = new Intent("com.whatz.service.SipService");
	  serviceIntent.setPackage(activity.getPackageName());
	  // BIND_AUTO_CREATE starts the service if it isn't running. The binding completes
	  // asynchronously, so service can still be null for a short time after attach.
	  getActivity().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
	 }
	 
	 
	 @Override
	 public View onCreateView(final LayoutInflater inflater, final ViewGroup container,Bundle savedInstanceState) {
	  view = inflater.inflate(R.layout.webview, container, false);
	  return view;
	 }

	 @Override 
	 public void onStop() {
	  super.onStop();
	 }
	 	 
	 @Override
	  public void onResume() {
	   super.onResume();
	 }
	  
	 @Override
	  public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	 }
	  
	 @Override
	 public void onPause() {
	  super.onPause();
	 }
	 
	 @Override
	 public void onDestroyView() {
	  super.onDestroyView();
	  // Drops the inflated layout so the detached view hierarchy is not held until the next
	  // onCreateView.
	  view = null;
	 }
	 
	 @Override
	 public void onDestroy() {
	  super.onDestroy();
	  // Because these fields are static, clearing them here also clears them for other instances
	  // on the back stack. contextMenuMode is reset to "" rather than null because
	  // onCreateContextMenu calls equals on it.
	  productPid = null;
	  varTitle = null;
	  description = null;
	  telNum = null;
	  varLat= null;
	  varLon = null;
	  mode = null;
	  pid = null;
	  contextMenuMode = "";
	  type = null;
	  bookingPid = null;
	  shopPid = null;
	  imageType = null;
	  adminId = null;
	  
	  // Releases the WebView's native resources; this instance never uses it again.
	  webview.destroy();

	 }
	 
	 @Override 
	 public void onDetach() {
	  try {
	   // unbindService throws IllegalArgumentException when the connection is not registered.
	   // Catching it lets onDetach finish either way.
	   getActivity().unbindService(connection);
	  } catch (Exception e) {
	   Log.e(THIS_FILE, "Unable to un bind",e);
	  }

	  super.onDetach();
	 }

	 @Override
	 public void onSaveInstanceState(Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);
	 }
		 
	@SuppressLint("SetJavaScriptEnabled")
	@Override  
	public void onActivityCreated(Bundle savedInstanceState) {
			
	  super.onActivityCreated(savedInstanceState);
	  // mkdirs returns false when the folder already exists, and that result is ignored, so
	  // repeated runs are harmless.
	  File appDir = new File(strDir);  // 스트링 값을 이용해 폴더 정의
	  appDir.mkdirs();   // 폴더 생성
	  // Starts with no mode, so the first menu this page opens is built from the flags or from a
	  // mode its own calls set, not one left over from another instance.
	  contextMenuMode = "";
	  Bundle data = getArguments();
	  try {
		postData = Encryption.AES_Encode(data.getString("postData"),getActivity());
	} catch (Exception e) {
		e.printStackTrace();
	} 
	  goURL = data.getString("goURL");
	  webview = (NonLeakingWebView) view.findViewById(R.id.webview);
	  // Registering the WebView is what lets getActivity().openContextMenu(webview) show the menu
	  // built in onCreateContextMenu.
	  registerForContextMenu(webview);
	  // This preferences file holds sipNumber, isLocationAgree, noticeId and calendar_setting,
	  // which are read throughout this class.
	  settings = getActivity().getSharedPreferences("com.solritra.whatz", Context.MODE_PRIVATE);
	  
		// The Bridge is constructed here, on the UI thread, so its Handler is bound to the main
		// looper. Runnables it posts from JavaScript calls therefore run on the UI thread.
		Bridge bridge = new Bridge();
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setGeolocationEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setBlockNetworkImage(false);
		webview.getSettings().setLoadsImagesAutomatically(true);
		// With no cache, every POST fetches a fresh page. onPageFinished can also wipe the cache
		// once on request.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setAppCacheEnabled(false);
		webview.getSettings().setUseWideViewPort(false);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setSupportMultipleWindows(true);
		// Exposes the Bridge to pages as window.bridge. On API 17 and later, only its
		// @JavascriptInterface methods can be called from script.
		webview.addJavascriptInterface(bridge, "bridge");
		webview.setVerticalScrollBarEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollbarOverlay(true);	
		webview.setBackgroundColor(0x00000001);
		webview.setAlwaysDrawnWithCacheEnabled(false);
		webview.setDrawingCacheEnabled(false);	
		webview.requestFocus(View.FOCUS_DOWN);
		// Consumes every long press, so the WebView's own long-press handling never runs. Context
		// menus appear only when code calls openContextMenu.
		webview.setOnLongClickListener(new View.OnLongClickListener() {
		    @Override
		    public boolean onLongClick(View v) {
		        return true;
		    }
		});		
		
		// Back key handling. Outside Home, when the page has no history left, the activity
		// finishes. Otherwise the WebView steps back one page unless Home.isChange is set. In any
		// other case the key is left unhandled and the activity's default back behavior applies.
		webview.setOnKeyListener(new View.OnKeyListener() { 
		    @Override 
		    public boolean onKey(View v, int keyCode, KeyEvent event) { 
		    	boolean handled = false;
		        if(keyCode == KeyEvent.KEYCODE_BACK) { 
		        	if(!getActivity().getComponentName().getClassName().equals("com.solritra.whatz.Home") && !webview.canGoBack()) {
	                    Intent intent = new Intent();
	                    // changeStatus picks the result code the calling activity receives through
	                    // onActivityResult.
	                    if(changeStatus) {
	                    	getActivity().setResult(Activity.RESULT_OK, intent);
	                    } else {
	                    	getActivity().setResult(Activity.RESULT_CANCELED, intent);
	                    }
	                    getActivity().finish();
	                    handled = true;
		        	} else if(webview.canGoBack() && !Home.isChange) { 
		        		webview.goBackOrForward(-1);
		            	handled = true;
		            } 
		        } 
		       return handled; 
		    } 
		});
		
		webview.setWebChromeClient(new WebChromeClient() {
			// Looked up once, when the chrome client is created, from the layout that onCreateView
			// inflated.
			ProgressBar pb = (ProgressBar) view.findViewById(R.id.ProgressBar);

				@Override
				public void onProgressChanged(WebView view, int progress) {
					pb.setProgress(progress);
					// The bar is hidden only at exactly 100 and shown for every other value, so
					// each new load makes it visible again.
					if (progress == 100) {
						pb.setVisibility(View.GONE);
					} else {
						pb.setVisibility(View.VISIBLE);
					}
				}
				
				@Override
				public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
					super.onGeolocationPermissionsShowPrompt(origin, callback);
					// The preference must be exactly the string "true" to grant access. Passing
					// true as the retain argument makes the WebView remember the answer for that
					// origin.
					if (settings.getString("isLocationAgree", "").equals("true")) {
						callback.invoke(origin, true, true);
					} else { 
						callback.invoke(origin, false, true);
					} 
				}
				
				@Override
				public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
					// The dialog is not cancelable, so OK is the only way out and result.confirm
					// always runs. The page's script stays blocked until the JsResult is resolved.
					new AlertDialog.Builder(getActivity())	
						.setTitle(R.string.app_name)
				        .setIcon(R.drawable.icon)							
					    .setMessage(message)
					    .setPositiveButton(android.R.string.ok,
					       new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					            result.confirm();
					        }
					       })
					    .setCancelable(false)
					    .create()
					    .show();
					return true;
				};
				
				@Override
				public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
					// OK resolves the page's confirm() as true and Cancel resolves it as false.
					// Returning true tells the WebView that this dialog replaces its own.
					new AlertDialog.Builder(getActivity())
						.setTitle(R.string.app_name)
				        .setIcon(R.drawable.icon)							
					    .setMessage(message)
					    .setPositiveButton(android.R.string.ok,
					       new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int which) {
					               result.confirm();
					           }
					       })
					    .setNegativeButton(android.R.string.cancel,
					       new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int which) {
					               result.cancel();
					           }
					       })
					    .create()
					    .show();					
					return true;
				};
		}); 
		
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// Decoding first turns percent-escapes back into the quotes and braces of the
					// embedded JSON. If decoding fails, the raw URL is used.
					url = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Links containing "json:" carry item data. split()[1] keeps the text after the
				// first "json:", up to any second occurrence.
				if (url.contains("json:")) {
					JSONObject json;
					try {
						json = new JSONObject(url.split("json:")[1]);
						productPid = json.getString("pid");
						varTitle = json.getString("title");
						description = json.getString("description");
						telNum= json.getString("telnum");
						varLat = json.getString("latitude");
						varLon = json.getString("longitude");
						adminId = json.getString("adminid");
						// The branch order matters because the alba case also matches the next
						// condition. For example, with an adminid longer than 7 characters that
						// equals the stored sipNumber, certified "1" and alba_status "2", the user
						// gets the alba admin menu. With alba_status "1", the second branch
						// applies and gives the certified admin menu.
						if(adminId.length() > 7 && json.getString("certified").equals("1") && json.getString("alba_status").equalsIgnoreCase("2") && settings.getString("sipNumber", "").compareTo(json.getString("adminid").trim()) == 0) {
							isAdmin = true;
							isCertified = false;
							albaStatus = true;
						} else if(adminId.length() > 7 && json.getString("certified").equals("1") && settings.getString("sipNumber", "").compareTo(json.getString("adminid").trim()) == 0) {
							isAdmin = true;
							isCertified = true;
						} else if(adminId.length() > 7 && json.getString("certified").equals("0") && settings.getString("sipNumber", "").compareTo(json.getString("adminid").trim()) == 0) {
							isAdmin = true;
							isCertified = false;
						} else {
							// For a shop the user doesn't own, isEntered marks a certified entry.
							// The plain menu then adds free call, show menu and report, and hides
							// the neighbor item.
							if(adminId.length() > 7 && json.getString("certified").equals("1")) isEntered = true;
							else isEntered = false;
							isAdmin = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}					
					// The json: path leaves contextMenuMode unchanged. The flag branches in
					// onCreateContextMenu are reached only when the current mode string matches
					// none of the named modes.
					getActivity().openContextMenu(webview);
				} else if (!url.startsWith(getString(R.string.url))) {
					// bridge 를 가진 이 화면에는 앱 서버의 페이지만 연다; 다른 주소는 밖에서 연다
					try {
						// Any URL not under the server base URL is handed to another app with
						// ACTION_VIEW. A failure, such as no app that can handle it, is only
						// printed.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Returning false lets the WebView load server pages itself, in place.
					return false;
				}
				// For json: links and outside links, the WebView does not navigate.
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Replaces the failed page with the bundled error page and passes the error
				// description in its query string.
				view.loadUrl("file:///android_asset/errorpage.html?errorCode=" + description);
			} 
			
			@Override
			public void onPageFinished(WebView view, String url)  {
				super.onPageFinished(view, url);
				// Home.isCache is set by the bridge's changeCacheStatus. The cache is cleared
				// once, after the next page finishes, and the flag is reset.
				if(Home.isCache) {
					view.clearCache(true);
					Home.isCache = false;
				}
			}
			
			@Override
		    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				// Returning false leaves every key event to the WebView, so the key listener above
				// still receives the back key.
				return false;
		    }
			
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)  {
				// Uses the default handling, which cancels the load when the certificate has an
				// error.
				super.onReceivedSslError(view, handler, error);
			}
		});

		try {
			// The ciphertext is sent as the form field jsonEncrypt. After URL-encoding, the body
			// is plain ASCII, so the default charset used by getBytes() makes no difference.
			postData = "jsonEncrypt=" + URLEncoder.encode(postData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		webview.postUrl(getString(R.string.url) + goURL, postData.getBytes());
	}

	  /**
	   * Page script calls these methods on the WebView's JavaScript thread, not the UI thread, so
	   * any method that touches views posts its work to handler. Several methods set fields before
	   * posting. Those values change at once, while the posted work runs later on the UI thread.
	   */
	  public class Bridge {
	         private final Handler handler = new Handler();
	         
	         //위치찾아주는 메소드
	         @JavascriptInterface
	         public void getLocation(final double lat, final double lon) {
	          // Stores the coordinates in Main. getLocationThread then reverse-geocodes them and
	          // sends the address back through the page's getAddress function.
	          handler.post(new Runnable() {
	           public void run() {
	            Main.varLat = lat;
	            Main.varLon = lon;
	            new getLocationThread().execute();
	           }
	          });
	         }

	         
	         //주소로 Geo코딩하는 메소드
	         @JavascriptInterface
	         public void getLocation(final String address) {
	          handler.post(new Runnable() {
	           public void run() {
	        	   // Takes the first of up to 3 matches. It sends the address, then the
	        	   // coordinates, then 'ok' to the page, in three separate javascript: loads.
	        	   Geocoder mGeoCoder = new Geocoder(getActivity(), Locale.KOREA);
	        	   List<Address> addre;
				try {
					addre = mGeoCoder.getFromLocationName(address, 3);
					if(addre.size() > 0) {
						Address location = addre.get(0);
						Main.varLat = location.getLatitude();
						Main.varLon = location.getLongitude();
						Main.varAddre = address;
						// JSONObject.quote wraps the address in a quoted, escaped string, so
						// quotes inside the address cannot end the JavaScript argument early.
						webview.loadUrl("javascript:getAddress(" + JSONObject.quote(addre.get(0).getAddressLine(0).toString()) + ")");	 	            
						webview.loadUrl("javascript:getLatLng('" + Main.varLat + "', '" + Main.varLon + "')");
						webview.loadUrl("javascript:message('ok')");
						Home.configChange = true;
					} else {
						// When no match is found, the page gets 'error' and Main's coordinates
						// stay unchanged.
						webview.loadUrl("javascript:message('error')");
					}	           			   
				} catch (IOException e) {
					// When the geocoder fails with IOException, the address goes back to the
					// page's getWebLocation function, so the page can resolve it itself.
					webview.loadUrl("javascript:getWebLocation(" + JSONObject.quote(address) + ")");
				}
	           }
	          });
	         }	         
	         
	         //해당되는 좌표값을 내부변수로 저장하는 메소드
	         @JavascriptInterface
	         public void putLocation(final String address, final double lat, final double lon) {
	          handler.post(new Runnable() {
	           public void run() {
					// Stores the page's chosen place without geocoding. Later goShopMenu and
					// menu-list requests send these values.
					Main.varLat = lat;
					Main.varLon = lon;
					Main.varAddre = address;

	           }
	          });
	         }	    
	         
	         //변경 상태를 설정하는 함수
	         @JavascriptInterface
	         public void changeStatus() {
	          handler.post(new Runnable() {
	           public void run() {
	        	   // The flag stops the back key from stepping through page history. goShopMenu
	        	   // and the shop-menu item set it back to false.
	        	   Home.isChange = true;
	           }
	          });
	         }	  
	         
	         //캐쉬값을 설정하는 함수
	         @JavascriptInterface
	         public void changeCacheStatus() {
	          handler.post(new Runnable() {
	           public void run() {
	        	   // The flag is read and reset in onPageFinished, so the cache is cleared after
	        	   // the next page that finishes loading.
	        	   Home.isCache =  true;
	           }
	          });
	         }	     
	         
	         //뒤로가기
	         @JavascriptInterface
	         public void goBack() {
	          handler.post(new Runnable() {
	           public void run() {
    	        	   // Pops the top fragment. The decrement pairs with the isBackCount increment
    	        	   // made each time a WebFragment is pushed.
    	        	   getActivity().getSupportFragmentManager().popBackStack();
    	        	   Home.isBackCount--;
	           }
	          });
	         }	  	         
	         
	         //시간 설정하기
	         @JavascriptInterface
	         public void openTimePickerDialog(String div, final String time) {
	        	 // The page's field id is stored before posting. mTimeSetListener sends it back
	        	 // together with the picked time.
	        	 part = div;
	        	 handler.post(new Runnable() {
	        		 public void run() {	     
	        			// Expects "HH:mm". For example, "09:30" gives mHour 9 and mMinute 30. An
	        			// empty string starts the picker at the current time.
	        			if(!time.equals("")) {
	        					mHour = Integer.parseInt(time.split(":")[0]);
	        					mMinute = Integer.parseInt(time.split(":")[1]);
	        			} else {
	        				Calendar cal = new GregorianCalendar();			
	        				mHour = cal.get(Calendar.HOUR_OF_DAY);
	        				mMinute = cal.get(Calendar.MINUTE);
	        			}
	        			// false selects the 12-hour picker. The answer comes back through
	        			// mTimeSetListener.
	        			new TimePickerDialog(getActivity(), mTimeSetListener, mHour, mMinute, false).show();
	        		 }
	             });
	         }
	        
				@JavascriptInterface
				public void imageChange(String varType, String modeType, String shopPid) {
					// Stores the upload parameters that getFileName later passes to
					// uploadfile.doFileUpload. These calls happen on the JavaScript thread, before
					// the dialog is posted.
					WebFragment.shopPid = shopPid;
					imageType = varType;
					// A "shop" upload sets Home.isChange, which also stops the back key from going
					// back through page history.
					if(modeType.equals("shop")) Home.isChange = true;
					mode = modeType;
					handler.post(new Runnable() {
						public void run() {
							doTakeImage();
						}
					});
				}

				@JavascriptInterface
				public void enterAlarm(String pid) {					
					productPid = pid;
					// Sets the item pid, then shows the entry dialog directly from this call.
					goEnter();
				}
				
				@JavascriptInterface
				public void modeChange(String MenuPid) {
					// The pid is set immediately and the mode when the post runs. Choosing edit or
					// delete then calls changeMode in the page with this pid.
					pid = MenuPid;
					handler.post(new Runnable() {
						public void run() {
							contextMenuMode = "menuEdit";
							getActivity().openContextMenu(webview);
						}
					});
				}
				
		        //로딩 시작
		        @JavascriptInterface
		        public void loadingStart() {
		         handler.post(new Runnable() {
		          public void run() {
		           // Each call creates a new dialog and keeps it in prDialog. loadingStop
		           // dismisses only the one created most recently.
		           prDialog = new ProgressDialog(getActivity());
		           prDialog.setMessage(getString(R.string.location_search));
		           prDialog.setIndeterminate(false);
		           prDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		           prDialog.setCancelable(true);
		           prDialog.show();
		          }
		         });
		        }       
		         
		        //로딩 끝
		        @JavascriptInterface
		        public void loadingStop() {
		         handler.post(new Runnable() {
		          public void run() {
		           prDialog.dismiss();
		          }
		         });
		        } 		        
		        
		        @JavascriptInterface
				public void goNext(String title, String varCode) {
					// Pushes a menu-price list for the current Home.type. The code, title,
					// distance and Main's coordinates are joined into JSON text without escaping.
					final String var = varCode;
					final String varTitle = title;
					handler.post(new Runnable() {
						public void run() {
						Home.isBackCount++;
						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
						FragmentTransaction ft = fragmentManager.beginTransaction();
						ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						WebFragment fragment = new WebFragment();
						Bundle data = new Bundle();
						String postData = "&jsonArray={\"varType\":\"" + Home.type + "\",\"varCode\":\"" + var + "\",\"title\":\"" + varTitle + "\",\"varDistance\":\"" + Home.varDistance + "\",\"varLat\":\"" + Main.varLat + "\",\"varLon\":\"" + Main.varLon + "\"}";
						String url = "getMenuListPrice.php";
						data.putString("postData", postData);
						data.putString("goURL", Home.type + "/" + url);
						fragment.setArguments(data);
						// add keeps the current fragment underneath. Popping the back stack entry
						// shows it again with its page intact.
						ft.add(R.id.content_frame, fragment, "menuListPrice");
						ft.addToBackStack("menuListPrice");
						ft.commit();
						}
					});
				}
		        
		        @JavascriptInterface
				public void goNext(String title) {
					// Same as the two-argument variant but without a code. It requests
					// getMenuTitlePrice.php instead.
					final String varTitle = title;
					handler.post(new Runnable() {
						public void run() {
						Home.isBackCount++;
						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
						FragmentTransaction ft = fragmentManager.beginTransaction();
						ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						WebFragment fragment = new WebFragment();
						Bundle data = new Bundle();
						String postData = "&jsonArray={\"varType\":\"" + Home.type + "\",\"title\":\"" + varTitle + "\",\"varDistance\":\"" + Home.varDistance + "\",\"varLat\":\"" + Main.varLat + "\",\"varLon\":\"" + Main.varLon + "\"}";
						String url = "getMenuTitlePrice.php";
						data.putString("postData", postData);
						data.putString("goURL", Home.type + "/" + url);
						fragment.setArguments(data);
						ft.add(R.id.content_frame, fragment, "menuTitlePrice");
						ft.addToBackStack("menuListPrice");
						ft.commit();
						}
					});
				}
				
				@JavascriptInterface					
				public void menuPrice(String type, String pid, String telnum, String title, String description, String lat, String lon, String admin) {					
					contextMenuMode = "menuPrice";
					WebFragment.type = type;
					WebFragment.productPid = pid;
					telNum = telnum;
					varTitle = title;
					WebFragment.description = description;
					varLat = lat;
					varLon = lon;
					adminId = admin;
					handler.post(new Runnable() {
						public void run() {							
							getActivity().openContextMenu(webview);
						}
					});
				}
				
				@JavascriptInterface
				public void callChoice(String telnum, String admin) {
					// Only the number and the admin id are stored. The menu offers a normal call
					// or a free call through the SIP service.
					contextMenuMode = "callChoice";	
					telNum = telnum;
					adminId = admin;
					handler.post(new Runnable() {
						public void run() {							
							getActivity().openContextMenu(webview);
						}
					});
				}				
				
				@JavascriptInterface
				public void goType(String type) {
					// The type is stored at once. The posted step maps "FOOD" to 1, "MART" to 2
					// and anything else to -1, then passes that to Home.showFragment.
					Home.type = type;
					handler.post(new Runnable() {
						public void run() {
							if(Home.type.equals("FOOD")) {
								((Home) getActivity()).showFragment(1);
							} else if(Home.type.equals("MART")) {
								((Home) getActivity()).showFragment(2);
							} else {
								((Home) getActivity()).showFragment(-1);
							}
						}
					});
				}
				
				@JavascriptInterface
				public void checkDeli(final String orderAddress, final String lat, final String lon, final String deli_distance) {
					// The progress dialog is created and shown in the calling thread, before the
					// geocoding work is posted.
					final ProgressDialog progDialog = new ProgressDialog(getActivity());
					progDialog.setMessage(getString(R.string.wait));
					progDialog.setIndeterminate(false);
					progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progDialog.setCancelable(true);
					progDialog.show();					
					handler.post(new Runnable() {
						public void run() {
							
							double latitude =Double.parseDouble(lat); 
							double longitude = Double.parseDouble(lon);
							double distance_enable = Double.parseDouble(deli_distance);
							String deli_address = null;
							double distance = 0;

							Geocoder mGeoCoder = new Geocoder(getActivity(), Locale.KOREA);							
							try {
								List<Address> address = mGeoCoder.getFromLocationName(orderAddress,1);
								
								// An empty first result triggers exactly one more identical
								// lookup.
								if (address.size()==0) {									
									address = mGeoCoder.getFromLocationName(orderAddress,1);
								}
								if(address.size() > 0) {
									Address firstAddress = address.get(0);
									deli_address = address.get(0).getAddressLine(0);
									// Keeps only the text after the first occurrence of the
									// country name from R.string.korea, so the page shows the
									// shorter address.
									if(deli_address.contains(getString(R.string.korea))) {
										deli_address = deli_address.split(getString(R.string.korea))[1];
									}									
									distance = fncString.getDistance(firstAddress.getLatitude(),firstAddress.getLongitude(), latitude, longitude);
								} else {
									// "1" is sent as the address when nothing matches. distance
									// stays 0, so the order is reported as deliverable.
									deli_address = "1";
								}
							} catch (IOException e) {
								e.printStackTrace();
							}

							String deliText;
							// For example, with deli_distance "3", a distance of 2.4 gives "1" and
							// 3.5 gives "0". A distance exactly at the limit also counts as
							// deliverable.
							if(distance <= distance_enable) {
								deliText = "1";
							} else {
								deliText = "0";
							} 
							
			            	 webview.loadUrl("javascript:setDeliText('" + deliText + "', " + JSONObject.quote(deli_address) + ")");
			            	 progDialog.dismiss();
						}
					});
				}
				
				@JavascriptInterface
				public void goRating(String varType, String pid) {
					final String var_type = varType;
					final String order_pid = pid;
					handler.post(new Runnable() {
						public void run() {
							FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
							FragmentTransaction ft = fragmentManager.beginTransaction();
							ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
							WebFragment fragment = new WebFragment();
							Bundle data = new Bundle();
							Home.isBackCount++;
							String dataPost = "&jsonArray={\"varType\":\"" + var_type + "\",\"pid\":\"" + order_pid + "\"}";
							String url = "getCommentList.php";
							data.putString("postData", dataPost);
							data.putString("goURL", var_type + "/" + url);
							fragment.setArguments(data);
							ft.add(R.id.content_frame, fragment, "comment");
							ft.addToBackStack("comment");
							ft.commit();
						}
					});
				}
				
				@JavascriptInterface
				public void goContextMenu(String pid) {
					// "booking" mode's single item calls goBookingDelete in the page with this
					// pid.
					contextMenuMode = "booking";
					bookingPid = pid;
					handler.post(new Runnable() {
						public void run() {							
							getActivity().openContextMenu(webview);
						}
					});
				}
				
				@JavascriptInterface
				public void goContextMenu(String varType, String pid) {
					// "order" mode offers detail and delete. Both call page functions with
					// productPid.
					contextMenuMode = "order";
					type = varType;
					productPid = pid;
					handler.post(new Runnable() {
						public void run() {							
							getActivity().openContextMenu(webview);
						}
					});
				}
				
				@JavascriptInterface
				public void goNext(String varType, String connect_number, String isUser, String isAdmin) {
					final String var_type = varType;
					final String connect_num = connect_number;
					final String user = isUser;
					final String admin = isAdmin;
					handler.post(new Runnable() {
						public void run() {
							FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
							FragmentTransaction ft = fragmentManager.beginTransaction();
							ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
							WebFragment fragment = new WebFragment();
							Bundle data = new Bundle();
							Home.isBackCount++;
							String dataPost = "&jsonArray={\"varType\":\"" + var_type + "\",\"connect_number\":\"" + connect_num + "\",\"isAdmin\":\"" + admin + "\",\"isUser\":\"" + user + "\"}";
							String url = "getOrderListDetail.php";
							data.putString("postData", dataPost);
							data.putString("goURL", Home.type + "/" + url);
							fragment.setArguments(data);
							ft.add(R.id.content_frame, fragment, "my_order");
							ft.addToBackStack("my_order");
							ft.commit();
						}
					});
				}
				
				@JavascriptInterface
				public void goContextMenu(final String pid, final String product_type, final String alba_status, final String certified, final String shopName, final String lat, final String lon) {
					// "admin_shop" matches none of the named modes, so onCreateContextMenu picks
					// an admin menu from albaStatus and isCertified, which are set in the posted
					// step.
					contextMenuMode = "admin_shop";
					isAdmin = true;
					type = product_type;
					varTitle = shopName;
					varLat = lat;
					varLon = lon;
					handler.post(new Runnable() {
						public void run() {
							productPid = pid;
							if(certified.equals("1")) isCertified = true;
							else isCertified = false;
							if(alba_status.equals("2")) albaStatus = true;
							else albaStatus = false;
							getActivity().openContextMenu(webview);
						}
					});
				}
				
				@JavascriptInterface
				public void putRating(String pid, String type, String custom_idx, String menu_pid, String product_id) {
					final String pidVar = pid;
					final String typeVar = type;
					final String custom_idxVar = custom_idx;
					final String menu_pidVar = menu_pid;
					final String product_idVar = product_id;
					
					handler.post(new Runnable() {
						public void run() {
							// The score is reset for each dialog. It stays 0 until the user picks
							// at least one star.
							ratingScore = 0;
							ScrollView linear = (ScrollView)	View.inflate(getActivity(), R.layout.comment, null);
							final RatingBar ratingBar = (RatingBar) linear.findViewById(R.id.commentRating);
							final TextView ratingTitle = (TextView) linear.findViewById(R.id.commentRatingTitle);
							final EditText nickName = (EditText) linear.findViewById(R.id.commentNickname);
							final EditText comment = (EditText) linear.findViewById(R.id.commentComment);
							ratingBar.setStepSize(1);
							ratingBar.setRating(0);
							ratingBar.setIsIndicator(false);
							ratingTitle.setText("평가없음");
							ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
								@Override
								public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
									// The step size of 1 makes ratings whole numbers from 1 to 5,
									// each shown with its own label. A rating of 0 matches no
									// case, so the score and label stay as they were.
									switch ((int) rating) { 
							        case 1: 
							        	ratingScore = (int) rating;
										ratingTitle. setText("매우 나쁨");
										 break;
							        case 2:
							        	ratingScore = (int) rating;
										ratingTitle.setText("나쁨");
										break; 
							        case 3: 
							        	ratingScore = (int) rating;
										ratingTitle.setText("보통");
										break; 
							        case 4:
							        	ratingScore = (int) rating;
										ratingTitle.setText("좋음");
										break; 
							        case 5: 
							        	ratingScore = (int) rating;
										ratingTitle.setText("매우 좋음");
										break; 
									} 
								}					 
							});		
							
							// Both buttons start with null listeners. The positive one gets a real
							// listener after show, so the dialog closes only when the input passes
							// the checks.
							final AlertDialog ratingDialog = new AlertDialog.Builder(getActivity())
							.setTitle("메뉴 사용기 등록")
							.setMessage("메뉴 사용기를 등록 하시겠습니까?")
							.setPositiveButton(R.string.ok, null)
							.setNegativeButton(R.string.cancel, null)
							.setView(linear)
							.create();
							ratingDialog.show();   
							
							// A button listener set on the shown dialog replaces the builder's
							// dismissing listener. A failed check therefore shows a toast and
							// keeps the dialog open.
							ratingDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(ratingScore == 0) {
										Toast.makeText(getActivity(), "별점을 부여하여 주시기 바랍니다!!!", Toast.LENGTH_LONG).show();
									} else if(nickName.getText().toString().length() < 1) {
										Toast.makeText(getActivity(), "닉네임을 기재하여 주시기 바랍니다!!!", Toast.LENGTH_LONG).show();
									} else if(comment.getText().toString().length() < 1) {
										Toast.makeText(getActivity(), "한줄 평가를 기재하여 주시기 바랍니다!!!", Toast.LENGTH_LONG).show();
									} else {									
										// Only the nickname and comment are typed by the user, and
										// JSONObject.quote escapes them. The other values are
										// inserted as they were passed.
										String postData = "{\"type\":\"" + typeVar + "\",\"product_id\":\"" + product_idVar + "\",\"custom_idx\":\"" + custom_idxVar + "\",\"order_tb_pid\":\"" + pidVar + "\",\"menu_pid\":\"" + menu_pidVar + "\",\"rating_score\":\"" + ratingScore + "\",\"nickname\":" + JSONObject.quote(nickName.getText().toString()) + ",\"comment\":" + JSONObject.quote(comment.getText().toString()) + "}"; 
										new RatingThread().execute(postData);			
										ratingDialog.dismiss();
										Home.isChange = true;
									}
								}
							});
						}
					});
				}
				
				@JavascriptInterface
				public void tel(String telNum) {
					final String tel = telNum;
					handler.post(new Runnable() {
						public void run() {
							// Dials on the UI thread. performDial also arranges for the call to be
							// reported to the server when it ends.
							performDial(tel);
						}
					});
				}
				
				@JavascriptInterface
				public void goShopMenu(String varType, String shopPid, String homeType) {
					final String var = varType;
					final String pid = shopPid;
					final String hType = homeType;
					handler.post(new Runnable() {
						public void run() {
							FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
							FragmentTransaction ft = fragmentManager.beginTransaction();
							ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
							WebFragment fragment = new WebFragment();
							Bundle menuData = new Bundle();
							String url = "getShopMenuList.php";
							Home.isBackCount++;
							// Clearing the flag lets the back key step through page history again
							// on the new page.
							Home.isChange = false;
							String postData = "&jsonArray={\"varType\":\"" + var + "\",\"address\":\"" + Main.varAddre + "\",\"tel\":\"" + settings.getString("sipNumber", "") + "\",\"varLat\":\"" + Main.varLat + "\",\"varLon\":\"" + Main.varLon + "\",\"varDistance\":\"" + Home.varDistance + "\",\"uuId\":\"" + Main.varDeviceId + "\",\"regId\":\"" + Main.varRegId + "\",\"os\":\"android\",\"pid\":\"" + pid +  "\"}";
							menuData.putString("postData", postData); 
							menuData.putString("goURL", var + "/" + url);
							fragment.setArguments(menuData);
							// From "home", the new menu replaces the current fragment. From
							// elsewhere it is added on top of it. Either way the transaction goes
							// on the back stack.
							if(hType.equals("home")) {
								ft.replace(R.id.content_frame, fragment, "menu_view");
							} else {
								ft.add(R.id.content_frame, fragment, "menu_view");
							}
							ft.addToBackStack("menu_view");
							ft.commit();
						}
					});
				}
				
				@JavascriptInterface
				public void changeGoBack() {
					handler.post(new Runnable() {
						public void run() {
							// Decrements isBackCount without popping a fragment, then switches
							// Home to the tab for Home.type using the same mapping as goType.
							Home.isBackCount--;
							Home.isChange = true;
							if(Home.type.equals("FOOD")) {
								((Home) getActivity()).showFragment(1);
							} else if(Home.type.equals("MART")) {
								((Home) getActivity()).showFragment(2);
							} else {
								((Home) getActivity()).showFragment(-1);
							}
						}
					});
				}
				
				@JavascriptInterface
				public void viewToast() {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(getActivity(),R.string.not_enter, Toast.LENGTH_SHORT).show();
						}
					});
				}
				
				@JavascriptInterface
				public void goReserve(String bookingShopPid) {
					final String bookingShop = bookingShopPid;
					handler.post(new Runnable() {
						public void run() {
							
							// The phone field is pre-filled with the stored sipNumber, and the
							// user can still edit it.
							final String strTelnum = settings.getString("sipNumber", "");
							LinearLayout linearLayout = (LinearLayout) View.inflate(getActivity(), R.layout.reservation, null);
							final EditText nameTXT = (EditText) linearLayout.findViewById(R.id.name_content);
							final EditText phoneTXT = (EditText) linearLayout.findViewById(R.id.phone_content);
							phoneTXT.setInputType(InputType.TYPE_CLASS_PHONE);		 // 전화번호 형식으로 지정
							phoneTXT.addTextChangedListener(new PhoneNumberFormattingTextWatcher()); // 전화번호 입력 시 - 등의 처리를 해줌
							phoneTXT.setText(strTelnum);
							final EditText numberTXT = (EditText) linearLayout.findViewById(R.id.number_content);
							final EditText purposeTXT = (EditText) linearLayout.findViewById(R.id.purpose_content);
							final Button btnDate = (Button) linearLayout.findViewById(R.id.btn_booking_date);
							final Button btnTime = (Button) linearLayout.findViewById(R.id.btn_booking_time);
							
							final GregorianCalendar calendar = new GregorianCalendar();
							// The pickers start at the current date and time. Each picker writes
							// its choice back into these shared fields.
							mYear = calendar.get(Calendar.YEAR);
							mMonth = calendar.get(Calendar.MONTH);
							mDay = calendar.get(Calendar.DAY_OF_MONTH);
							mHour = calendar.get(Calendar.HOUR_OF_DAY);
							mMinute = calendar.get(Calendar.MINUTE);
								
							btnDate.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {
										public void onDateSet(DatePicker view,int year, int monthOfYear, int dayOfMonth) {
											mYear = year;
											mMonth = monthOfYear;
											mDay = dayOfMonth;
											btnDate.setText(String.format("%d-%02d-%02d", mYear,mMonth + 1,mDay));
										}
									}, mYear, mMonth, mDay).show();
								}
							});

							btnTime.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									new TimePickerDialog(getActivity(),
											new TimePickerDialog.OnTimeSetListener() {
												public void onTimeSet(TimePicker view,int hourOfDay, int minute) {
													mHour = hourOfDay;
													mMinute = minute;
													btnTime.setText(String.format("%02d:%02d", mHour,mMinute));
												}
											}, mHour, mMinute, false).show();
								}
							});

		
							AlertDialog.Builder ab=new AlertDialog.Builder(getActivity());
							ab.setTitle(R.string.booking);
							ab.setIcon(R.drawable.icon);
							ab.setView(linearLayout);
							// The positive button is labeled cancel and the negative button ok.
							// The ok handler is attached after show so that failed checks keep the
							// dialog open.
							ab.setPositiveButton(R.string.cancel,
								    new DialogInterface.OnClickListener() {
								     public void onClick(DialogInterface dialog, int whichButton) {
			
								    }
								}).setNegativeButton(R.string.ok, 
											new DialogInterface.OnClickListener() {
								     public void onClick(DialogInterface dialog, int whichButton) {
			
								    }
								});
							final AlertDialog alertBooking = ab.create();							
							alertBooking.show();
							alertBooking.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
								    @Override
								    public void onClick(View v) {
								    	
										long diffMin = 0;
										// The time difference is computed only when both buttons
										// have moved off their placeholder text. Otherwise diffMin
										// stays 0, but the date and time checks below reject the
										// form first.
										if(!btnDate.getText().toString().equals(getString(R.string.booking_date)) && !btnTime.getText().toString().equals(getString(R.string.booking_time))) {
											Calendar startDate = Calendar.getInstance();
											Calendar endDate = Calendar.getInstance();
											String[] endDateArr = btnDate.getText().toString().trim().split("-");
											String[] endTimeArr = btnTime.getText().toString().trim().split(":");
																				
											// The month is converted back to zero-based. For
											// example, a slot 90 minutes from now gives diffMin 90
											// and passes. Exactly 60 minutes, or any past time,
											// shows the booking time alert.
											endDate.set(Integer.parseInt(endDateArr[0]), Integer.parseInt(endDateArr[1])-1, Integer.parseInt(endDateArr[2]), Integer.parseInt(endTimeArr[0]), Integer.parseInt(endTimeArr[1]));
											diffMin = (endDate.getTimeInMillis() - startDate.getTimeInMillis())/(60*1000);
										}
										
										
										// Checks run in order: a name of at least 2 characters, a
										// phone of at least 7, a count, a date, a time, and a slot
										// more than an hour ahead. Only the first failing check
										// shows its toast.
										if(nameTXT.getText().toString().trim().length() < 2) {
											Toast.makeText(getActivity(),R.string.alert_booking_name, Toast.LENGTH_SHORT).show();
										} else if(phoneTXT.getText().toString().trim().length() < 7) {
											Toast.makeText(getActivity(),R.string.alert_booking_phone, Toast.LENGTH_SHORT).show();
										} else if(numberTXT.getText().toString().trim().length() < 1) {
											Toast.makeText(getActivity(),R.string.alert_booking_number, Toast.LENGTH_SHORT).show();
										} else if(btnDate.getText().toString().trim().equals(getString(R.string.booking_date))) {
											Toast.makeText(getActivity(),R.string.alert_booking_date, Toast.LENGTH_SHORT).show();
										} else if(btnTime.getText().toString().trim().equals(getString(R.string.booking_time))) {
											Toast.makeText(getActivity(),R.string.alert_booking_time, Toast.LENGTH_SHORT).show();
										} else if(diffMin <= 60) {
										       // 당신이 설정한 시간(분)보다 이전입니다. 
											Toast.makeText(getActivity(),R.string.booking_time_alert, Toast.LENGTH_SHORT).show();
										} else {
											// The free-text fields are quoted with
											// JSONObject.quote. bookingThread posts the result,
											// and the dialog closes right away without waiting for
											// the reply.
											String bookingData = "{\"type\":\"" + Home.type + "\",\"isAdmin\":\"user\",\"custom_id\":\"" + settings.getString("sipNumber", "") + "\",\"product_id\":\"" + bookingShop + "\",\"custom_name\":" + JSONObject.quote(nameTXT.getText().toString().trim()) + ", \"custom_tel\":" + JSONObject.quote(phoneTXT.getText().toString().trim()) + ", \"custom_count\":" + JSONObject.quote(numberTXT.getText().toString().trim()) + ", \"custom_object\":" + JSONObject.quote(purposeTXT.getText().toString().trim()) + ", \"booking_date\":\"" + btnDate.getText().toString().trim() + "\", \"booking_time\":\"" + btnTime.getText().toString().trim() + "\"}";
											new bookingThread().execute(bookingData);
											alertBooking.dismiss();
										}
								    }
								});
						}
					});
				}
				
				@JavascriptInterface
				public void adminBookingChangeStatus(final String bookingStatus, final String bookingNum) {
					handler.post(new Runnable() {
						public void run() {
							// Only the statuses "BOOK01" and "CANCE01" open the dialog. Any other
							// status does nothing.
							if(bookingStatus.equals("BOOK01") || bookingStatus.equals("CANCE01")) {
								LinearLayout linearLayout = (LinearLayout) View.inflate(getActivity(), R.layout.adminbooking, null);
								final EditText causeTXT = (EditText) linearLayout.findViewById(R.id.booking_reject_cause_content);
								
								AlertDialog.Builder ab=new AlertDialog.Builder(getActivity());
								ab.setTitle(R.string.booking_state);
								ab.setMessage(R.string.booking_message);
								ab.setIcon(R.drawable.icon);
								ab.setView(linearLayout);
								ab.setNegativeButton(R.string.booking_approve,
									    new DialogInterface.OnClickListener() {
									     public void onClick(DialogInterface dialog, int whichButton) {
				
									    }
									}).setNeutralButton(R.string.booking_reject, 
												new DialogInterface.OnClickListener() {
									     public void onClick(DialogInterface dialog, int whichButton) {
				
									    }
									}).setPositiveButton(R.string.cancel, 
											new DialogInterface.OnClickListener() {
								     public void onClick(DialogInterface dialog, int whichButton) {
			
								    }
								});
								final AlertDialog alertBooking = ab.create();							
								alertBooking.show();

								alertBooking.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
									    @Override
									    public void onClick(View v) {
											// Approving needs no reason. The page's approveStatus
											// function does the rest.
											webview.loadUrl("javascript:approveStatus('" + bookingStatus + "', '" + bookingNum + "')");
											alertBooking.dismiss();
									    }
								});
								
								alertBooking.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
								    @Override
								    public void onClick(View v) {
								    	// A rejection needs a reason of at least 3 characters
								    	// after trimming. Otherwise the dialog stays open with a
								    	// toast.
								    	if(causeTXT.getText().toString().trim().length() < 3) {
								    		Toast.makeText(getActivity(),R.string.alert_reject, Toast.LENGTH_SHORT).show();
								    	} else {
								    		webview.loadUrl("javascript:rejectStatus('" + bookingStatus + "', '" + bookingNum + "', " + JSONObject.quote(causeTXT.getText().toString().trim()) + ")");
											alertBooking.dismiss();;
								    	}
								    }
								});
							}
						}
					});
				}
				
				@JavascriptInterface
				public void userBookingChangeStatus(final String bookingStatus, final String bookingNum) {
					handler.post(new Runnable() {
						public void run() {
							// A user may cancel only a booking whose status is "BOOK01", and must
							// give a reason of at least 3 characters.
							if(bookingStatus.equals("BOOK01")) {
								LinearLayout linearLayout = (LinearLayout) View.inflate(getActivity(), R.layout.userbooking, null);
								final EditText causeTXT = (EditText) linearLayout.findViewById(R.id.booking_cancel_cause_content);
								
								AlertDialog.Builder ab=new AlertDialog.Builder(getActivity());
								ab.setTitle(R.string.booking_state);
								ab.setIcon(R.drawable.icon);
								ab.setView(linearLayout);
								ab.setNegativeButton(R.string.booking_cancel,
									    new DialogInterface.OnClickListener() {
									     public void onClick(DialogInterface dialog, int whichButton) {
				
									    }
									}).setPositiveButton(R.string.cancel, 
											new DialogInterface.OnClickListener() {
								     public void onClick(DialogInterface dialog, int whichButton) {
			
								    }
								});
								final AlertDialog alertBooking = ab.create();							
								alertBooking.show();
								alertBooking.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
								    @Override
								    public void onClick(View v) {
								    	if(causeTXT.getText().toString().trim().length() < 3) {
								    		Toast.makeText(getActivity(),R.string.alert_cancel, Toast.LENGTH_SHORT).show();
								    	} else {
											webview.loadUrl("javascript:cancelStatus('" + bookingStatus + "', '" + bookingNum + "', " + JSONObject.quote(causeTXT.getText().toString().trim()) + ")");
											alertBooking.dismiss();;
								    	}
								    }
								});
							}
						}
					});
				}	
				
				@JavascriptInterface
				public void putCalendar(final String jsonData) {
					handler.post(new Runnable() {
						@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						public void run() {
							// Events are added only when calendar_setting is 1. Any other value,
							// including the default 0, does nothing.
							int calendarSetting = settings.getInt("calendar_setting", 0);
							try {
								if(calendarSetting == 1) {
									JSONObject Jobject = new JSONObject(jsonData);									
									JSONArray ArrCode = Jobject.getJSONArray("prod");
									
									for (int i = 0; i < ArrCode.length(); i++) {
										JSONObject json = ArrCode.getJSONObject(i);
										
										Calendar beginTime = Calendar.getInstance();
										// The event starts one hour before the booking time and
										// ends at it. For example, "18:30" gives 17:30 to 18:30.
										// Months are converted to zero-based. The lenient Calendar
										// rolls an hour of -1 back into the previous day.
										beginTime.set(Integer.parseInt(json.getString("booking_date").split("-")[0]), Integer.parseInt(json.getString("booking_date").split("-")[1]) - 1, Integer.parseInt(json.getString("booking_date").split("-")[2]), Integer.parseInt(json.getString("booking_time").split(":")[0]) - 1, Integer.parseInt(json.getString("booking_time").split(":")[1]));						
										Calendar endTime = Calendar.getInstance();
										endTime.set(Integer.parseInt(json.getString("booking_date").split("-")[0]), Integer.parseInt(json.getString("booking_date").split("-")[1]) - 1, Integer.parseInt(json.getString("booking_date").split("-")[2]), Integer.parseInt(json.getString("booking_time").split(":")[0]), Integer.parseInt(json.getString("booking_time").split(":")[1]));

										// ICE_CREAM_SANDWICH and later use the CalendarContract
										// insert intent. Older versions get the legacy event
										// extras. Either way, one calendar activity is started per
										// booking in "prod".
										if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
											Intent intent = new Intent(Intent.ACTION_INSERT).setData(Events.CONTENT_URI).
													putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis()).
													putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis()).
													putExtra(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID()).
													putExtra(Events.TITLE, json.getString("custom_name") + "(" + json.getString("custom_tel") + ")").
													putExtra(Events.DESCRIPTION, json.getString("custom_count") + " (" + json.getString("custom_object") + ")").
													putExtra(Events.HAS_ALARM, 1);
											startActivity(intent);
 										} else {
 											Intent intent = new Intent(Intent.ACTION_EDIT);
 											intent.setType("vnd.android.cursor.item/event");
 											intent.putExtra("beginTime", beginTime.getTimeInMillis());
 											intent.putExtra("endTime", endTime.getTimeInMillis());
 											intent.putExtra("eventTimezone", TimeZone.getDefault().getID());
 											intent.putExtra("description", json.getString("custom_count") + " (" + json.getString("custom_object") + ")");
 											intent.putExtra("title", json.getString("custom_name") + "(" + json.getString("custom_tel") + ")");
 											intent.putExtra("hasAlarm", 1);
 											startActivity(intent);
 										}
									}
								}
							} catch (JSONException e) {
								Log.e("JSONException", e.toString());
							}
						}
					});
				}

				@JavascriptInterface
				public void zoomoonFinish() {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(getActivity(), R.string.zoomoon, Toast.LENGTH_LONG).show();
	        	        	// Shows the message, then pops this screen and decrements isBackCount,
	        	        	// the same as goBack.
	        	        	getActivity().getSupportFragmentManager().popBackStack();
	        	        	Home.isBackCount--;
						}
					});
				}
				
				@SuppressLint("SetJavaScriptEnabled")
				@JavascriptInterface
				public void popUp(final String varType, final String menuPid) {
					
					handler.post(new Runnable() {						
						public void run() {
			
								// Dims and fades the activity window while the popup is open. Both
								// the close button and the dismiss listener set alpha and dim back
								// to 1.0.
								final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
								lp.alpha = 0.5f;
								lp.dimAmount=0.5f; 
								
								getActivity().getWindow().setAttributes(lp);
								getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
								LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
								View layout = inflater.inflate(R.layout.popup, null);
								
								// Setup animation Open
								Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.enter);
								layout.startAnimation(anim);
								
								final PopupWindow popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
								
								// setup animation exit
								popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
								popupWindow.setContentView(layout);
								popupWindow.setTouchable(true);
								popupWindow.setFocusable(true);
								popupWindow.setOutsideTouchable(true);								
								// An empty background drawable is set so that outside touches
								// dismiss the popup on older platforms.
								popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
								
								// This second WebView has JavaScript but no bridge. Its client
								// lets every link load inside the popup.
								final NonLeakingWebView popupWebView = (NonLeakingWebView) layout.findViewById(R.id.popupWeb);
								popupWebView.getSettings().setJavaScriptEnabled(true);
								popupWebView.setBackgroundColor(Color.TRANSPARENT);
								popupWebView.setWebViewClient(new WebViewClient() {
								    @Override
								    public boolean shouldOverrideUrlLoading(WebView view, String url) {
										return false;
								    }
								    
								    
								    @Override
									public void onPageStarted(WebView view, String url, Bitmap favicon) {
										super.onPageStarted(view, url, favicon);
									}
								    
								    @Override
									public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
										view.loadUrl("file:///android_asset/errorpage.html?errorCode=" + description);
									}    
								    
								    @Override
								    public void onPageFinished(WebView view, String url)  {
								    	super.onPageFinished(view, url);
								    }
								    
								    @Override
								    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
								    	return false;
								    }
								    
									@Override
									public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)  {
										super.onReceivedSslError(view, handler, error);
									}
								});
								
								String popupData = "&jsonArray={\"varType\":\"" + varType + "\",\"menuPid\":\"" + menuPid + "\"}";
								// Posts the type and menu pid as a plain form body, without
								// encryption, to the popupView script under that type's folder.
								popupWebView.postUrl(getString(R.string.url) + varType + "/popupView.php", popupData.getBytes());			
								

								Button button = (Button) layout.findViewById(R.id.button_close);
								button.setOnClickListener(new View.OnClickListener() {
								    @Override
								    public void onClick(View v) {
								    	popupWindow.dismiss();
								    	lp.alpha = 1.0f;
								  	    lp.dimAmount=1.0f; 
										getActivity().getWindow().setAttributes(lp);
								    }
								});

								popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
							        @Override
							        public void onDismiss() {
							        	 lp.alpha = 1.0f;
									  	 lp.dimAmount=1.0f; 
										 getActivity().getWindow().setAttributes(lp);
							        }
							    });
								
								popupWindow.showAtLocation(layout, Gravity.CENTER_VERTICAL, 0, 0);
					          }
						});
				}				
				
		        @JavascriptInterface
		        public void goNotice(String jsonData) {
		          final String jsonString = jsonData;
		          handler.post(new Runnable() {
		           public void run() {
		        	   // Reset on every call. Each loop pass overwrites it, so it ends up holding
		        	   // the last notice's pid, or "" when parsing fails early.
		        	   notice_id = "";
		        	   Vector<Object> imageUrl = new Vector<Object>();
		        	   try {	
							JSONObject Jobject = new JSONObject(jsonString);									
							JSONArray ArrCode = Jobject.getJSONArray("prod");

							for (int i = 0; i < ArrCode.length(); i++) {
								JSONObject json = ArrCode.getJSONObject(i);
								notice_id = json.getString("pid").trim();
								// Empty image fields are skipped, so NUM_PAGES counts only the
								// images that are actually present.
								if(!json.getString("image1").equals("")) imageUrl.add(json.getString("image1").trim());	
								if(!json.getString("image2").equals("")) imageUrl.add(json.getString("image2").trim());	
								if(!json.getString("image3").equals("")) imageUrl.add(json.getString("image3"));	
								if(!json.getString("image4").equals("")) imageUrl.add(json.getString("image4").trim());	
								if(!json.getString("image5").equals("")) imageUrl.add(json.getString("image5").trim());	
							}
		        	   }	catch (JSONException e) {
		        		   Log.e("JSONException", e.toString());
		        	   }						
							// 다시 보지 않기로 한 공지가 아니면 공지 팝업 표시
							if(!settings.getString("noticeId", "").equals(notice_id) && !Home.noticeActive) {
								
			        		   int NUM_PAGES = imageUrl.size();
			        		   
			        		   // getActivity() returns null once the fragment is detached, and
			        		   // then no popup is built.
			        		   if(getActivity() != null) {
			        			   
				        		   final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
									lp.alpha = 0.2f;
									lp.dimAmount=0.5f; 
									getActivity().getWindow().setAttributes(lp);
									getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
									LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
									View layout = inflater.inflate(R.layout.notice, null);
		
									Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.enter);
									layout.startAnimation(anim);
									
									final PopupWindow popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
									popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
									popupWindow.setContentView(layout);
									popupWindow.setTouchable(true);
									popupWindow.setFocusable(true);
									popupWindow.setOutsideTouchable(true);								
									popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
									final CheckBox popupNever = (CheckBox) layout.findViewById(R.id.chkNeverShow);	
									
									//CheckBox 와 글자 사이 여백 계산
									int compoundPaddingLeft = popupNever.getCompoundPaddingLeft();
									
									if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
									    final float scale = getActivity().getResources().getDisplayMetrics().density;
									    // Only below JELLY_BEAN_MR1, the checkbox padding is
									    // widened by hand. For example, at density 2.0 this adds
									    // 45 pixels to the compound padding.
									    popupNever.setPadding(((int)(10*scale+25))+compoundPaddingLeft, 0, 0, 0);
									}
				        		   
		        		   
										ImageButton popupClose = (ImageButton) layout.findViewById(R.id.popupClose);
										popupClose.setOnClickListener(new View.OnClickListener() {
										    @Override
										    public void onClick(View v) {
										    	if(popupNever.isChecked()) {
													SharedPreferences.Editor editor = settings.edit();
													editor.putString("noticeId", notice_id);
													editor.commit();
										    	}
									    		// Both the close button and the dismiss listener set
									    		// noticeActive. Later goNotice calls show nothing
									    		// while it stays true.
									    		Home.noticeActive = true;										    	
										    	popupWindow.dismiss();
										    	lp.alpha = 1.0f;
										  	    lp.dimAmount=1.0f; 
										  	    getActivity().getWindow().setAttributes(lp);
										    }
										});
										
										popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
									        @Override
									        public void onDismiss() {
									        	 lp.alpha = 1.0f;
											  	 lp.dimAmount=1.0f; 
											  	 getActivity().getWindow().setAttributes(lp);
											  	 Home.noticeActive = true;
									        }
									    });					
									
									final Pager scroller = (Pager) layout.findViewById(R.id.scrollView);
									PageIndicator indicator = (PageIndicator) layout.findViewById(R.id.indicator);
									indicator.setPager(scroller);
										final LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
										for (int i = 0; i < NUM_PAGES; i++) {	
											final View pageView = layoutInflater.inflate(R.layout.page, null);
											// Scales each image to fit 85% of the screen. For
											// example, on a 1080x1920 screen an 800x600 image is
											// wider than the screen ratio, so it becomes 918 wide
											// and 688 high. A 600x1200 image takes the other
											// branch and becomes 816x1632.
											Transformation transformation = new Transformation() {
													@Override 
													public Bitmap transform(Bitmap source) {
														int oldWidth = source.getWidth();
														int oldHeight = source.getHeight(); 
														
														double imageRatio = (double)oldHeight / (double)oldWidth;
														
														Bitmap bitmap = null;
														DisplayMetrics metrics = new DisplayMetrics();
														
														if(getActivity() != null) {
															getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
															int screenWidth = metrics.widthPixels;
															int screenHeight = metrics.heightPixels;
															
															double screenRatio = (double)metrics.heightPixels / (double)metrics.widthPixels;
															int targetWidth = 0;
															int targetHeight = 0;
															
															if(screenRatio > imageRatio) {
																targetWidth = (int) (screenWidth * 0.85);
																targetHeight = (int) (targetWidth * imageRatio);
															} else {
																targetHeight = (int) (screenHeight * 0.85); 
																targetWidth = (int) (targetHeight / imageRatio);
															}
															// Height is recomputed from width in both branches,
															// so the aspect ratio follows the truncated width.
															targetHeight = (int) (targetWidth * imageRatio);
															bitmap = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
														
															// The source is recycled only when a new bitmap was
															// created. If the fragment is detached, null is
															// returned instead.
															if(bitmap != source) {
																source.recycle();
															} 
														}
														return bitmap;
													}
													
													@Override
													public String key() {
														// A constant key. skipMemoryCache stops these
														// results from being reused from memory.
														return "transformation" + " desiredWidth";
													}
												};
												 
												 // Image names are resolved under the server's
												 // NOTICE/notice_img folder.
												 Picasso.with(getActivity())
												 		.load(getString(R.string.url)+"/NOTICE/notice_img/"+imageUrl.elementAt(i))
												 		.transform(transformation)
												 		.skipMemoryCache()
												        .into((ImageView) pageView.findViewById(R.id.pageImage),  new Callback() {				
														     @Override
														     public void onSuccess() {		
														    	// A page is added only when its image loads, so
														    	// pages appear in load-completion order. A failed
														    	// image adds no page.
														    	scroller.addPage(pageView);
														     }
		
															@Override
															public void onError() {
																Log.e("WebFragment", "error");
															}
		
														 }
												 );
										}
									if(popupWindow != null) {
										// The popup is shown right away. Pages keep arriving as
										// their images finish loading.
										popupWindow.showAtLocation(layout, Gravity.CENTER_VERTICAL, 0, 0);
									}
			        		  }
		        	  }
		           }
		          });
		         }       
	         
	  }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Modes are checked first, in this order. Admin and plain menus are chosen only when no
		// mode string matches, which includes "" and "admin_shop".
		if(contextMenuMode.equals("menuEdit")) {
			menu.setHeaderTitle(R.string.menu);
			menu.setHeaderIcon(R.drawable.icon);
			menu.add(0, 1, 0, R.string.menu_edit);
			menu.add(0, 2, 0, R.string.menu_delete);						
		} else if(contextMenuMode.equals("menuPrice")) {
			menu.setHeaderTitle(R.string.menu);
			menu.add(0, 1, 0, R.string.call);
			menu.add(0, 2, 0, R.string.free_call);
			menu.add(0, 3, 0, R.string.show_menu);
			menu.add(0, 4, 0, R.string.map);
		} else if(contextMenuMode.equals("callChoice")) {
			menu.setHeaderTitle(R.string.call_choice);
			menu.add(0, 1, 0, R.string.call);
			menu.add(0, 2, 0, R.string.free_call);
		} else if(contextMenuMode.equals("order")) {
			menu.setHeaderTitle(R.string.menu);
			menu.add(0, 1, 0, R.string.mymenu_detail);
			menu.add(0, 2, 0, R.string.mymenu_delete);		
		} else if(contextMenuMode.equals("booking")) {
			menu.setHeaderTitle(R.string.menu);
			menu.add(0, 1, 0, R.string.booking_delete);		
		} else if(albaStatus) {
			menu.setHeaderTitle(R.string.admin_menu);
			menu.setHeaderIcon(R.drawable.icon);
			menu.add(0, 1, 0, R.string.map);
			menu.add(0, 2, 0, R.string.edit);
			menu.add(0, 3, 0, R.string.menu_board);
			menu.add(0, 4, 0, R.string.alba_editing);
			menu.add(0, 5, 0, R.string.report_view);
			albaStatus = false;
		} else if(isAdmin && isCertified) {
			menu.setHeaderTitle(R.string.admin_menu);
			menu.setHeaderIcon(R.drawable.icon);
			menu.add(0, 1, 0, R.string.map);
			menu.add(0, 2, 0, R.string.edit);
			menu.add(0, 3, 0, R.string.menu_board);
			menu.add(0, 4, 0, R.string.alba_job);
			menu.add(0, 5, 0, R.string.sales);
			menu.add(0, 6, 0, R.string.report_view);
			isAdmin = false;
			isCertified = false;
		} else if(isAdmin && !isCertified) {
			menu.setHeaderTitle(R.string.admin_menu);
			menu.setHeaderIcon(R.drawable.icon);
			menu.add(0, 1, 0, R.string.reEnter);
			menu.add(0, 2, 0, R.string.map);
			menu.add(0, 3, 0, R.string.edit);
			menu.add(0, 4, 0, R.string.menu_board);
			menu.add(0, 5, 0, R.string.alba_job);
			menu.add(0, 6, 0, R.string.sales);
			menu.add(0, 7, 0, R.string.report_view);
			isAdmin = false;
			isCertified = false;
		} else {			
			menu.setHeaderTitle(R.string.menu);
			menu.setHeaderIcon(R.drawable.icon);
			menu.add(0, 1, 0, R.string.call);
			// Plain users always get call and map. Certified entries add free call, show menu and
			// report. Other entries offer the neighbor entry item instead.
			if(isEntered) {
				menu.add(0, 2, 0, R.string.free_call);
				menu.add(0, 3, 0, R.string.show_menu);
			}
			menu.add(0, 4, 0, R.string.map);						
			if(isEntered) menu.add(0, 5, 0, R.string.report);						
			if(!isEntered) menu.add(0, 6, 0, R.string.neighbor);
		}
	}

	 @Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every choice is sent to analytics with its title before acting on it.
		super.onContextItemSelected(item);
		Tracker t = ((Whatz) getActivity().getApplication()).getTracker(Whatz.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory("Whatz").setAction(item.getTitle().toString()).setLabel(item.getTitle().toString()).build());
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		WebFragment fragment = new WebFragment();
		Bundle data = new Bundle();
		// The stored item type wins, and Home.type is used when none was set. The shared dataPost
		// and the new fragment below are used only by the branches that push a page.
		String varType = (type != null) ? type: Home.type;
		Home.enterType = varType;
		String dataPost = "&jsonArray={\"type\":\"" + varType + "\",\"varTel\":\"" + settings.getString("sipNumber", "") + "\",\"pid\":\"" + productPid + "\"}";
		data.putString("postData", dataPost);
		// Items are matched by title text, not by id, because ids repeat across menus. For
		// example, id 1 means call in one menu and map in another.
		if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.menu_edit))) {
			webview.loadUrl("javascript:changeMode('edit', '" + pid + "')");
			// Branches that only run page script return the superclass result. The others fall
			// through to return true.
			return super.onContextItemSelected(item);
		} else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.menu_delete))) {
			webview.loadUrl("javascript:changeMode('delete', '" + pid + "')");
			return super.onContextItemSelected(item);
		} else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.call))) {
			// An empty number shows a toast instead of dialing.
			if(telNum.isEmpty() && telNum.equals("")) {
				Toast.makeText(getActivity(), R.string.telNum_alert, Toast.LENGTH_LONG).show();	
			} else {
				performDial(telNum);				
			}
		} else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.free_call))) {
			String adminNum = adminId;
			// A leading "82" becomes "0", so "8210123" is dialed as "010123". The call goes
			// through the bound SIP service.
			if(adminId.indexOf("82") == 0) {
				adminNum = adminId.replaceFirst("82", "0");
			}
			try{				
				service.makeCallWithOptions(adminNum, 0, null);
			} catch(RemoteException e) {
				Log.e(THIS_FILE, "Service can't be called to make the call");
			}
		} else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.map))) {				
			showMap(varLat, varLon, varTitle);
		} else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.neighbor))) {
			goEnter();
		} else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.reEnter))) {
			goEnter();
		} else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.edit))) {
        	// The edit, alba and menu-board items each push a page under the item type's folder,
        	// posting type, the stored sipNumber and pid.
        	String url = "putEnter_edit.php";
        	Home.isBackCount++;
			data.putString("goURL", varType + "/" + url);
			fragment.setArguments(data);
			ft.add(R.id.content_frame, fragment, "edit");
			ft.addToBackStack("edit");
			ft.commit();
		} else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.alba_job)) || item.getTitle().toString().equalsIgnoreCase(getString(R.string.alba_editing))) {
        	String url = "putEnter_alba.php";
        	Home.isBackCount++;
			data.putString("goURL", varType + "/" + url);
			fragment.setArguments(data);
			ft.add(R.id.content_frame, fragment, "alba");
			ft.addToBackStack("alba");
			ft.commit();
		} else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.menu_board))) {
        	String url = "putEnter_menu.php";
        	Home.isBackCount++;
			data.putString("goURL", varType + "/" + url);
			fragment.setArguments(data);
			ft.add(R.id.content_frame, fragment, "menu");
			ft.addToBackStack("menu");
			ft.commit();
		} else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.mymenu_detail))) {
			Home.isBackCount++;
			webview.loadUrl("javascript:goNext('" + productPid + "')");
			return super.onContextItemSelected(item);
		} else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.mymenu_delete))) {
			webview.loadUrl("javascript:goDelete('" + productPid + "')");
			return super.onContextItemSelected(item);
		} else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.sales))) {
        	String url = "getSales.php";
        	Home.isBackCount++;
			// Sales always load from the MYMENU folder, whatever the item type.
			data.putString("goURL", "MYMENU" + "/" + url);
			fragment.setArguments(data);
			ft.add(R.id.content_frame, fragment, "get_sales");
			ft.addToBackStack("get_sales");
			ft.commit();
		} else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.report))) {
			report(productPid);
		} else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.report_view))) {
        	String url = "getReport.php";
        	Home.isBackCount++;
			// The report view loads from the server root, with no type folder.
			data.putString("goURL", url);
			fragment.setArguments(data);
			ft.add(R.id.content_frame, fragment, "get_report");
			ft.addToBackStack("get_report");
			ft.commit();
		} else if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.booking_delete))) {
			webview.loadUrl("javascript:goBookingDelete('" + bookingPid + "')");
			return super.onContextItemSelected(item);
		} else {
			// Reached by show menu and any other unmatched title. It builds the same shop-menu
			// request as the bridge's goShopMenu, using productPid.
			Bundle menuData = new Bundle();
			String url = "getShopMenuList.php";
			Home.isBackCount++;
			Home.isChange = false;
			String postData = "&jsonArray={\"varType\":\"" + varType + "\",\"address\":\"" + Main.varAddre + "\",\"tel\":\"" + settings.getString("sipNumber", "") + "\",\"varLat\":\"" + Main.varLat + "\",\"varLon\":\"" + Main.varLon + "\",\"varDistance\":\"" + Home.varDistance + "\",\"uuId\":\"" + Main.varDeviceId + "\",\"regId\":\"" + Main.varRegId + "\",\"os\":\"android\",\"pid\":\"" + productPid +  "\"}";
			menuData.putString("postData", postData); 
			menuData.putString("goURL", varType + "/" + url);
			fragment.setArguments(menuData);
			ft.add(R.id.content_frame, fragment, "menu_view");
			ft.addToBackStack("menu_view");
			ft.commit();
		}
		return true;
	 }
	 
	//수신번호 규격 맞추기
	 public String StringReplace(String str){
		 // Removes every character that is not a Hangul syllable, an ASCII letter, a digit or
		 // whitespace. For example, "010-1234-5678" becomes "01012345678".
		 String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
	    return str.replaceAll(match, "");
	}
	 
	public void performDial(final String telnum) { 
		// A null number is ignored. A failure after the listener is registered is only printed.
		if (telnum != null) {
			try {
				PhoneListener phoneListener = new PhoneListener();			
				TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE );
				// Registers a new listener for each dial, so the call can be reported to the
				// server once it ends.
				telephonyManager.listen( phoneListener , PhoneStateListener.LISTEN_CALL_STATE);			
				// Stores the digits-only form of the number in OutgoingCall.ignoreNext before
				// starting the call.
				OutgoingCall.ignoreNext = StringReplace(telnum);
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telnum)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void showMap(String lat, String lon, String title) {
		try {
			Intent intent = new Intent(getActivity(), MapView.class);
			intent.putExtra("Lat", lat);
			intent.putExtra("Lon", lon);
			intent.putExtra("Title", title);
			// The description comes from the shared static field, not from a parameter.
			intent.putExtra("Description", description);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void doTakeImage() {
		
		DialogInterface.OnClickListener cameraListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				doTakePhotoAction();
			}
		};
		DialogInterface.OnClickListener albumListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				doTakeAlbumAction();
			}
		};
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		// Offers album and cancel. Choosing album leads to doTakeAlbumAction and then
		// onActivityResult.
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.select_img)
				.setIcon(R.drawable.icon)
				.setNeutralButton(R.string.album, albumListener)
				.setNegativeButton(R.string.cancel, cancelListener).show();
	}	
	
	private void doTakePhotoAction() {
		
		// 임시로 사용할 파일의 경로를 생성
		String url = "tmp_" + System.currentTimeMillis() + ".png";
		
		mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}
	
	private void doTakeAlbumAction() {
		
		// The album result arrives as PICK_FROM_ALBUM with the picked image's URI in the returned
		// intent's data.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, PICK_FROM_ALBUM);
	}
	
	/**
	 * The second upload step: sends the saved PNG with the type, mode and shop pid stored by the
	 * bridge's imageChange call, then gives the page the server's file name.
	 */
	public class getFileName extends AsyncTask<Intent, String, Void> {		
		@Override
		protected Void doInBackground(Intent... params) {
			webFileName = uploadfile.doFileUpload(devFileName, imageType, mode, shopPid);			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        webview.loadUrl("javascript:setImage('" + webFileName + "')");
		}
	}
	
	/**
	 * Saves the cropped bitmap, deletes the temporary source file, and then starts getFileName.
	 */
	public class uploadThread extends AsyncTask<Intent, String, Void> {
		ProgressDialog progDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog = new ProgressDialog(getActivity());
			progDialog.setMessage(getString(R.string.uploading));
			progDialog.setIndeterminate(false);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setCancelable(true);
			progDialog.show();
		}

		@Override
		protected Void doInBackground(Intent... params) {
			Bundle extras = params[0].getExtras();
			if (extras != null) {
				// The crop intent asked for return-data, so the cropped bitmap arrives as the
				// "data" extra.
				Bitmap photo = extras.getParcelable("data");
				int idxArr = 0;
				try {       	
					// The index is fixed at 0, so every upload overwrites the same file, named
					// after the strDir folder and Main.varPhoneNumber with "_0.png".
					devFileName = strDir + Main.varPhoneNumber + "_" + idxArr + ".png";    	       	
					FileOutputStream out = new FileOutputStream(devFileName);			    
					photo.compress(Bitmap.CompressFormat.PNG, 70, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Deletes the file behind the capture URI once the bitmap is saved. A path with no
			// file is ignored.
			File f = new File(mImageCaptureUri.getPath());			
			if(f.exists()) {
				f.delete();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        // The upload runs as a separate task, and the progress dialog closes as soon as that
	        // task has been started.
	        changeImage();
			progDialog.dismiss();

		}
	}
	
	public void changeImage() {			
		new getFileName().execute();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result ends the chain at any step.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		
		switch (requestCode) {
			// With no break, the album case falls into the camera case, so both sources go through
			// the same crop.
			case PICK_FROM_ALBUM: {
				mImageCaptureUri = data.getData();
			}
			case PICK_FROM_CAMERA: {
				
				// 이미지를 가져온 이후의 리사이즈할 이미지 크기를 결정
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(mImageCaptureUri, "image/*");
				// Crop output is 400x300 at a 4:3 aspect, returned as data for uploadThread.
				intent.putExtra("outputX", 400);
				intent.putExtra("outputY", 300);
				intent.putExtra("aspectX", 4);
				intent.putExtra("aspectY", 3);
				intent.putExtra("scale", true);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, CROP_FROM_CAMERA);
				break;
			}
			case CROP_FROM_CAMERA: {
				new uploadThread().execute(data);
			}
		}
	}
	
	public void goEnter() {
		// OK hands off to the hosting Home activity's paymentChoice. Cancel only closes the
		// dialog.
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.enter_title)
		.setMessage(R.string.enter_approve)
		.setIcon(R.drawable.icon)
		.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
								int whichButton) {
						((Home) getActivity()).paymentChoice();
					}
				})
		.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
								int whichButton) {
					}
				})
		.show();	
	}
	
	public void report(final String product_pid) {

		final TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// The report form shows the device's own line number as a read-only field. Without a
		// number, the method returns before any dialog is shown.
		final String telN = mTelephonyMgr.getLine1Number();
		final LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.report, null);
		final EditText telNum = (EditText) linearLayout.findViewById(R.id.report_num);
		final EditText reportContent = (EditText) linearLayout.findViewById(R.id.report_content);
		// 전화번호 규격 설정
		telNum.setInputType(InputType.TYPE_CLASS_PHONE); // 전화번호 형식으로 지정															
		telNum.addTextChangedListener(new PhoneNumberFormattingTextWatcher()); // 전화번호 입력 시 - 등의 처리를 해줌
		telNum.setKeyListener(null); // 수정 불가능하게 설정

		if (telN != null && telN.length() != 0) {
			telNum.setText(telN);
		} else {
			return;
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setIcon(R.drawable.icon);
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		ab.setTitle(R.string.report);
		ab.setIcon(R.drawable.icon);
		ab.setView(linearLayout);

		// The index of the chosen item becomes the report_type sent to the server.
		final CharSequence[] items = { "의견 접수", "입점 오류 신고" };
		reportN = -1;
		ab.setSingleChoiceItems(items, -1,new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int whichButton) {
					switch (whichButton) {
					case 0:
						reportN = 0;
						break; 
					case 1:
						reportN = 1;
						break; 
					default:
						reportN = -1;
						break;
					}
				}
			}).setPositiveButton("취소", new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int whichButton) {
							  
				  }
			 }).setNegativeButton("확인", new DialogInterface.OnClickListener() {
				// This button is set through the builder, so the dialog closes on any press. A
				// failed check shows only a toast.
				public void onClick(DialogInterface dialog, int whichButton) {									
					if (reportN == -1) {
						 Toast.makeText(getActivity(),"신고 접수 유형을 선택하여 주세요!!!", Toast.LENGTH_SHORT).show();
					} else if (reportContent.getText().toString().trim().length()< 3) {
						 Toast.makeText(getActivity(),"신고 접수 내용을 세글자 이상 기재하여 주세요!!!", Toast.LENGTH_SHORT).show();
    				} else if (telN.length() > 8 && telN.length() < 12) {
						new reportCheckThread().execute(telN, product_pid,reportContent.getText().toString().trim(),
								reportN + "");
					}
				}
		}); 
				
		ab.show();
	}
	
	public class reportCheckThread extends AsyncTask<String, String, Void> {
		String checkData;
		String reportStatus;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// The same JSON is used for the daily-limit check and, if allowed, for the report
			// itself.
			checkData = "{\"varType\":\"" + Home.type + "\",\"custom_idx\":\"" + settings.getString("sipNumber", "") + "\",\"product_id\":\"" + params[1] + "\",\"comment\":" + JSONObject.quote(params[2]) + ",\"report_type\":\"" + params[3] + "\"}";
			reportStatus = fncJSON.getStringfromURL(getString(R.string.url) + "checkReport.php",checkData);  
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        // A reply of "0" means no report yet for this shop today, so the report is registered.
	        // Any other reply shows the once-a-day limit message.
	        if(reportStatus.trim().equals("0")) {
	        	new reportThread().execute(checkData);
	        } else {
        		Toast.makeText(getActivity(),"하루에 한 매장에 한번만 사용하실 수 있습니다!!!", Toast.LENGTH_SHORT).show();
	        }
		}
	}
	
	public class reportThread extends AsyncTask<String, String, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params) {
            fncJSON.getStringfromURL(getString(R.string.url) + "reportRegist.php",params[0]);  
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        Toast.makeText(getActivity(),R.string.report_receive, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	// 내 평가점수 설정하기
	int ratingScore;
	public class RatingThread extends AsyncTask<String, String, Void> {
		String rateStatus;
		
		@Override
		protected Void doInBackground(String... params) {
            // The reply is stored but not checked. onPostExecute always shows success, reloads the
            // page and sets Home.isChange.
            rateStatus = fncJSON.getStringfromURL(getString(R.string.url) + "MYMENU/putComment.php",params[0]);
            return null;
		}

		@Override
		protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        Toast.makeText(getActivity(),"평가가 등록 되었습니다!!!", Toast.LENGTH_LONG).show();
	        webview.loadUrl("javascript:reload()");
	        Home.isChange = true;
		}
	}	
	
	/**
	 * Shared by the time-picker bridge call and the reservation dialog. Each one sets them before
	 * opening its picker.
	 */
	int mHour;
	int mMinute;
	int mYear;
	int mMonth;
	int mDay;
			
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			// For example, 9 and 5 become "09:05". The page's setTime function receives it with
			// the field id stored in part.
			String mTime = String.format("%02d:%02d", mHour, mMinute);
		   webview.loadUrl("javascript:setTime('" + part + "', '" + mTime + "')");
		} 
	};
	
	public class bookingThread extends AsyncTask<String, String, Void> {
		String bookingResult;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			bookingResult = fncJSON.getStringfromURL(getString(R.string.url) + "booking_prc.php",params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        // The trimmed reply must be exactly "YES" for the success toast. Anything else shows
	        // the failure alert.
	        if(bookingResult.trim().equals("YES")) {
	        	Toast.makeText(getActivity(),R.string.booking_receive, Toast.LENGTH_SHORT).show();
	        } else {
	        	Toast.makeText(getActivity(),R.string.booking_receive_alert, Toast.LENGTH_LONG).show();
	        }
		}
	}
	
	private class getLocationThread extends AsyncTask<String, String, Void> {
		List<Address> addr;
		String webAddre;
		  
		@Override
		protected Void doInBackground(String... params) {
			Geocoder mGeoCoder = new Geocoder(getActivity(), Locale.KOREA);
			addr = null;
			try {
				// Reverse-geocodes up to 4 addresses. If there are none, or on IOException, the
				// web lookup result is used instead.
				addr = mGeoCoder.getFromLocation(Main.varLat, Main.varLon, 4); 
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(addr == null || addr.size() == 0) webAddre = getAddressFromLatLong(Main.varLat, Main.varLon);
			return null;
		}
		  
		@Override 
		protected void onPostExecute(Void arg) {
			super.onPostExecute(arg);
			if(addr != null && addr.size() > 0) {
				// Joins admin area, locality and thoroughfare with spaces, taken from the first
				// geocoder result.
				Main.varAddre = addr.get(0).getAdminArea() + " " + 
								addr.get(0).getLocality() + " " + 
								addr.get(0).getThoroughfare();
			} else {
				Main.varAddre = webAddre;		        	 
			}
			webview.loadUrl("javascript:getAddress(" + JSONObject.quote(Main.varAddre) + ")");	 
		}
	}
	
    /**
     * Falls back to a remote geocode JSON service. It returns null on any network or parse
     * failure.
     */
    private String getAddressFromLatLong(double lat, double lng) {
		String postUrl = "http://maps.googleapis.com/maps/api/geocode/json?"
            + "latlng="
            + lat
            + ","
            + lng + "&sensor=true&language=ko";
		
		String results = "";
		URL url = null;
		HttpURLConnection conn = null;
		String charset = "UTF-8";
		BufferedReader br = null;
		StringBuffer sb = null;
		
		try {
			url = new URL(postUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setDoInput(true);
			// Sends a POST with an empty body; the coordinates travel only in the query string.
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept-Charset", charset);
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write("");
			writer.flush();
			writer.close();
			os.close();
			int responseCode = conn.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				sb = new StringBuffer();
				String line = null;
				while((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
				results = sb.toString();
			} else {
				Log.e("ErrLog", "Error in http connection " + responseCode);
			}
		} catch(IOException e) {
			Log.e("ErrLog", "Error converting result " + e.toString());
		}
		JSONObject jsonObject = new JSONObject();
		String txtAddress = null;
		try {
			jsonObject = new JSONObject(results);
			JSONArray obj = (JSONArray) jsonObject.get("results");
			// Picks the third result when there is one, or the last otherwise. For example, with 5
			// results it takes index 2, and with 1 it takes index 0. No results makes the index
			// -1, and the JSONException ends with null.
			JSONObject obj2 = obj.getJSONObject(Math.min(2, obj.length() - 1));
			txtAddress = obj2.getString("formatted_address");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return txtAddress;
    }
    
    private class PhoneListener extends PhoneStateListener {
		private boolean onCall = false;
		
		@Override
	    public void onCallStateChanged(int state,String incomingNumber) {	      
	      // registering immediately reports the current state, normally IDLE. Because onCall is
	      // still false, that first report is ignored.
	      switch(state) {
	        case TelephonyManager.CALL_STATE_RINGING:											
	         break;
	        case TelephonyManager.CALL_STATE_OFFHOOK:
	        	onCall = true; 
	         break;
	        case TelephonyManager.CALL_STATE_IDLE:
	          // Only an IDLE that follows OFFHOOK counts as a finished call. The call is reported
	          // once, and then the listener unregisters itself.
	          if(onCall) {
	        	  new callingThread().execute();
	        	  onCall = false;
	        	  ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
	          } // 전화끊은 상태
	         break;
	      }
	    }
    }
	
	public class callingThread extends AsyncTask<String, String, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// Reports the call against the item in productPid when the request runs, together with
			// the stored sipNumber and Home.type.
			String callingData = "{\"varType\":\"" + Home.type + "\",\"custom_id\":\"" + settings.getString("sipNumber", "") + "\",\"product_id\":\"" + productPid + "\"}";
	        fncJSON.getStringfromURL(getString(R.string.url) + "setCalling.php",callingData);  
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
		}
	}
	
	

}
