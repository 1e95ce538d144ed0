/*
 * Static wrappers over the Countly shared instance: session start and stop, and a "gamepad" event
 * counted once per call.
 */
package com.talsavia.ptsdk.analytics;

import android.app.Activity;

import java.util.HashMap;

import ly.count.android.api.Countly;

/**
 * 通过Countly统计会话与手柄插拔
 */
public class Statistics {

    public static void startSession() {
        Countly.sharedInstance().onStart();
    }

    public static void stopSession() {
        Countly.sharedInstance().onStop();
    }

    public static void recordGamepadAction(Activity activity, int count, String action) {
        HashMap<String, String> segmentation = new HashMap<String, String>();
        segmentation.put("package", activity.getPackageName());
        segmentation.put("count", String.valueOf(count));
        // Segments are strings, so plugging in two pads records count "2" under this package's
        // name.
        segmentation.put("action", action);
        Countly.sharedInstance().recordEvent("gamepad", segmentation, 1);
    }
}
