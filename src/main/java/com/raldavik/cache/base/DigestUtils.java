/*
 * Turns a string into the lowercase hex form of its MD5 digest. md5ToHex encodes the text as
 * UTF-8, digestToByte hashes those bytes with the named MessageDigest algorithm, and
 * bytesToHexString writes each byte as two hex characters. An unsupported charset is logged and
 * gives null, while an unknown algorithm is rethrown unchecked.
 */
package com.raldavik.cache.base;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    private static final String TAG = "DigestUtils";
    private static final String MD5 = "MD5";

    /**
     * convert string to the 32 character hex string of its MD5 hash value
     *
     * @param data input
     * @return md5ToHex string, or null if utf-8 is not supported
     */
    public static String md5ToHex(String data) {
        try {
            // A null data throws NullPointerException here, because only
            // UnsupportedEncodingException is caught.
            String md5ToHex = digest(data.getBytes("utf-8"), MD5);
            return md5ToHex;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "e", e);
        }
        return null;
    }

    private static String digest(final byte[] buf, final String alg) {
        byte[] buffer = digestToByte(buf, alg);
        return bytesToHexString(buffer);
    }

    public static String bytesToHexString(final byte[] bytes) {
        final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6',
                '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        // Each byte takes two characters, so MD5's 16-byte digest becomes 32 characters and an
        // empty array gives an empty string.
        final char[] resultCharArray = new char[bytes.length * 2];
        int index = 0;
        for (final byte b : bytes) {
            // The byte widens to a sign-extended int, and the mask keeps only the high nibble: for
            // b = -1 (0xff), 0xffffffff >>> 4 is 0x0fffffff, and & 0xf gives 15, which is 'f'.
            resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
            resultCharArray[index++] = hexDigits[b & 0xf];
        }
        return new String(resultCharArray);
    }

    private static byte[] digestToByte(final byte[] buf, final String alg) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(alg);
            return messageDigest.digest(buf);
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is wrapped so callers need not declare it.
            throw new RuntimeException("noSuchAlgorithm", e);
        }
    }
}
