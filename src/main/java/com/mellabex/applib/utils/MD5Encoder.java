/*
 * Hashes the string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lower-case hex
 * digits; any checked failure is rethrown unchecked.
 */
package com.mellabex.applib.utils;

import java.security.MessageDigest;

/**
 * MD5 of a string as 32 lower-case hex digits.
 */
public class MD5Encoder {
	public static String encode(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				// The & 0xff turns a negative byte such as -1 into 255, so %02x prints "ff" and
				// not a sign-extended value.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
