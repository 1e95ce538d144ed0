/*
 * Downloads one file on a background thread and reports to a Handler, putting the message kind in
 * arg1 and a percentage in arg2. start spawns the thread that runs download. download streams the
 * body to the download path and sends PROGRESS whenever the whole percent rises, then checks the
 * MD5 against the update's sign. verificationMD5 handles a file already on disk: a match sends
 * INSTALL at once, and a mismatch deletes the file and falls back to start.
 */
package com.talsavia.ptgame.download;

import android.os.Handler;
import android.os.Message;

import com.talsavia.ptgame.entity.FileBean;
import com.talsavia.ptgame.entity.UpdateBean;
import com.talsavia.ptgame.interfaces.FileAccessI;
import com.talsavia.ptgame.util.MD5checksum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件并校验MD5: arg1=1 下载中(arg2为百分比), arg1=20 下载完成可安装(arg2=100)
 */
public class FileInfo {
	private static final int PROGRESS = 1;
	private static final int INSTALL = 20;

	private FileBean fileBean;
	private UpdateBean updateBean;
	private Handler handler;

	public FileInfo(FileBean fileBean, UpdateBean updateBean, Handler handler) {
		this.fileBean = fileBean;
		this.updateBean = updateBean;
		this.handler = handler;
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download();
				} catch (IOException e) {
					// An IOException ends the thread after printing, and no message is sent.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 已存在的文件MD5一致则直接安装，否则删除后重新下载
	 */
	public void verificationMD5(String md5, File file) {
		if (MD5checksum.checkMD5(md5, file.getAbsolutePath())) {
			sendMessage(INSTALL, 100);
		} else {
			file.delete();
			start();
		}
	}

	private void download() throws IOException {
		File file = new File(fileBean.getDownloadPath());
		file.delete();
		HttpURLConnection conn = (HttpURLConnection) new URL(fileBean.getUrl()).openConnection();
		// getContentLength is -1 when the server gives no length, and the length > 0 test below
		// then sends no progress at all.
		long length = conn.getContentLength();
		InputStream is = conn.getInputStream();
		FileAccessI fileAccess = new FileAccessI(file.getAbsolutePath(), 0);
		byte[] buffer = new byte[8192];
		long done = 0;
		int percent = 0;
		int n;
		while ((n = is.read(buffer)) != -1) {
			fileAccess.write(buffer, 0, n);
			done += n;
			// 100 is only sent with INSTALL, once the MD5 matches
			if (length > 0 && done * 100 / length != percent && done < length) {
				// Worked: with length 100000, the first 8192-byte chunk gives 819200 / 100000 = 8,
				// so PROGRESS 8 goes out. Later chunks send only when the integer percent moves,
				// and the last chunk, where done equals length, sends nothing.
				percent = (int) (done * 100 / length);
				sendMessage(PROGRESS, percent);
			}
		}
		is.close();
		// On a mismatch the file is deleted and no message follows.
		if (MD5checksum.checkMD5(updateBean.getSign(), file.getAbsolutePath())) {
			sendMessage(INSTALL, 100);
		} else {
			file.delete();
		}
	}

	private void sendMessage(int what, int progress) {
		// obtainMessage leaves Message.what at its default, so receivers must switch on arg1.
		Message message = handler.obtainMessage();
		message.arg1 = what;
		message.arg2 = progress;
		handler.sendMessage(message);
	}
}
