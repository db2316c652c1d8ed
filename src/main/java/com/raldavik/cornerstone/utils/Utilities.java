/*
 * Stateless helpers that take a Context. They convert dp and 750px-design sizes to screen pixels,
 * compute great-circle distance, and read the app version and label from the PackageManager. They
 * also read a system property through reflection and check whether this app's process is in the
 * foreground. Lookups that can fail catch the exception and fall back to 0, "" or false instead of
 * throwing.
 */
package com.raldavik.cornerstone.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 常用工具：尺寸换算、屏幕信息、版本信息、前后台判断等
 */
public class Utilities {

	/** H5 设计稿宽度（px），getScaledHeight 按它等比换算 */
	private static final float DESIGN_WIDTH = 750f;

	/** 地球半径（米） */
	private static final double EARTH_RADIUS = 6378137.0;

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to nearest: 15dp at density 1.5 is
		// 22.5, and 22.5 + 0.5 truncates to 23.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dip2px(Context context, int dpValue) {
		return dip2px(context, (float) dpValue);
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int getScreenWidthPixels(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	public static int getScreenHeightPixels(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	/**
	 * 把 750px 宽设计稿上的高度换算成当前屏幕的像素高度，例如 1080 宽的屏幕上 100 得到 144
	 */
	public static int getScaledHeight(Context context, float designHeight) {
		// The design height is scaled by the screen's width ratio, so the element keeps its design
		// aspect ratio. The +0.5 rounds: on a 720-wide screen, 33 becomes 31.68, then 32.18, then
		// 32.
		return (int) (designHeight * getScreenWidthPixels(context) / DESIGN_WIDTH + 0.5f);
	}

	public static int getScaledHeight(Context context, int designHeight) {
		return getScaledHeight(context, (float) designHeight);
	}

	/**
	 * 两个经纬度之间的球面距离（米）
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula: s is the central angle in radians, so multiplying by the equatorial
		// radius gives metres. One degree of latitude at the same longitude comes to about 111319
		// m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flag 0 asks for the basic PackageInfo only. A failed lookup prints the stack trace
			// and returns null, which both version getters turn into their defaults.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 应用版本号，取不到时为 0
	 */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 应用版本名，取不到时为 ""
	 */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * 应用名称，取不到时为 ""
	 */
	public static String getAppName(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = context.getApplicationInfo();
			CharSequence label = pm.getApplicationLabel(appInfo);
			return label == null ? "" : label.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String getSystemProperty(String key) {
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method get = clazz.getMethod("get", String.class, String.class);
			// android.os.SystemProperties is not public API, so it is reached by reflection. Any
			// failure, including an absent class or method, gives "", the same as an unset
			// property.
			return (String) get.invoke(null, key, "");
		} catch (Throwable e) {
			return "";
		}
	}

	/**
	 * MIUI 版本号（系统属性 ro.miui.ui.version.name 去掉开头的 "V"，如 "5"），非 MIUI 时为 ""
	 */
	public static String getMiuiVersion() {
		String name = getSystemProperty("ro.miui.ui.version.name");
		if (name == null) {
			return "";
		}
		// Only one leading "V" or "v" is removed, so "V10" becomes "10". An unset property stays
		// "", which isMIUI reads as false.
		if (name.startsWith("V") || name.startsWith("v")) {
			name = name.substring(1);
		}
		return name;
	}

	public static boolean isMIUI() {
		return !TextUtils.isEmpty(getMiuiVersion());
	}

	/**
	 * 本应用进程是否不在前台；取不到进程信息时按在前台处理
	 */
	public static boolean isInBackground(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			if (processes == null) {
				return false;
			}
			String packageName = context.getPackageName();
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Only the process whose name equals the package name is checked. Any importance
				// other than IMPORTANCE_FOREGROUND, such as visible or service, counts as
				// background.
				if (TextUtils.equals(process.processName, packageName)) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 是否为 http/https 地址
	 */
	public static boolean isUrlAvailable(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String lower = url.trim().toLowerCase();
		return (lower.startsWith("http://") && lower.length() > "http://".length())
				|| (lower.startsWith("https://") && lower.length() > "https://".length());
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setBackground(View view, Drawable drawable) {
		if (view == null) {
			return;
		}
		// View.setBackground exists from API 16 (JELLY_BEAN). Older releases use
		// setBackgroundDrawable, whose deprecation warning the annotation suppresses.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
}
