/*
 * Gates all logging on a flag that is set by whether debug.txt exists in the app's data directory.
 * The file is checked once, on the first call to any tagged d, e, i, v or w overload. Creating or
 * removing the file later takes effect only in a new process. Untagged overloads use the PutaoGame
 * tag.
 */
package com.talsavia.ptgame.utils;

import android.util.Log;

import java.io.File;

/**
 * 日志的输出统一管理，控制
 */
public final class Debug {

    private static boolean DEBUG;
    private static final String TAG = "PutaoGame";
    private static boolean isFirst = true;
    /**
     * Built during class initialisation from mainContext's package name, so mainContext must be
     * set before this class is first used.
     */
    private static String DEBUGPATH = "/data/data/"
        + PackageInfoUtil.getPackageName()
        + "/debug.txt";

    public final static void d(Object msg) {
        d(TAG, msg);
    }

    public final static void d(String tag, Object msg) {
        if (isFirst) {
            isDebug();
            isFirst = false;
        }
        if (DEBUG)
            Log.d(tag, (msg == null ? "null" : msg).toString());
    }

    public final static void e(Object msg) {
        e(TAG, msg);
    }

    public final static void e(String tag, Object msg) {
        if (isFirst) {
            isDebug();
            isFirst = false;
        }
        if (DEBUG)
            Log.e(tag, (msg == null ? "null" : msg).toString());
    }

    public final static void i(Object msg) {
        i(TAG, msg);
    }

    public final static void i(String tag, Object msg) {
        if (isFirst) {
            isDebug();
            isFirst = false;
        }
        // Logs the flag's value under the tag "debug" on every call, whether or not DEBUG is set.
        Log.i("debug", "DEBUG= " + DEBUG);
        if (DEBUG)
            Log.i(tag, (msg == null ? "null" : msg).toString());

    }

    public static void isDebug() {
        File f = new File(DEBUGPATH);
        if (f.exists()) {
            DEBUG = true;
        } else {
            DEBUG = false;
        }
    }

    /**
     * Does not run the first-call file check, so before any other logging call it prints nothing.
     */
    public final static void printStackTrace(Throwable msg) {
        if (DEBUG)
            msg.printStackTrace();
    }

    public final static void v(Object msg) {
        v(TAG, msg);
    }

    public final static void v(String tag, Object msg) {
        if (isFirst) {
            isDebug();
            isFirst = false;
        }
        if (DEBUG)
            Log.v(tag, (msg == null ? "null" : msg).toString());
    }

    public final static void w(Object msg) {
        w(TAG, msg);
    }

    public final static void w(String tag, Object msg) {
        if (isFirst) {
            isDebug();
            isFirst = false;
        }
        if (DEBUG)
            Log.w(tag, (msg == null ? "null" : msg).toString());
    }

}
