/*
 * Turns the server's date strings into epoch milliseconds, reading them in the device's default
 * time zone and locale.
 */
package com.raldavik.action.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 服务端日期字符串（"yyyy-MM-dd HH:mm:ss"，本地时区）与毫秒时间的转换
 */
public class DateTimeConvertUtil {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 空串或无法解析时返回 0
	 */
	public static long convertStringToLong(String dateStr) {
		if (TextUtils.isEmpty(dateStr)) {
			return 0;
		}
		// SimpleDateFormat 非线程安全，每次新建
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
		try {
			// Spaces around the string are trimmed; parse reads from the start, so text after the
			// seconds is ignored.
			return sdf.parse(dateStr.trim()).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
