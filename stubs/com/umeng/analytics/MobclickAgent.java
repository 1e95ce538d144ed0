// Stand-in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent): the served Umeng SDKs
// no longer have updateOnlineConfig. It sends nothing; it records what it is given to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "updateOnlineConfig " + context.getPackageName());
	}

	public static void onEvent(Context context, String eventId, Map<String, String> params) {
		Log.i(TAG, "onEvent " + eventId + " " + params);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}
}
