/*
 * Answers connectivity questions from the active NetworkInfo: whether any connection is up,
 * whether it is Wi-Fi, and a coarse type label. Each public method fetches the info afresh, and a
 * null Context, a missing ConnectivityManager or any exception there all count as no network.
 */
package com.raldavik.cornerstone.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具
 */
public class NetworkUtil {

	/**
	 * These six labels are the only values getCurrentNetType and getNetWork return.
	 */
	public static final String NET_NONE = "none";
	public static final String NET_WIFI = "wifi";
	public static final String NET_2G = "2G";
	public static final String NET_3G = "3G";
	public static final String NET_4G = "4G";
	public static final String NET_UNKNOWN = "unknown";

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			// 无 ACCESS_NETWORK_STATE 权限等
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前是否连着 wifi
	 */
	public static boolean isWifiAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 当前网络类型："wifi"、"2G"、"3G"、"4G"、"unknown"，无连接时为 "none"
	 */
	public static String getCurrentNetType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NET_WIFI;
		}
		// Connected networks that are neither Wi-Fi nor mobile, such as Ethernet, are labelled
		// unknown without looking at the subtype.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return NET_UNKNOWN;
		}
		// The subtype picks the mobile generation; for example an HSPA+ connection
		// (NETWORK_TYPE_HSPAP) reports 3G and LTE reports 4G.
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return NET_2G;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return NET_3G;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return NET_4G;
			// Subtypes not listed, including NETWORK_TYPE_UNKNOWN and any newer radio type, fall
			// to unknown rather than being guessed.
			default:
				return NET_UNKNOWN;
		}
	}

	/**
	 * 统计日志用的网络类型，取值同 getCurrentNetType
	 */
	public static String getNetWork(Context context) {
		// Delegates without change, so both names always give the same label.
		return getCurrentNetType(context);
	}
}
