/*
 * Downloads a resource package for an app and unpacks it under /data/data/<package>/ptsdk/.
 * downloadResources reads a stored sign from that folder, builds the URL and hands the response to
 * UpdateResponseHandler. The handler calls unzipFile for password-protected packages, and
 * deleteTempFiles and renameTempFiles for plain ones. packageName and signature are set by
 * downloadResources and read later by the handler, so the handler sees the values of the latest
 * call.
 */
package com.talsavia.ptsdk.update;

import android.os.Handler;

import com.talsavia.ptsdk.debug.DebugLog;
import com.talsavia.ptsdk.net.HttpHelper;
import com.talsavia.ptsdk.net.UrlBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class ResourceUpdater {
	String packageName;
	String signature;

	/**
	 * Joins all lines with their line breaks dropped; returns null when the file is missing or
	 * reading fails, and an empty string for an empty file.
	 */
	private String readFileText(String path) {
		String result = "";
		File file = new File(path);
		if (file.exists()) {
			try {

				InputStreamReader read = new InputStreamReader(new FileInputStream(
						file));
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					result += lineTxt;
				}
				read.close();
				return result;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 解压缩功能. 将zipFilePackage文件解压到folderPath目录下.
	 * 
	 * @throws ZipException
	 */
	public static void unzipFile(File zipFilePackage, String folderPath, String pwd) throws ZipException {
		ZipFile zipFile = new ZipFile(zipFilePackage);
		zipFile.setFileNameCharset("utf-8");
		// Rejects a damaged or non-zip file before any password or extraction step.
		if (!zipFile.isValidZipFile()) {
			throw new ZipException("压缩文件不合法,可能被损坏.");
		}

		File desDir = new File(folderPath);
		if (desDir.isDirectory() && !desDir.exists()) {
			desDir.mkdir();
		}
		// The password is applied only to encrypted archives, and for them pwd must not be null.
		if (zipFile.isEncrypted()) {
			zipFile.setPassword(pwd.toCharArray());
		}
		// Every entry is checked before anything is written, so one bad entry stops the whole
		// extraction.
		checkEntryPaths(zipFile, folderPath);
		zipFile.extractAll(folderPath);
		// The archive is deleted only after extractAll returns; on a ZipException it stays on
		// disk.
		if (zipFilePackage.exists()) {
			// delete the zip file while is uncompress successful
			zipFilePackage.delete();
		}
	}
	
	/**
	 * Throws when any entry name, resolved against folderPath, lands outside it; example: "../x"
	 * resolves to the parent folder and fails the prefix test. The trailing separator keeps a
	 * sibling such as ptsdk2 from passing as ptsdk.
	 */
	private static void checkEntryPaths(ZipFile zipFile, String folderPath) throws ZipException {
		try {
			String basePath = new File(folderPath).getCanonicalPath() + File.separator;
			for (Object header : zipFile.getFileHeaders()) {
				String name = ((FileHeader) header).getFileName();
				File target = new File(folderPath, name);
				if (!target.getCanonicalPath().startsWith(basePath)) {
					throw new ZipException("压缩文件不合法: " + name);
				}
			}
		} catch (IOException e) {
			// Path errors are rethrown as ZipException, the method's only checked exception.
			throw new ZipException(e.getMessage());
		}
	}

	/**
	 * Walks the tree and strips the last extension from every file whose name contains ".tmp", so
	 * "a.png.tmp" becomes "a.png". Any exception, including from a missing folder, is printed and
	 * ends the walk.
	 */
	final void renameTempFiles(String path){
		File[] fileArray = new File(path).listFiles();
		try {
			for (int i = 0; i < fileArray.length; i++) {
				File fileTemp = fileArray[i];
				String name = fileTemp.getName();
				// entries in sub folders (c/, i/) are unpacked as .tmp there too
				if (fileTemp.isDirectory()) {
					renameTempFiles(fileTemp.getPath());
				} else if (name.contains(".tmp")) {
					File changeFile = new File(fileTemp.getParent() + "/"+ name.substring(0, name.lastIndexOf(".")));
					fileTemp.renameTo(changeFile);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every file in the tree whose name contains ".tmp", so renameTempFiles then finds
	 * nothing to move.
	 */
	final void deleteTempFiles(String path) {
		for (File fileTemp : new File(path).listFiles()) {
			if (fileTemp.isDirectory()) {
				deleteTempFiles(fileTemp.getPath());
			} else if (fileTemp.getName().contains(".tmp")) {
				fileTemp.delete();
			}
		}
	}

	public void downloadResources(String packageName,String signature, Handler handler) {
		// A null signature becomes empty so the URL and the password text do not contain "null".
		if (signature == null) {
			signature = "";
		}
		this.packageName = packageName;
		this.signature = signature;
		DebugLog.logInfo("GAMESDK","/data/data/"+this.packageName+"/ptsdk/sign");
		// The sign file sits in the same ptsdk folder the package unpacks into; a missing file
		// gives null, which concatenation writes into the URL as "null".
		String sign  = readFileText("/data/data/"+this.packageName+"/ptsdk/sign");
		final String url = UrlBuilder.buildResourceUrl(this.packageName, this.signature, sign);
		// Passed to the binary handler as the accepted content types.
		final String[] allowedTypes = new String[] { "Content-Type",
				"application/octet-stream" };
		DebugLog.logInfo("GAMESDK", "GAMESDK "+url);
		HttpHelper.get(url, new UpdateResponseHandler(this,allowedTypes, handler));
	}
}
