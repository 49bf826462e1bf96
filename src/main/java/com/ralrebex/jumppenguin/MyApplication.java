package com.ralrebex.jumppenguin;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {
	private static final String kTrackingID = "YOUR_GA_TRACKING_ID";

	private Tracker mTracker;

	/**
	 * The tracker is made on first use and kept for the application's life.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(kTrackingID);
		}
		return mTracker;
	}
}
