/*
 * Looks up this app's Linux uid and sums the bytes TrafficStats reports it has sent and received.
 */
package com.raldavik.network.toolbox;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

public class TrafficStatsUtil {
	
	/**
	 * Returns 0 when the package name cannot be resolved.
	 */
	public static int getUid(Context context){
		int uid = 0;
		try {
			PackageManager pm = context.getPackageManager(); 
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			uid = ai.uid;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return uid;
	}

	public static long getUidBytes(Context context) {
		int uid = getUid(context);
		return TrafficStats.getUidTxBytes(uid) + TrafficStats.getUidRxBytes(uid);
    }

	
}
