// Stand-in for Google Analytics (com.google.android.gms.analytics): plain, hands out trackers that log and keep their hits.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {
	private static final String TAG = "GoogleAnalytics";
	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * The config resource is only logged, never read.
	 */
	public Tracker newTracker(int configResId) {
		Log.d(TAG, "newTracker " + configResId);
		return new Tracker();
	}
}
