package com.mellabex.applib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * inputStream流转换成字符串工具类
 *
 */
public class InputStreamToString {

	/**
	 * Reads to end of stream and closes it. Bytes decode with the platform default charset.
	 * Returns null on IOException, after closing the stream.
	 */
	public static String getString(InputStream inputStream) {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		try {
			//一次2k，循环读取
			while (true) {
				int len = inputStream.read(buffer);
				if (len == -1) {
					break;
				}
				bos.write(buffer, 0, len);
			}
			inputStream.close();
			bos.close();
			return new String(bos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			try {
				inputStream.close();
			} catch (IOException e1) {
			}
		}
		return null;
	}
}
