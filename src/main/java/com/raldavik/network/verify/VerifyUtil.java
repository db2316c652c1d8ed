/*
 * Checks a response body against the MD5 in its x-oss-meta-md5 header. Image URLs, judged by their
 * suffix, pass without a check. Any other URL fails when that header is missing or empty, or when
 * the body's digest differs from it.
 */
package com.raldavik.network.verify;

import android.text.TextUtils;

import com.raldavik.cornerstone.utils.UrlHelper;
import com.raldavik.network.util.Md5Util;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.Map;

public class VerifyUtil {
	public VerifyUtil() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	private static boolean isImageUrl(String url) {
		String suffix = UrlHelper.getSuffix(url);
		// The suffix is compared ignoring case, so a URL ending in ".PNG" or ".Webp" counts as an
		// image.
		return suffix.equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("png") || suffix.equalsIgnoreCase("gif") || suffix.equalsIgnoreCase("jpeg") || suffix.equalsIgnoreCase("webp");
	}
	
	public static boolean isMD5VerifyPass(String url, Map<String, String> headers, byte[] data) {
		boolean md5VerifyPass = true;
		if(!isImageUrl(url)) {
			md5VerifyPass = isMD5VerifyPass(headers, data);
		}
		return md5VerifyPass;
	}
	
	/**
	 * @param headers
	 * @param data
	 * @return 是否通过验证
	 */
	private static boolean isMD5VerifyPass(Map<String, String> headers, byte[] data) {
		// Starts as failed, so a missing or empty header means the body is not accepted.
		boolean isValid = false;
		String xossmetamd5 = headers.get("x-oss-meta-md5");
		//验证是否安全
		if(!TextUtils.isEmpty(xossmetamd5)) {
			isValid = isMD5VerifyPass(data, xossmetamd5);
		}
		return isValid;
	}
	
	public static boolean isMD5VerifyPass(byte[] data, String compareMd5) {
		boolean verifyPass = false;
		String md5 = Md5Util.stringMD5(data);
		// A null digest or null expected value fails; otherwise "ABC1" and "abc1" count as equal.
		if(md5 != null && compareMd5 != null && md5.equalsIgnoreCase(compareMd5)) {
			verifyPass = true;
		}
		return verifyPass;
	}
}
