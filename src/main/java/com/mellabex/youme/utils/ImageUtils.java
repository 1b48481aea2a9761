package com.mellabex.youme.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class ImageUtils {
	/** The bytes of the image file at path; empty when it cannot be read. */
	public static byte[] decodeBitmap(String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			FileInputStream in = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}
}
