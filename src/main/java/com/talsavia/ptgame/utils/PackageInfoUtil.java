/*
 * Reads the package name and version fields through mainContext's PackageManager; the no-argument
 * overloads look up the app's own package.
 */
package com.talsavia.ptgame.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talsavia.ptgame.extension.UmengAnalyticsExtension;

public class PackageInfoUtil {
    
    public static String getPackageName() {
        return UmengAnalyticsExtension.mainContext.getPackageName();
    }
    
    /**
     * An unknown package name is printed and yields null.
     */
    public static String getVersionName(String pkgName) {
        PackageInfo pi = null;
        try {
            pi = UmengAnalyticsExtension.mainContext.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi == null ? null : pi.versionName;
    }

    /**
     * An unknown package name is printed and yields 0; on success the code is also passed to
     * Debug.i, which checks the debug file on its first use.
     */
    public static int getVersionCode(String pkgName) {
        PackageInfo pi = null;
        try {
            pi = UmengAnalyticsExtension.mainContext.getPackageManager().getPackageInfo(pkgName, 0);
            Debug.i("versionCode > " + pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi == null ? 0 : pi.versionCode;
    }
    
    public static String getVersionName() {
        return getVersionName(UmengAnalyticsExtension.mainContext.getPackageName());
    }
    
    public static int getVersionCode() {
        return getVersionCode(UmengAnalyticsExtension.mainContext.getPackageName());
    }
}
