/*
 * Checks downloaded bytes against the MD5 string a server sends in the x-oss-meta-md5 header,
 * comparing it case-insensitively with the digest Md5Util computes.
 */
package com.raldavik.webviewcachesdk.util;

import android.content.Context;

import com.raldavik.network.util.Md5Util;

import io.github.galvodex.droidfix.AntilazyLoad;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * @description 数据完整性检查工具
 */
public class IntegrityCheckUtil {

	public IntegrityCheckUtil() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	/**
	 * 判断返回数据是否完整
	 * @param data 返回数据
	 * @param xossmetamd5 服务端返回的数据校验信息，注意大小写不区分
	 */
	public static boolean isIntegrity(byte[] data, String xossmetamd5) {
		String content = Md5Util.stringMD5(data);
		// A null digest or a null header value counts as a failed check.
		if (content != null && xossmetamd5 != null) {
			boolean deal = content.equalsIgnoreCase(xossmetamd5);
			return deal;
		}
		return false;
	}

	/**
	 * 判断是否有完整性信号（key = md5）
	 * @param ctx 上下文
	 * @param response 请求回来的结果
	 */
	public static boolean hasIntegritySignal(Context ctx, HttpResponse response) {
		boolean hasIntegity = false;
		Header[] headers = response.getHeaders("x-oss-meta-md5");
		int len = headers.length;
		// Only the presence of the header is reported; its value is not checked.
		if (len > 0) {
			hasIntegity = true;
		}
		return hasIntegity;
	}

	/**
	 * 判断返回结果数据是否完整
	 * @param ctx 上下文
	 * @param data byte数组格式的数据结果
	 */
	public static boolean isIntegrity(Context ctx, HttpResponse response, byte[] data) {
		boolean intergity = true;
		// Any status other than 200 fails at once, before the header is read.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			intergity = false;
		} else {
			Header[] headers = response.getHeaders("x-oss-meta-md5");
			// Without the header the data is accepted as complete; with it, only the first
			// header's value is compared.
			if (headers.length > 0) {
				String xossmetamd5 = headers[0].getValue();
				intergity = isIntegrity(data, xossmetamd5);
			} else {
				//it`s ok, no integrity signal
			}
		}
		return intergity;
	}
}
