/*
 * Opens a file read-write and seeks to nPos, so later writes land from that offset onward.
 */
package com.talsavia.ptgame.interfaces;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class FileAccessI implements Serializable {

	private static final long serialVersionUID = 1L;

	public FileAccessI() throws IOException {
		this("", 0);
	}

	public FileAccessI(String path, long nPos) throws IOException {
		oSavedFile = new RandomAccessFile(path, "rw");
		this.nPos = nPos;
		oSavedFile.seek(nPos);

	}

	/**
	 * Synchronized so the writes of concurrent callers don't interleave; returns nLen on success,
	 * or -1 when the write throws IOException.
	 */
	public synchronized int write(byte[] b, int nStart, int nLen) {
		int n = -1;
		try {
			oSavedFile.write(b, nStart, nLen);
			n = nLen;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return n;
	}

	RandomAccessFile oSavedFile;

	long nPos;

}
