/*
 * Receives the downloaded package body and unpacks it into the app's ptsdk folder. A body starting
 * with "ptg" is an encrypted zip: its fourth byte picks the rotation that derives the password,
 * and the rest is written to ptsdk/zip and extracted by ResourceUpdater.unzipFile. Any other body
 * is streamed as a plain zip, each file saved under its name plus ".tmp". onFinish, which the
 * library calls after success or failure, renames those files into place and posts message 1688 to
 * the handler.
 */
package com.talsavia.ptsdk.update;

import android.os.Handler;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.talsavia.ptsdk.net.UrlBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;

class UpdateResponseHandler extends
		BinaryHttpResponseHandler {
	final Handler handler;
	final ResourceUpdater owner;

	UpdateResponseHandler(ResourceUpdater owner, String[] allowedTypes, Handler handler) {
		super(allowedTypes);
		this.owner = owner;
		this.handler = handler;
	}

	/**
	 * Failures do nothing here; onFinish still renames and posts 1688.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] body,
			Throwable error) {
	}

	@Override
	public void onFinish() {
		owner.renameTempFiles("/data/data/" + owner.packageName
				+ "/ptsdk/");
		if (handler != null) {
			handler.sendEmptyMessage(1688);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] data) {
		try {
			// Other success codes only post 1688.
			if (statusCode == HttpURLConnection.HTTP_OK) {
				// A body shorter than three bytes throws here and reaches the outer catch, which
				// posts 1688.
				byte header[] = new byte[3];
				for (int i = 0; i < header.length; i++) {
					header[i] = data[i];
				}
				// "ptg" marks an encrypted zip; the fourth byte derives the password
				if (new String(header).equals("ptg")) {
					// Masking gives 0 to 255 instead of a negative byte value.
					int rotateParam = data[3] & 0xff;
					String password = UrlBuilder.rotateSignInput(
							owner.packageName, owner.signature, rotateParam);
					// Drops the three marker bytes and the rotation byte.
					byte[] zipData = new byte[data.length - 4];
					for (int i = 0; i < zipData.length; i++) {
						zipData[i] = data[i + 4];
					}
					File downloadFile = new File(
							"/data/data/" + owner.packageName
									+ "/ptsdk/zip");

					if (!downloadFile.getParentFile().exists()) {
						downloadFile.getParentFile().mkdirs();
					}

					FileOutputStream stream;
					try {
						stream = new FileOutputStream(downloadFile);
						stream.write(zipData);
						stream.flush();
						stream.close();
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Extraction writes final names directly, without .tmp, and deletes the zip
					// afterwards.
					ResourceUpdater.unzipFile(downloadFile,
							"/data/data/" + owner.packageName + "/ptsdk/",
							password);

				} else {
					InputStream inputStream = new ByteArrayInputStream(data);
					ZipInputStream zipInputStream = new ZipInputStream(
							inputStream);
					String path = "/data/data/" + owner.packageName
							+ "/ptsdk/";
					byte[] buffer = new byte[4096];
					ZipEntry zipEntry;
					try {
						// Entries whose path resolves outside the ptsdk folder are skipped, not
						// written.
						String basePath = new File(path).getCanonicalPath()
								+ File.separator;
						while ((zipEntry = zipInputStream.getNextEntry()) != null) {
							// Writing under a .tmp suffix leaves existing resources in place until
							// onFinish renames the new set over them.
							File f = new File(path + zipEntry.getName()
									+ ".tmp");
							if (!f.getCanonicalPath().startsWith(basePath)) {
								zipInputStream.closeEntry();
								continue;
							}
							if (zipEntry.isDirectory()) {
								f.mkdirs();
							} else {
								File parentDir = f.getParentFile();
								if (!parentDir.exists()) {
									parentDir.mkdirs();
								}
								FileOutputStream fout = new FileOutputStream(f);
								int len = 0;
								while ((len = zipInputStream.read(buffer)) > 0) {
									fout.write(buffer, 0, len);
								}
								fout.close();
							}
							// Closing a ByteArrayInputStream has no effect, so the loop keeps
							// reading entries.
							inputStream.close();
							zipInputStream.closeEntry();
						}
					} catch (IOException e) {
						e.printStackTrace();
						// a part-unpacked set must not be renamed over the resources in onFinish
						owner.deleteTempFiles(path);
					}
				}
			} else {
				if (handler != null) {
					handler.sendEmptyMessage(1688);
				}
			}
		} catch (Exception e) {
			if (handler != null) {
				handler.sendEmptyMessage(1688);
			}
			e.printStackTrace();
		}
	}

}
