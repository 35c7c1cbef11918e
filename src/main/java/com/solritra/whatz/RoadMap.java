/*
 * Shows shops around a point on a map. onCreateView wraps the map layout in a TouchableWrapper and
 * calls init, which starts roadThread. In the background that task builds a JSON query from the
 * order, index, limit and current point, encrypts it, and posts it to the mart and food list
 * endpoints. On the UI thread it adds one marker per shop and records each marker's id, type, pid
 * and certified flag in four parallel vectors. Tapping the info window of a certified shop opens
 * its menu in a WebFragment. Holding a touch longer than SCROLL_TIME then lifting moves current to
 * the map centre and loads again.
 */
package com.solritra.whatz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.whatz.config.Encryption;
import com.whatz.config.fncJSON;

import java.io.InputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadMap extends Fragment {

	Activity act;
	View view;
	public GoogleMap googleMap;
	Drawable mBlue;
	Drawable mRed;
	Drawable mFood;
	/**
	 * Point the next load is centred on; starts at Main's position and is moved by
	 * TouchableWrapper.
	 */
	public LatLng current;
	public TouchableWrapper mTouchView;
	/**
	 * False until the first full load finishes; while false a load also adds the green
	 * current-location pin and moves the camera.
	 */
	public boolean scroll;
	
	/**
	 * The four vectors are parallel: each load appends to all four in step and nothing here
	 * removes entries, so one index always describes one marker. mId holds marker ids and is the
	 * lookup key.
	 */
	private Vector<Object> mId;
	private Vector<Object> mType;
	private Vector<Object> mPid;
	private Vector<Object> mCertified;
	
	private Context objcontext;
	
	/**
	 * Sent in every query; nothing here changes them, so each load asks for index 0 with limit
	 * 100.
	 */
	int varOrder = 1;
	int varIdx = 0;
	int varLimit = 100;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		act = getActivity();
		view = inflater.inflate(R.layout.mapview, container, false); 

		current = new LatLng(Main.varLat, Main.varLon);
		scroll = false;
		
		// The wrapper is returned as the fragment's root below, so every touch on the map passes
		// through its dispatchTouchEvent first.
		mTouchView = new TouchableWrapper(getActivity());
		mTouchView.addView(view);
		
		mBlue = getResources().getDrawable(R.drawable.pin_enter_mart);
		mBlue.setBounds(0,0, mBlue.getIntrinsicWidth(), mBlue.getIntrinsicHeight());
		
		mRed = getResources().getDrawable(R.drawable.pin_deal);
		mRed.setBounds(0,0, mRed.getIntrinsicWidth(), mRed.getIntrinsicHeight());
		
		mFood = getResources().getDrawable(R.drawable.pin_enter_food);
		mFood.setBounds(0,0, mFood.getIntrinsicWidth(), mFood.getIntrinsicHeight());
		
		mId = new Vector<Object>();
		mType = new Vector<Object>();
		mPid = new Vector<Object>();
		mCertified = new Vector<Object>();
		
		init();
		
		return mTouchView;		
	}
	
	/**
	 * Called on create and after each long touch. If the map cannot be fetched on the first call,
	 * no load starts.
	 */
	void init() {
		if(googleMap == null){
			googleMap = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if(googleMap!=null){
				new roadThread().execute();
			}
		} else {
				new roadThread().execute();
		}
		return;
	}

	public class roadThread extends AsyncTask<String, String, Void>{
        
		InputStream is = null;
        String url;
        ProgressDialog progDialog;
        Marker newmarker;
		
        JSONObject jsonMart;
        JSONObject jsonFood;
        
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            
            // The dialog is cancelable, but closing it does not cancel the task, which keeps
            // running.
            progDialog = new ProgressDialog(act);
            progDialog.setMessage(getString(R.string.loading));
            progDialog.setIndeterminate(false);
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(true);
            progDialog.show();
            
        }
        
        @Override
        protected Void doInBackground(String... params) {
        	
        	// With the defaults and current at (1.5, 2.5) this is
        	// &jsonArray={"varOrder":"1","varIdx":"0","varLimit":"100","varLat":"1.5","varLon":"2.5"},
        	// all values quoted as strings.
        	String dataPost = "&jsonArray={\"varOrder\":\""+varOrder+"\",\"varIdx\":\""+varIdx+"\",\"varLimit\":\""+varLimit+"\",\"varLat\":\""+current.latitude+"\",\"varLon\":\""+current.longitude+"\"}";
    		try {
    			// If encoding throws, the stack trace is printed and the unencrypted text above is
    			// sent.
    			dataPost = Encryption.AES_Encode(dataPost, act);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        	
        	// Both requests carry the same body and run one after the other on this background
        	// thread.
        	jsonMart = fncJSON.getJSONfromURLEncryption(getString(R.string.url)+"mart_list_json.php", dataPost);
        	jsonFood = fncJSON.getJSONfromURLEncryption(getString(R.string.url)+"food_list_json.php", dataPost);
            return null;
        }
        
        @Override
        protected void onPostExecute(Void re) {
            super.onPostExecute(re);
            // the user may have left the map before its shops came
            if(!isAdded()){
            	progDialog.dismiss();
            	return;
            }
            
            if(!scroll){
                googleMap.addMarker(new MarkerOptions()
		        .position(current)
		        .title(getString(R.string.current_location))
		        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            	
	            CameraPosition cameraPosition = new CameraPosition.Builder()
	    		.target(current).zoom(15).build();
	    		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				
            }
            
            try {
				
	            JSONArray ArrSprodItem;
            	// Food shops are drawn first, then marts. A certified value of "1" picks the enter
            	// pin and any other value the noenter pin.
            	ArrSprodItem = jsonFood.getJSONArray("prod");
            	for(int i=0;i<ArrSprodItem.length();i++){
		            JSONObject e = ArrSprodItem.getJSONObject(i);
		            Double dLat = Double.valueOf(e.getString("latitude"));
		            Double dLon = Double.valueOf(e.getString("longitude"));
		            String dTitle = e.getString("title");
		            String dAddress = e.getString("description");
		            if(e.getString("certified").equals("1")){
			            newmarker = googleMap.addMarker(new MarkerOptions()
				        .position(new LatLng(dLat,dLon))
				        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_enter_food))
				        .snippet(dAddress)
				        .title(dTitle));
		            } else {
			            newmarker = googleMap.addMarker(new MarkerOptions()
				        .position(new LatLng(dLat,dLon))
				        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_noenter_food))
				        .snippet(dAddress)
				        .title(dTitle));
		            }
		            
			        // The marker's id ties this shop's data to the marker for the info window
			        // listener below.
			        mId.add(newmarker.getId());
			        mType.add(e.getString("type"));
			        mPid.add(e.getString("pid"));
			        mCertified.add(e.getString("certified"));
		        }

	            ArrSprodItem = jsonMart.getJSONArray("prod");
            	for(int i=0;i<ArrSprodItem.length();i++){
		            JSONObject e = ArrSprodItem.getJSONObject(i);
		            Double dLat = Double.valueOf(e.getString("latitude"));
		            Double dLon = Double.valueOf(e.getString("longitude"));
		            String dTitle = e.getString("title");
		            String dAddress = e.getString("description");
		            
		            if(e.getString("certified").equals("1")){
		            	newmarker = googleMap.addMarker(new MarkerOptions()
		        		.position(new LatLng(dLat,dLon))
		        		.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_enter_mart))
		        		.snippet(dAddress)
					    .title(dTitle));
		            } else {
		            	newmarker = googleMap.addMarker(new MarkerOptions()
		        		.position(new LatLng(dLat,dLon))
		        		.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_noenter_mart))
		        		.snippet(dAddress)
					    .title(dTitle));
		            }
		            
					mId.add(newmarker.getId());
					mType.add(e.getString("type"));
					mPid.add(e.getString("pid"));
					mCertified.add(e.getString("certified"));
		        }
			
	            // Returning false keeps the map's default behaviour as well, so the camera also
	            // moves to the tapped marker.
	            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
	                @Override
	                public boolean onMarkerClick(Marker marker) {
	                	
	                	marker.showInfoWindow();
	                	
	                    return false;
	                }
	            });
	            
	            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						// The current-location marker is skipped by title, so a shop with that
						// same title is skipped too.
						if(!marker.getTitle().equals(getString(R.string.current_location))){	
							// The marker's id is looked up in mId and that index is read in
							// mCertified, mType and mPid.
							if(mCertified.get(mId.indexOf(marker.getId())).toString().equals("1")){
								FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
								FragmentTransaction ft = fragmentManager.beginTransaction();
								ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
								
								WebFragment fragment = new WebFragment();
								
								Bundle menuData = new Bundle();
								String url = "getShopMenuList.php";
								// Home's counters are changed before the fragment is pushed.
								Home.isBackCount++;
								Home.isChange = false;
								// Carries the shop's type and pid plus the user's address,
								// position, distance, device and registration ids. substring(1)
								// drops the phone number's first character, so varPhoneNumber must
								// not be empty.
								String postData = "&jsonArray={\"varType\":\""+mType.get(mId.indexOf(marker.getId())).toString()+"\",\"address\":\""+Main.varAddre+"\",\"tel\":\""+Main.varPhoneNumber.substring(1)+"\",\"varLat\":\""+Main.varLat+"\",\"varLon\":\""+Main.varLon+"\",\"varDistance\":\""+Home.varDistance+"\",\"uuId\":\""+Main.varDeviceId+"\",\"regId\":\""+Main.varRegId+"\",\"os\":\"android\",\"pid\":\""+mPid.get(mId.indexOf(marker.getId())).toString()+"\"}";
						                
								menuData.putString("postData", postData);
								// For a type of x this is "x/getShopMenuList.php".
								menuData.putString("goURL", mType.get(mId.indexOf(marker.getId())).toString()+"/"+url);
								fragment.setArguments(menuData);
					                
								// The menu is added over content_frame and put on the back stack,
								// so Back removes it and shows the map again.
								ft.add(R.id.content_frame, fragment, "menu_view");
								ft.addToBackStack("menu_view");
								ft.commit();
							} else {
								Toast.makeText(getActivity(), R.string.not_enter, Toast.LENGTH_SHORT).show();
							}
						}
						
					}
			    	
			    });

	            // Set only after both lists parse. If a JSONException is caught first, the next
	            // load redraws the current pin and moves the camera again.
	            scroll = true;
	            progDialog.dismiss();
                
            } catch (JSONException e1) {
				e1.printStackTrace();
				progDialog.dismiss();
			}
		}
	}
    
     
    public interface UpdateMapAfterUserInteraction {
        public void onUpdateMapAfterUserInteraction();
    }
     
    /**
     * Watches touches on the map so that lifting a finger after a long enough press reloads shops
     * around the new map centre.
     */
    public class TouchableWrapper  extends FrameLayout {
        private long lastTouched = 0;
        private static final long SCROLL_TIME = 200; // 200 milliseconds
        public TouchableWrapper(Context context) {
            super(context);
            // The constructor also sets the fragment's objcontext.
            objcontext = context;
        }
     
        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
        	// The map is fetched again on every touch event, so googleMap is set before the reload
        	// below uses it.
        	googleMap = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        	
            // We dispatch the event, then if the timer is over it means that there is no fling scrolling,
            // so our map has stopped moving: We can fetch the center of the map.
            final boolean result = super.dispatchTouchEvent(event);
            final long now = SystemClock.uptimeMillis();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouched = SystemClock.uptimeMillis();
                    break;
                 
                case MotionEvent.ACTION_UP:
                    // Reload the markers around the new map center.
                    if (now - lastTouched > SCROLL_TIME) {
                    	current = googleMap.getCameraPosition().target;
                    	init();
                    }
                    break;
            }
            return result;
        }
    }
	
    @Override
	public void onPause(){
    	super.onPause();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState){
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    }
    
    @Override
    public void onDestroyView(){
    	super.onDestroyView();
    }
    
    @Override
    public void onDetach(){
    	super.onDetach();
    	// Cleared on detach so the fragment holds no activity. roadThread reads act when it
    	// starts, so loads must begin while the fragment is attached.
    	act = null;
    }
}
