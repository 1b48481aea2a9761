/*
 * Static helpers for checking external storage, resolving an app-private directory, taking file
 * names out of URLs and unzipping an archive with zip4j.
 */
package com.mellabex.youme.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class FileUtil {

	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		// Only a read-write mount counts; MEDIA_MOUNTED_READ_ONLY returns false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	public static String getDirPath(Context context, String dirName) {
		// getDir creates the directory when it is missing.
		return context.getDir(dirName, Context.MODE_PRIVATE).getAbsolutePath();
	}

	public static String getFileFullName(String url) {
		String fileName = null;

		if (url != null) {
			int index = url.lastIndexOf("/");
			fileName = url.substring(index + 1);
		}
		return fileName;
	}

	public static boolean extractFile(String filepath, String path) {
		try {
			File file = new File(path);
			if(!file.exists()) {
				// The result of mkdirs is not checked; only a ZipException makes the method return
				// false.
				file.mkdirs();
			}
			ZipFile zipFile = new ZipFile(filepath);
			zipFile.extractAll(path);
		} catch (ZipException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public static String getFileName(String url) {
		String fileFullName = getFileFullName(url);
		// a.tar.gz gives a.tar. A name without a dot throws StringIndexOutOfBoundsException, and a
		// null url throws NullPointerException.
		return fileFullName.substring(0, fileFullName.lastIndexOf("."));
	}
}
