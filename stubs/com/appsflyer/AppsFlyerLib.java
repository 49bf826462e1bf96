/*
 * Stand-in for the AppsFlyer attribution SDK, whose static calls used here no served version
 * has. Nothing is sent anywhere: each call is written to the log.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyerLib";
	private static String appsFlyerKey = null;

	public static void setAppsFlyerKey(String key) {
		appsFlyerKey = key;
		Log.i(TAG, "key set: " + key);
	}

	public static void sendTracking(Context context) {
		Log.i(TAG, "tracking sent for " + context.getPackageName() + " with key " + appsFlyerKey);
	}

	public static void onActivityResume(Activity activity) {
		Log.i(TAG, "resume: " + activity.getLocalClassName());
	}

	public static void onActivityPause(Activity activity) {
		Log.i(TAG, "pause: " + activity.getLocalClassName());
	}
}
