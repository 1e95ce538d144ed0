/*
 * Static state shared across the SDK: the host activity, screen size, input handler, bridge
 * controller and toast handler. init stores the activity and reads the default display's pixel
 * size; until it runs, screenWidth and screenHeight stay 0. This class never sets handler,
 * controller or inputHandler, yet GamepadListener reads handler and controller, so they must be
 * assigned before device events arrive.
 */
package com.talsavia.ptsdk.input.global;

import android.app.Activity;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.talsavia.ptsdk.bridge.InputBridge;
import com.talsavia.ptsdk.debug.DebugLog;
import com.talsavia.ptsdk.input.ToastHandler;
import com.talsavia.ptsdk.input.translate.InputHandler;

public class GlobalData {
    public static final String DATA_PATH = Environment.getDataDirectory() + "/data/";

    public static InputHandler inputHandler;
    public static InputBridge controller;
    public static Activity activity;
    public static int screenWidth;
    public static int screenHeight;

    public static void init(Activity act){
        activity = act;
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        DebugLog.logInfo("GlobalData", "Resolution: " + screenWidth + "x" + screenHeight);
    }
    public static ToastHandler handler;
}
