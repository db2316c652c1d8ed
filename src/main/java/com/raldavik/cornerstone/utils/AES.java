/*
 * Decrypts Base64 text with AES and returns it as a UTF-8 string, or null when data or key is
 * null; Base64 and cipher errors are thrown to the caller.
 */
package com.raldavik.cornerstone.utils;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 解密：服务端下发的密文为 Base64 文本，PKCS5 填充。
 * 密钥取字符串的 UTF-8 字节，不足 16/24/32 字节时补 0 到下一档（超过 32 字节截断）；
 * iv 为空时用 ECB，否则用 CBC，iv 取 UTF-8 字节补 0 或截断到 16 字节。
 */
public class AES {

	private static final String CHARSET = "UTF-8";

	public static String decode(String data, String key, String iv) throws Exception {
		if (data == null || key == null) {
			return null;
		}
		byte[] encrypted = Base64.decode(data, Base64.DEFAULT);
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes(key), "AES");
		Cipher cipher;
		// Both a null and an empty iv select ECB, so no IvParameterSpec is passed in that branch.
		if (iv == null || iv.length() == 0) {
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
		} else {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec,
					new IvParameterSpec(Arrays.copyOf(iv.getBytes(CHARSET), 16)));
		}
		return new String(cipher.doFinal(encrypted), CHARSET);
	}

	private static byte[] keyBytes(String key) throws Exception {
		byte[] raw = key.getBytes(CHARSET);
		int len;
		// Example: a 3-byte key becomes 16 bytes with 13 trailing zeros, and a 20-byte key becomes
		// 24 bytes.
		if (raw.length <= 16) {
			len = 16;
		} else if (raw.length <= 24) {
			len = 24;
		} else {
			len = 32;
		}
		return Arrays.copyOf(raw, len);
	}
}
