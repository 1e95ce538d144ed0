/*
 * Drives the download of an APK and its install. start() launches a background fetch thread once
 * per process, shows the shared progress dialog, and, once that dialog reports 100 percent, hides
 * it and installs the file that bean names. The static fields isRunning, progressDialog and bean
 * are shared across calls. onCreate must run first, because start skips every dialog step while
 * progressDialog is null. copyApk separately places an APK bundled in assets into the store
 * directory.
 */
package com.talsavia.ptgame.extension;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.talsavia.ptgame.entity.FileBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.haxe.extension.Extension;

public class Download extends Extension {

	private static String TAG = "DownloadExtension";

	static String apkName = "PutaoGame.apk";
	static String apiUrl = "http://front.example/guide/bird/";
	/**
	 * Private, and only start sets it, and only to true, so the fetch thread is started at most
	 * once.
	 */
	private static boolean isRunning;
	static final int START = 10;
	static final int PROGRESS = 1;
	static final int INSTALL = 20;
	private static final int DONE = 30;

	private static String existApk = "PutaoGame_release_20140321_putaogame.apk";

	static DownloadDialog progressDialog;
	static FileBean bean;

	static Handler mHandler = new DownloadHandler();

	static void copyApk() {
		try {
			File existFile = new File(getStoreDir() + "/" + apkName);
			// An existing file is never overwritten, so a later call keeps whatever file is
			// already at that path.
			if (!existFile.exists()) {
				InputStream is = mainActivity.getResources().getAssets().open(existApk);
				byte[] buffer = new byte[8192];
				int length;
				FileOutputStream fos = new FileOutputStream(existFile);
				while ((length = is.read(buffer)) != -1) {
					fos.write(buffer, 0, length);
				}
				fos.close();
				is.close();

				// The file is made readable and executable by every user but writable only by the
				// owner, so a process outside the app can read it from the private data directory.
				existFile.setReadable(true, false);
				existFile.setWritable(true, true);
				existFile.setExecutable(true, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void fileFetch() {
		new Thread(new UpdateCheckTask()).start();
	}

	static String getStoreDir() {
		String path = "";
		try {
			path = mainContext.getPackageManager()
					.getPackageInfo(mainActivity.getPackageName(), 0).applicationInfo.dataDir;
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package cannot be found, the external storage root is used instead.
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return path;
	}

	public static void installApk(String path) {
		File file = new File(path);
		file.setReadable(true, false);
		file.setExecutable(true, false);
		file.setWritable(true, true);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mainActivity.startActivity(intent);
	}

	static void showDialog(final Dialog dialog, final boolean show) {
		// Posts the change to the UI thread so worker threads can call this; hide keeps the dialog
		// object for reuse.
		mainActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (show) {
					dialog.show();
				} else {
					dialog.hide();
				}
			}
		});
	}

	public static void start() {
		if (!isRunning) {
			isRunning = true;
			fileFetch();
		}
		Log.d(TAG, "ProgressDialog is:" + progressDialog);
		if (progressDialog != null) {
			showDialog(progressDialog, true);
		}

		// This check runs after the dialog is shown, so a finished download shows the dialog
		// briefly and then hides it before the installer is launched; bean must be non-null by
		// then.
		if (progressDialog != null && progressDialog.isDownloadFinished()) {
			showDialog(progressDialog, false);
			installApk(bean.getPath() + File.separator + bean.getFileName());
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		// Until this runs, progressDialog is null and start only begins the fetch.
		progressDialog = new DownloadDialog(mainContext);
	}

}
