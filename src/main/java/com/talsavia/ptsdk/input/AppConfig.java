/*
 * Reads the app's own package name and version, then a line-based config file, into static fields
 * that other input classes read. The config file sets the variant and title strings, cursor
 * visibility, touch mode and remote-control mode by line prefix. A single-line asset, "ptsdk/tc",
 * is read last, so when it exists its value replaces the file's touch setting. Nothing is reset
 * first, so any field whose line is missing keeps its previous value or its default.
 */
package com.talsavia.ptsdk.input;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talsavia.ptsdk.debug.DebugLog;
import com.talsavia.ptsdk.debug.ResourceLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppConfig {
    public static int TOUCH_OFF = 0;
    public static int TOUCH_ON = 1;

    static public int touchMode = TOUCH_OFF;

    public static int RC_OFF = 0;
    public static int RC_ONE = 1;
    public static int RC_TWO = 2;

    /**
     * EventMapper reads this when it builds its tables, and Grape2Manager.startMouse reads it too,
     * so load must run before those for a "gamepad:" line to take effect.
     */
    static public boolean mouseShow = true;

    /**
     * Grape2Manager.dispatchKey branches on this value, and it stays RC_OFF unless an "rc:" line
     * sets it.
     */
    static public int rcMode = RC_OFF;

    static public String packageName;
    static public int versionCode;
    static public String versionName;
    static public String packageVary;
    static public String gameName;

    /**
     * Steps run in a fixed order: package info, then the config file, then the touch asset.
     * Because of that order the asset can override the file's touch value.
     */
    public static void load(Context context, String filePath) {
        packageName = context.getPackageName();
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode; // 版本号
                versionName = packageInfo.versionName; // 版本名称
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        DebugLog.logInfo("PTSDK_VERSION", "" + versionCode);

        BufferedReader reader = ResourceLoader.openReader(context, filePath);
        // The reader is never reassigned, so a null reader skips the loop. Otherwise the loop ends
        // only at the break on end of input.
        while (reader != null) {
            try {
                String line = reader.readLine();
                if (line != null) {
                    line = line.trim();
                } else {
                    break;
                }
                // Lines starting with "code:" are skipped on purpose and set nothing.
                if (line.startsWith("code:")) {
                    continue;
                } else if (line.startsWith("vary:")) {
                    // Only the whole line is trimmed, so for "title: Demo" the value is " Demo",
                    // with its leading space. Any later colons stay in the value.
                    packageVary = line.substring(line.indexOf(":") + 1);
                } else if (line.startsWith("title:")) {
                    gameName = line.substring(line.indexOf(":") + 1);
                } else if(line.startsWith("gamepad:")){
                    // Any ending other than ":1", including a missing value, shows the mouse.
                    if(line.endsWith(":1")) {
                        mouseShow = false;
                    } else {
                        mouseShow = true;
                    }
                }else if (line.startsWith("touch")) {
                    if (line.endsWith(":0")) {
                        touchMode = TOUCH_OFF;
                    } else {
                        touchMode = TOUCH_ON;
                    }
                } else if (line.startsWith("rc:")) {
                    if (line.endsWith(":0")) {
                        rcMode = RC_OFF;
                    } else if (line.endsWith(":1")) {
                        rcMode = RC_ONE;
                    } else if (line.endsWith(":2")) {
                        rcMode = RC_TWO;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            if (reader != null)
                reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        InputStream inputStream = null;
        try {
            // If the asset is absent, open throws, the stack trace is printed, and touchMode keeps
            // the value the file gave it.
            inputStream = context.getAssets().open("ptsdk/tc");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (inputStream != null) {
            InputStreamReader isReader = new InputStreamReader(inputStream);
            BufferedReader bfReader = new BufferedReader(isReader);
            String line = null;
            try {
                line = bfReader.readLine();
                if (line != null) {
                    line = line.trim();
                }
                // An empty asset makes line null here, which counts as on.
                if ("0".equals(line)) {
                    touchMode = TOUCH_OFF;
                } else {
                    touchMode = TOUCH_ON;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        DebugLog.logInfo("AppConfig", "PTSDK_GAME_NAME: " + gameName);
        DebugLog.logInfo("AppConfig", "PTSDK_PACKAGE_VARY: " + packageVary);
        DebugLog.logInfo("AppConfig", "PTSDK_MOUSE_SHOW: " + mouseShow);
        DebugLog.logInfo("AppConfig", "PTSDK_TOUCH: " + touchMode);
    }

}
