/*
 * Holds where a file comes from and where it is written; getDownloadPath joins the folder and the
 * name with the platform separator, e.g. "/sdcard/dl" and "a.apk" give "/sdcard/dl/a.apk".
 */
package com.talsavia.ptgame.entity;

import java.io.File;

public class FileBean {
	private String url;
	private String path;
	private String fileName;
	private int threadCount;

	public FileBean(String url, String path, String fileName, int threadCount) {
		this.url = url;
		this.path = path;
		this.fileName = fileName;
		this.threadCount = threadCount;
	}

	public String getUrl() {
		return url;
	}
	public String getPath() {
		return path;
	}
	public String getFileName() {
		return fileName;
	}
	public String getDownloadPath() {
		return path + File.separator + fileName;
	}

}
