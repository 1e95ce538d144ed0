/*
 * Loads SDK resources from an external override directory first and from the app's assets second.
 * resolvePath maps one relative path to both locations, and each public loader tries the external
 * copy before the asset copy. Which source was used is logged through DebugLog.logInfo, so it
 * shows only with debug logging on. IOExceptions are printed as stack traces and reach callers as
 * null returns.
 */
package com.talsavia.ptsdk.debug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.talsavia.ptsdk.input.global.GlobalData;

public class ResourceLoader {

    /**
     * 按指定路径获取图片
     */
    public static Bitmap loadBitmap(Context context, String path){
        Bitmap img = null;

        // Falls back to assets both when the external file is absent and when decodeFile cannot
        // decode it, since either yields null.
        if((img = loadExternalBitmap(context, path)) != null){ //优先尝试外部加载
            DebugLog.logInfo("ResourceUtils", "[" + path + "] Use external resource");
        } else { //回落到assets加载
            img = loadAssetBitmap(context, path);
            DebugLog.logInfo("ResourceUtils", "[" + path + "] Use assets resource");
        }
        return img;
    }

    private static String resolvePath(Context context, String path, boolean external) {
        String resolvedPath;
        if (external) {
            // For path img/a.png this gives GlobalData.DATA_PATH + package name +
            // /ptsdk/img/a.png, while the asset form is ptsdk/img/a.png relative to the assets
            // root.
            resolvedPath = GlobalData.DATA_PATH + context.getPackageName() + "/ptsdk/" + path;
        } else {
            resolvedPath = "ptsdk/" + path;
        }
        return resolvedPath;
    }

    public static BufferedReader openReader(Context context, String path) {
        String resolvedPath;
        BufferedReader is = null;
        // The branch depends on existence alone: if the external file exists but cannot be opened,
        // is stays null and is returned without trying assets.
        if (new File(resolvedPath = resolvePath(context, path, true)).exists()) {
            //先尝试外部文件
            try {
                is = new BufferedReader(new FileReader(resolvedPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            DebugLog.logInfo("ResourceUtils", "[" + path + "] Use external resource, return=" + is);
        } else { //回落到assets读取
            try {
                is = new BufferedReader(new InputStreamReader(context.getAssets().open(resolvePath(context, path, false))));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            DebugLog.logInfo("ResourceUtils", "[" + path + "] Use assets resource, return=" + is);
        }
        // The caller owns the reader and must close it; null means the chosen source could not be
        // opened.
        return is;
    }

    public static InputStream openStream(Context context, String path) {
        InputStream is;
        // Falls back only when the external file is missing or fails to open; the returned stream,
        // null if the asset is missing too, is left open for the caller to close.
        if((is = openExternalStream(context, path)) != null){ //先尝试外部文件
            DebugLog.logInfo("ResourceUtils", "[" + path + "] Use external resource");
        } else { //回落到assets读取
            is = openAssetStream(context, path);
            DebugLog.logInfo("ResourceUtils", "[" + path + "] Use assets resource");
        }
        return is;
    }

    private static Bitmap loadExternalBitmap(Context context, String path){
        String resolvedPath;
        Bitmap resBitmap = null;
        if (new File(resolvedPath = resolvePath(context, path, true)).exists()) {
            resBitmap = BitmapFactory.decodeFile(resolvedPath);
        }
        return resBitmap;
    }

    private static Bitmap loadAssetBitmap(Context context, String path){
        Bitmap resBitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(resolvePath(context, path, false));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (inputStream != null) {
            // The stream is closed right after decoding since the bitmap no longer needs it; a
            // null from decodeStream is returned as is.
            resBitmap = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resBitmap;
    }

    private static InputStream openExternalStream(Context context, String path){
        InputStream inputStream = null;
        File file = new File(resolvePath(context, path, true));
        if (file.exists()) {
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return inputStream;
    }

    private static InputStream openAssetStream(Context context, String path){
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(resolvePath(context, path, false));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }
}
