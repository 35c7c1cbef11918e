/*
 * Builds a tabbed pager of web pages for the current Home.type. After the host activity is
 * created, one of two background tasks fills the parallel code and title vectors, either from a
 * server menu-code list or from a server-reported role, and then pageInit attaches an adapter and
 * the tab strip to them. The adapter turns each tab position into a WebFragment whose arguments
 * carry a server path and a JSON post string built from Home, Main and stored preferences. For
 * non-MYMENU lists longer than four tabs, the pager shows three copies of the tabs and a page
 * listener keeps the selection inside the middle copy.
 */
package com.solritra.whatz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.astuetz.PagerSlidingTabStrip;
import com.whatz.config.Encryption;
import com.whatz.config.fncJSON;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabFragment extends SherlockFragment{
	private String isAdmin;
	private PagerSlidingTabStrip tabs;
	private SharedPreferences settings;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	/**
	 * mValue and mTitle are parallel: index i in both describes the same tab, with mValue holding
	 * the code or role key and mTitle the label.
	 */
	private Vector<Object> mValue;
	private Vector<Object> mTitle;
	View view;
	/**
	 * Set in pageInit from mTitle.size() and read by getCount, so the adapter must not be used
	 * before pageInit runs.
	 */
	private int vectorSize;
	/**
	 * Each getItem call overwrites these two fields and copies them straight into that page's
	 * bundle, so they only ever hold the last page built.
	 */
	String goURL;
	String postData;
	public TabFragment() {}
	
	public void onAttach(Activity activity) {
        super.onAttach(activity);

       
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // The retained instance keeps its fields across configuration changes, but
       // onActivityCreated still runs again and starts a fresh task.
       this.setRetainInstance(true);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
      
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
      
        tabs=null;
        pager=null;
        adapter=null;
        mValue=null;
        mTitle=null;
        view=null;
       
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.tab, container, false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be assigned before either task starts, because MyMenuThread and getItem read the
		// stored sipNumber from it.
		settings = getActivity().getSharedPreferences("com.solritra.whatz", Context.MODE_PRIVATE);
		// The strip and the pager are looked up in the activity's layout, not in this fragment's
		// inflated view.
		tabs = (PagerSlidingTabStrip)getActivity().findViewById(R.id.tabs);
		pager = (ViewPager)getActivity().findViewById(R.id.pager);
	
		if(!(Home.type.equals("MYMENU"))){
			new MenuThread().execute();
		}else{
			new MyMenuThread().execute(getString(R.string.url)+Home.type+"/isAdmin.php");
		}
		
	}
	
	public void pageInit(){
		
		// The task can finish after the fragment is detached, and the code below needs
		// getActivity().
		if(isAdded()){
			
		// A single tab has nothing to switch to, so the strip is hidden.
		if(mTitle.size()==1){
			tabs.setVisibility(View.GONE);
		}
		vectorSize = mTitle.size();
		
			adapter = new MyPagerAdapter(getActivity().getSupportFragmentManager());
			
			
			adapter.notifyDataSetChanged();
			pager.setAdapter(adapter);
			
			
			tabs.setIndicatorColor(Color.parseColor("#fe7760"));
			
			if(Home.type.equals("MYMENU")||vectorSize<=4){
				if(getArguments()!=null&&getArguments().containsKey("currentTab")){
					
					pager.setCurrentItem(mValue.indexOf(getArguments().getString("currentTab")));
				}else{
					pager.setCurrentItem(0);
				}	
			}else{
				if(getArguments()!=null&&getArguments().containsKey("currentTab")){
					
					// Example: with 6 tabs and currentTab at index 2, the item is 6+2=8, inside
					// the middle copy (items 6 to 11); if the code is not found, indexOf gives -1,
					// max turns it into 0, and the item is 6.
					pager.setCurrentItem(vectorSize+Math.max(mValue.indexOf(getArguments().getString("currentTab")),0));
				}else{
					// start in the middle copy of the tripled page list
					pager.setCurrentItem(vectorSize);
				}	
			}
			
			// Only the looping case needs the wrap-around listener; it is registered on the strip
			// because the strip takes over the pager's page listener in setViewPager.
			if(!(Home.type.equals("MYMENU"))&&vectorSize>4){
				tabs.setOnPageChangeListener(new mPageChangeListener());
			}
					
			
			// The strip reads the count and titles from the pager's adapter, so this call must
			// follow setAdapter.
			tabs.setViewPager(pager);
			
			
		}
			
	
	}
		
	
	
	
	public class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// Example: with 6 tabs and 18 pages, position 13 maps to 13%6=1, the second title; in
			// a short list the position is already below the size.
			return (mTitle.size()>4)?mTitle.elementAt(position%mValue.size()).toString():mTitle.elementAt(position).toString();
		}	

		// more than four menu tabs are repeated three times so the pager can wrap around
		@Override
		public int getCount() {
			// Example: 6 menu tabs give 18 pages, while 4 tabs, or any MYMENU list, give exactly
			// the tab count.
			return ((!Home.type.equals("MYMENU"))&&vectorSize>4)?vectorSize*3:vectorSize;
		}
			@Override
		public Fragment getItem(int position) {


			WebFragment webFragment = new WebFragment();
			Bundle bundle = new Bundle();
			
			if(!(Home.type.equals("MYMENU"))){
				// Index 0 of every copy is the fixed first entry added by MenuThread, so with 6
				// tabs positions 0, 6 and 12 all load index.php.
				if(position%mValue.size()==0){
					
					goURL = Home.type+"/index.php";
				}else{
					goURL = Home.type+"/getMenuList.php";
				}
				postData = "&jsonArray={\"locationAgree\":\""+Home.locationAgree+"\",";
				// Address, coordinates and distance are added only when the location flag is "1".
				if(Home.locationAgree.equals("1")){
					postData = postData+"\"adress\":\""+Main.varAddre+"\","+
					 "\"varLat\":\""+Main.varLat+"\","+"\"varLon\":\""+Main.varLon+"\",";
					postData = postData+"\"varDistance\":\""+Home.varDistance+"\",";
					
				}
				// varCode uses the same modulo as the title, so every copy of a tab posts the same
				// code.
				postData = postData+ "\"varType\":\""+Home.type+"\","+
					"\"varCode\":\""+mValue.elementAt(position%mValue.size())+"\","+
										 "\"varTel\":\""+settings.getString("sipNumber", "")+"\","
										+"\"varDeviceId\":\""+Main.varDeviceId+"\"}";
			

			}else{
				
				// Each role key selects one server path; the admin paths exist only as tabs when
				// the role check returned an admin value.
				if(isAdmin.equals("admin")||isAdmin.equals("admin_booking")){
					if(mValue.elementAt(position).equals("admin")){
						goURL = Home.type+"/getOrderListAdminMain.php";
					}
					if(isAdmin.equals("admin_booking")&&mValue.elementAt(position).equals("admin_booking")){
						goURL = Home.type+"/getBookingListAdminMain.php";
					}
					if(mValue.elementAt(position).equals("enterShop")){
						goURL = Home.type+"/getAdminShop.php";
					} 
				}
				if(mValue.elementAt(position).equals("user")){
					
					goURL = Home.type+"/getOrderListUserMain.php";
				}
				if(mValue.elementAt(position).equals("user_booking")){
					
					goURL = Home.type+"/getBookingListUserMain.php";
				}
				if(mValue.elementAt(position).equals("coupon")){
					
					goURL = Home.type+"/getCouponList.php";
				}
				
				postData = "&jsonArray={\"locationAgree\":\""+Home.locationAgree+"\",";
				postData = postData+ "\"varTelNum\":\""+settings.getString("sipNumber", "")+"\"," +
										"\"varDeviceId\":\""+Main.varDeviceId+"\"}";
			}
					
			
			
			// The fragment receives a path relative to the server root plus the prepared post
			// string.
			bundle.putString("postData", postData);
			bundle.putString("goURL", goURL);
			webFragment.setArguments(bundle);
			
			return webFragment;
			
		}
	
}
	// jumps back into the middle copy when the first or last copy is reached
	public class mPageChangeListener implements OnPageChangeListener {
	    private ArrayList<OnPageChangeListener> mListeners = new ArrayList<OnPageChangeListener>();
		
	    @Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
			for (OnPageChangeListener l : mListeners) {
	            l.onPageScrolled(position, positionOffset, positionOffsetPixels);
	        }
			
		}
		
		@Override
		public void onPageSelected(int position) {
			// Example with 5 tabs (15 pages): selecting 4 in the first copy jumps without
			// animation to 9, and selecting 10 in the third copy jumps to 5, so the same tab stays
			// shown.
			if (position < mTitle.size() ) {
				
				pager.setCurrentItem(mTitle.size() + position, false);
				
			} else if (position >= mTitle.size() * 2) {
				pager.setCurrentItem(position - mTitle.size(), false);
				
				
			}
		
		}

	}


	private class MenuThread extends AsyncTask<String, String, Void>{

	
		@Override
		protected Void doInBackground(String... params) {
			try{
				// The vectors are rebuilt on the worker thread each time the task runs.
				mValue=new Vector<Object>();
				mTitle=new Vector<Object>();
				
				// The fixed first entry has an empty code, which getItem maps to index.php.
				mValue.add("");
				mTitle.add("매장보기");
				
				String url = getString(R.string.url)+"getMenuCode.php";
				
				String jsonArray = "&jsonArray={\"varDistance\":\""+Home.varDistance+"\",\"varLat\":\""+Main.varLat+"\",\"varLon\":\""+Main.varLon+"\",\"type\":\""+Home.type+"\"}";
				try {
					// If encoding throws, the request goes out with the unencrypted string.
					jsonArray = Encryption.AES_Encode(jsonArray,getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any failure while fetching or parsing is caught below, keeping the entries added
				// so far; pageInit then may get only the fixed entry and hide the strip.
				JSONArray ArrCode = fncJSON.getJSONfromURLEncryption(url, jsonArray).getJSONArray("prod");
				for(int i=0;i<ArrCode.length();i++){

					JSONObject e = ArrCode.getJSONObject(i);
					mValue.add(e.getString("CODE_VALUE"));
					mTitle.add(e.getString("CODE_NAME"));
					
				}
			}catch(Exception e){
				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so pageInit can touch views.
			pageInit();
		}
		
}
	private class MyMenuThread extends AsyncTask<String, String, Void>{

		@Override
		protected Void doInBackground(String... params) {
			mValue=new Vector<Object>();
			mTitle=new Vector<Object>();
			
				// The URL is the type-specific isAdmin.php built in onActivityCreated.
				String url = params[0];
				String jsonArray = "&jsonArray={\"varTelNum\":\""+settings.getString("sipNumber", "")+"\"}";
				try {
					jsonArray = Encryption.AES_Encode(jsonArray,getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The response is trimmed so it can be compared exactly against the role strings
				// in onPostExecute.
				isAdmin = fncJSON.getStringfromURLEncryption(url, jsonArray).trim();

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onDestroy has nulled the lists if the fragment is gone.
			if(!isAdded()) return;
			// Example: "admin_booking" gives six tabs (admin, admin_booking, enterShop, user,
			// user_booking, coupon), "admin" gives five, and anything else gives the three user
			// tabs; MYMENU never loops, whatever the count.
			if(isAdmin.equals("admin")||isAdmin.equals("admin_booking")){
				mTitle.add("고객주문현황");
				mValue.add("admin");
				if(isAdmin.equals("admin_booking")){
					mTitle.add("고객예약현황");
					mValue.add("admin_booking");
				}
				mTitle.add("입점 현황");
				mValue.add("enterShop");
			}
			mTitle.add("내 주문 조회");
			mValue.add("user");
			
			mTitle.add("내 예약 조회");
			mValue.add("user_booking");
			
			mTitle.add("내 스탬프 현황");
			mValue.add("coupon");
			pageInit();
		}
		
}

}
