/*
 * Checks for a new APK and fetches it. After Download.copyApk, it reads a JSON reply from
 * Download.apiUrl and stores a FileBean for the APK in Download.bean, where the handlers later
 * find the install path. It then either checks an already stored file against the MD5, or starts a
 * FileInfo download that reports through Download.mHandler. A malformed URL, an I/O error or a
 * missing JSON key is printed and ends the run with nothing downloaded.
 */
package com.talsavia.ptgame.extension;

import com.talsavia.ptgame.download.FileInfo;
import com.talsavia.ptgame.entity.FileBean;
import com.talsavia.ptgame.entity.UpdateBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新
 */
final class UpdateCheckTask implements Runnable {
	/**
	 * 开启更新
	 */
	@Override
	public void run() {
		try {
			Download.copyApk();

			URL url = new URL(Download.apiUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream is = conn.getInputStream();

			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			// Reads the whole body one byte at a time; the buffer grows past its initial 50 bytes
			// as needed, and the bytes are decoded with the platform default charset.
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			bis.close();
			conn.disconnect();
			String result = new String(baf.toByteArray());

			UpdateBean bean = new UpdateBean();
			JSONObject jsonObject = new JSONObject(result);
			bean.setUrl(jsonObject.getString("url"));
			bean.setSign(jsonObject.getString("md5"));

			Download.bean = new FileBean(bean.getUrl(),
                    Download.getStoreDir(), Download.apkName, 1);
			FileInfo fileInfo = new FileInfo(Download.bean, bean, Download.mHandler);
			String filePath = Download.getStoreDir() + "/" + Download.apkName;
			File file = new File(filePath);
			/**
			 * 文件已存在则校验MD5，否则开始下载
			 */
			if (file.exists()) {
				fileInfo.verificationMD5(bean.getSign(), file);
			} else {
				fileInfo.start();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
