/*
 * Builds force-refresh records and stores them as JSON through StatisticsInsert.
 * addForceRefreshDelayStatistics records a delay and an int flag under "forceRefreshDelay";
 * addForceRefreshStatistics records an md5, a success flag and a URL under "forceRefresh". Any
 * exception while building or inserting is caught and dropped, so callers never see a failure.
 */
package com.raldavik.statistics.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.raldavik.statistics.StatisticsInsert;
import com.raldavik.statistics.model.ForceRefreshDelayLogInfo;
import com.raldavik.statistics.model.ForceRefreshInfo;

import io.github.galvodex.droidfix.AntilazyLoad;

public class ForceRefreshStatisticsUtil {
	public ForceRefreshStatisticsUtil() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	/**
	 * 强制刷新耗时统计
	 */
	public static void addForceRefreshDelayStatistics(Context context,
			long delay, int flag, long curServerTime) {
		try{
			ForceRefreshDelayLogInfo frInfo = new ForceRefreshDelayLogInfo();
			// Numbers become decimal strings, e.g. delay 350 and flag 1 are stored as "350" and
			// "1".
			frInfo.setDelay(delay + "");
			frInfo.setFlag(flag + "");
			StatisticsInsert
					.getInstance(context)
					.insertLog("forceRefreshDelay",
							JSON.toJSONString(frInfo));
		}catch(Exception e){
			
		}
	}

	/**
	 * 强制刷新统计
	 */
	public static void addForceRefreshStatistics(Context context, String md5,
			boolean isSuccess, String url, long curServerTime) {
		try{
			ForceRefreshInfo frInfo = new ForceRefreshInfo();
			frInfo.setMd5(md5);
			frInfo.setSuccess(isSuccess);
			frInfo.setUrl(url);
			StatisticsInsert.getInstance(context).insertLog(
					"forceRefresh", JSON.toJSONString(frInfo));
		}catch(Exception e){
			
		}
	}

}
