/*
 * Application class that sets uploadfile.serverURL from the url resource on process start, before
 * any activity runs. It also hands out one analytics Tracker per TrackerName, built on first
 * request from ga_trackingId. getTracker is synchronized, so concurrent first calls still create
 * only one tracker.
 */
package com.whatz.config;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.solritra.whatz.R;

import java.util.HashMap;

public class Whatz extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		uploadfile.serverURL = getString(R.string.url);
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId)));
		}
		return mTrackers.get(trackerId);
	}
}
