/*
 * Checks free storage against a 200 MB limit and, when space is low, writes a "diskWarn" log
 * entry. addDiskWarnStatistics and isLowDisk test the same condition: getInstallLoc decides
 * whether the app sits on internal ("inter") or external ("exter") storage, and StorageUtil
 * supplies free and total byte counts. Exceptions are caught and printed, so callers see only a
 * missing log entry or a false result.
 */
package com.raldavik.statistics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.format.Formatter;

import com.alibaba.fastjson.JSON;
import com.raldavik.statistics.StatisticsInsert;
import com.raldavik.statistics.model.DiskWarnLogInfo;

import io.github.galvodex.droidfix.AntilazyLoad;

public class DiskWarnUtil {
	/**
	 * 209715200 bytes = 200 × 1024 × 1024, the 200 MB limit below which free space counts as low.
	 */
	private static final long DISK_THRESHOLD = 209715200L;

	/**
	 * 磁盘预警
	 * 
	 * @param context
	 * @param curServerTime
	 */
	public static void addDiskWarnStatistics(Context context, long curServerTime) {
		
		try {
			long availExternalMemorySize = StorageUtil.getAvailableExternalMemorySize();
			long availInternalMemorySize = StorageUtil.getAvailableInternalMemorySize();
			// With "inter", low free space on either internal or external storage triggers; with
			// "exter", only external counts. A size of 0 or less never triggers. E.g. "inter" with
			// 157286400 bytes free internally: 157286400 < 209715200, so a record is logged.
			String installLoc = getInstallLoc(context);
			
			//存储空间小于200m时打印日志
			if ((installLoc.equals("inter") && availInternalMemorySize > 0 && availInternalMemorySize < DISK_THRESHOLD)
					|| (installLoc.equals("inter") && availExternalMemorySize > 0 && availExternalMemorySize < DISK_THRESHOLD)
					|| (installLoc.equals("exter") && availExternalMemorySize > 0 && availExternalMemorySize < DISK_THRESHOLD)) {
				DiskWarnLogInfo diskInfo = new DiskWarnLogInfo();
				diskInfo.setInstallLoc(installLoc);
				diskInfo.setExterAvailSize(availExternalMemorySize + "");
				diskInfo.setExterTotalSize(StorageUtil.getTotalExternalMemorySize() + "");
				diskInfo.setInterAvailSize(availInternalMemorySize + "");
				diskInfo.setInterTotalSize(StorageUtil.getTotalInternalMemorySize() + "");
				// Every size goes in as decimal text; the bean is stored as JSON under the log
				// type "diskWarn".
				StatisticsInsert.getInstance(context).insertLog("diskWarn", JSON.toJSONString(diskInfo));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public DiskWarnUtil() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public static String getInstallLoc(Context context) {
		String logLocation = "inter";
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(
					context.getPackageName(), 0);

			int applicationFlag = 0;
			// From API 8 the FLAG_EXTERNAL_STORAGE bit decides; earlier releases check whether the
			// APK path contains the external storage root path. Any failure, such as an unknown
			// package, yields "inter".
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
				int mask = ApplicationInfo.FLAG_EXTERNAL_STORAGE;
				applicationFlag = appInfo.flags & mask;
				if (applicationFlag != 0) {
					logLocation = "exter";
				} else {
					logLocation = "inter";
				}
			} else {
				String localPath = appInfo.sourceDir;
				String externalPath = Environment
						.getExternalStorageDirectory().getPath();
				if (localPath.contains(externalPath)) {
					logLocation = "exter";
				} else {
					logLocation = "inter";
				}
			}
		} catch (Exception e) {
			logLocation = "inter";
		}
		return logLocation;
	}

	private static String formatSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}
	
	/**
	 * Applies the same condition as addDiskWarnStatistics without logging, and returns false if
	 * the check throws.
	 */
	public static boolean isLowDisk(Context context){
		boolean isLowDisk = false;
		try{
			long availExternalMemorySize = StorageUtil.getAvailableExternalMemorySize();
			long availInternalMemorySize = StorageUtil.getAvailableInternalMemorySize();
			String installLoc = getInstallLoc(context);
			if ((installLoc.equals("inter") && availInternalMemorySize > 0 && availInternalMemorySize < DISK_THRESHOLD)
					|| (installLoc.equals("inter") && availExternalMemorySize > 0 && availExternalMemorySize < DISK_THRESHOLD)
					|| (installLoc.equals("exter") && availExternalMemorySize > 0 && availExternalMemorySize < DISK_THRESHOLD)) {
				isLowDisk=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return isLowDisk;
	}
}
