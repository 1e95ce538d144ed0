/*
 * Checks a server for a newer build of this package and offers to download it. onCreate builds the
 * confirm dialog, with this class as its DownloadStarter, and the progress dialog, then starts the
 * check on a worker thread. The check formats the package name and installed versionCode into
 * API_UPGRADE, parses the JSON reply into an UpdateBean, and, if the reply's version is higher,
 * prepares fileFetch for packageName.apk in the store directory and shows the dialog. Confirming
 * calls startDownload, which starts fileFetch and shows the progress dialog; fileFetch is written
 * on the worker thread and read on the UI thread.
 */
package com.talsavia.ptgame.extension;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.talsavia.ptgame.download.FileInfo;
import com.talsavia.ptgame.entity.FileBean;
import com.talsavia.ptgame.entity.UpdateBean;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;
import org.haxe.extension.Extension;

public class SelfUpgrade extends Extension implements DownloadStarter {
		private static String TAG = "SelfUpgradeExtension";
		AlertDialog upgradeDialog;
		/**
		 * This is evaluated when the class is first loaded, so mainContext must already be set at
		 * that point.
		 */
		static String apkName = getPackageName() + ".apk";
		static FileBean upgradeFile;
		FileInfo fileFetch;
		/**
		 * For example, package com.talsavia.ptbirds with versionCode 3 gives
		 * .../upgrade/com.talsavia.ptbirds!/?version=3.
		 */
		private static String API_UPGRADE = "http://front.example/resource/upgrade/%s!/?version=%d";
		static DownloadDialog progressDialog;
		static Handler mHandler = new SelfUpgradeHandler();
		
		private void checkNewVersion(){
			final String url = String.format(API_UPGRADE, SelfUpgrade.getPackageName(), SelfUpgrade.getVersionCode());
		    Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						URL ul = new URL(url);
						HttpURLConnection ucon = (HttpURLConnection) ul.openConnection();
						InputStream is = ucon.getInputStream();
						BufferedInputStream bis = new BufferedInputStream(is);

						// The buffer starts at 50 bytes and grows as bytes are appended one at a
						// time from the buffered stream.
						ByteArrayBuffer baf = new ByteArrayBuffer(50);
						int current = 0;
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
						bis.close();
						ucon.disconnect();

						String responseString = new String(baf.toByteArray());
						// Every key is read with a throwing getter, so a missing or mistyped field
						// ends the check quietly through the JSONException handler.
						JSONObject jObject = new JSONObject(responseString);
						UpdateBean updateBean = new UpdateBean();
						updateBean.setUrl(jObject.getString("url"));
						updateBean.setSign(jObject.getString("sign"));
						updateBean.setVersion(jObject.getInt("version"));
						updateBean.setVersionname(jObject.getString("versionname"));
						updateBean.setTimestamp(jObject.getLong("timestamp"));
						updateBean.setSummary(jObject.getString("summary"));
						
						// The comparison is strict: server version 5 against installed 5 offers
						// nothing, while 6 against 5 prepares the download.
						if(updateBean.getVersion()>getVersionCode()){
							upgradeDialog.setMessage(updateBean.getSummary());
							upgradeFile = new FileBean(updateBean.getUrl(), SelfUpgrade.getStoreDir(),
									apkName, 1);
					    	fileFetch = new FileInfo(upgradeFile, updateBean, mHandler);
							// The dialog is posted to the UI thread, so its buttons can only act
							// after fileFetch is assigned above.
							SelfUpgrade.showDialog(upgradeDialog, true);
						}
						
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}

		private static String getPackageName() {
			return mainContext.getPackageName();
		}

		static String getStoreDir() {
			String path = "";
			try {
				path = mainContext.getPackageManager()
						.getPackageInfo(mainActivity.getPackageName(), 0).applicationInfo.dataDir;
			} catch (PackageManager.NameNotFoundException e) {
				path = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
			return path;
		}

		public static int getVersionCode() {
			return getVersionCode(getPackageName());
		}

		public static int getVersionCode(String packageName) {
			int version = 0;
			try {
				version = mainContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Returns 0 when the package is not installed, so any positive server version counts
			// as newer.
			return version;
		}

		static void showDialog(final Dialog dialog, final boolean show) {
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

		@Override
		public void onCreate(Bundle bundle) {
			upgradeDialog = UpgradeDialog.build(mainContext, this);
			progressDialog = new DownloadDialog(mainContext);
			checkNewVersion();
		}

		@Override
		public void startDownload() {
			// fileFetch stays null when no newer version was found or the check has not finished,
			// and in that case confirming does nothing.
			if (fileFetch != null) {
				fileFetch.start();
				if (progressDialog != null) {
					showDialog(progressDialog, true);
				}
			}
		}
}
