/*
 * Turns a string into a lowercase hex MD5 digest. md5ToHex encodes the string as UTF-8,
 * digestToByte hashes the bytes with the JDK MessageDigest, and bytesToHexString writes two hex
 * characters per byte. The 16-byte MD5 result always becomes 32 characters.
 */
package com.android.volley;

import android.util.Log;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
	private static final String TAG = "DigestUtils";
	private static final String MD5 = "MD5";

	public DigestUtils() {
		// Boolean.FALSE unboxes to false, so this block never runs; it only names AntilazyLoad.
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}
	
	public static String md5ToHex(String str) {
		String result =  null;
		try {
			// A null str throws NullPointerException here; result stays null only if UTF-8
			// encoding is reported unsupported.
			result = digest(str.getBytes("utf-8"), MD5);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "e", e);
		}
		return result;
	}
	
	private static String digest(byte [] data,String algorithm){
        byte[] digest = digestToByte(data, algorithm);
        String result = bytesToHexString(digest);
        return result;
    }
	public static String bytesToHexString(byte[] bytes) {
         StringBuilder sb = new StringBuilder();
         for (byte b : bytes) {
             // The byte is sign-extended to int before the shift, so the mask keeps just the high
             // nibble. Example: 0xAB (-85) gives 0xA then 0xB, written as "ab".
             sb.append(Character.forDigit((b >>> 4) & 0xF, 16));
             sb.append(Character.forDigit((b & 0xF), 16));
         }
         return sb.toString();
     }
	
	private static byte[] digestToByte(byte [] data, String algorithm){
        try {
        	MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] digestBuff = digest.digest(data);
			return digestBuff;
		} catch (NoSuchAlgorithmException ex) {
			// Wraps the checked exception so callers need no catch block.
			throw new RuntimeException("noSuchAlgorithm",ex);
		}
    }
	

}
