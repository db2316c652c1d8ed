package com.raldavik.network.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex strings.
 */
public class Md5Util {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
			'e', 'f' };

	/**
	 * Returns null when data is null or MD5 is unavailable.
	 */
	public static String stringMD5(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] result = digest.digest(data);
			char[] hex = new char[result.length * 2];
			for (int i = 0; i < result.length; i++) {
				hex[i * 2] = HEX_DIGITS[(result[i] >> 4) & 0x0f];
				hex[i * 2 + 1] = HEX_DIGITS[result[i] & 0x0f];
			}
			return new String(hex);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Digests the UTF-8 bytes of input. Returns null when input is null.
	 */
	public static String stringMD5(String input) {
		if (input == null) {
			return null;
		}
		try {
			return stringMD5(input.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
