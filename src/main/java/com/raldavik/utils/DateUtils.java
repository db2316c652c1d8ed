/*
 * Formats epoch milliseconds as the date of an HTTP header; 86,400,000 gives "Fri, 02 Jan 1970
 * 00:00:00 GMT".
 */
package com.raldavik.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具
 */
public class DateUtils {

	/**
	 * 毫秒时间转成 HTTP 头用的 GMT 格式，如 "Thu, 01 Jan 1970 00:00:00 GMT"
	 */
	public static String formatMillisToGMT(long millis) {
		// SimpleDateFormat is not thread-safe, so each call makes its own; Locale.US keeps English
		// day and month names.
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(millis));
	}
}
