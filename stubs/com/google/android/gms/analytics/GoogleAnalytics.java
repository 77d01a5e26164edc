/*
 * Stand-in for Play Services analytics, which no registry here serves: it sends nothing and only
 * logs each activity's start and stop under the tag "GoogleAnalytics".
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	private static final String TAG = "GoogleAnalytics";
	private static GoogleAnalytics instance;
	
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}
	
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
	
	public void reportActivityStart(Activity activity) {
		Log.i(TAG, "start " + activity.getClass().getSimpleName());
	}
	
	public void reportActivityStop(Activity activity) {
		Log.i(TAG, "stop " + activity.getClass().getSimpleName());
	}
}
