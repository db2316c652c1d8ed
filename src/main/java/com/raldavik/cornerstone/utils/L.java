package com.raldavik.cornerstone.utils;

/**
 * 简短日志：统一用 "L" 标签，走 SLog 的打印开关
 */
public class L {

	private static final String TAG = "L";

	public static void d(String msg) {
		SLog.d(TAG, msg);
	}
}
