/*
 * Application entry point that sets up shared state when each app process starts. It initialises
 * the global context and the JS shared preferences, registers MiPush only in the main process, and
 * copies push key and secret from manifest meta-data into those preferences. It also keeps a
 * plain, unlocked list of activities registered through addActivity, which can be finished in bulk
 * or from the end. The public constants hold the remote endpoints used elsewhere.
 */
package com.melteno.garsabex.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.company.sdk.webcache.common.Globals;
import com.melteno.garsabex.toolkit.SharedPerferenceHelper;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OneApplication extends Application {
	public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
	public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
	public static final String WEBVIEW_CONFIG_URL ="http" + "://"+"cdn.app.example/buyer/1.0.1/build/online.json";
	public static final String baseUrl_appcheck = "http"+"://" + "www.app.example/msgcenter/appcheck";
	public static final String baseUrl_msgack = "http"+"://" +"www.app.example/msgcenter/msgack";
	/**
	 * Must be declared above the URLs that use it. It is not final, so they are built in textual
	 * order during static initialisation, and a forward reference would not compile. Changing it
	 * later does not alter URLs already built.
	 */
	private static String URL_PREFIX = "www";
	public static final String MAIN_PAGE_URL = "http" + "://"+URL_PREFIX+".app.example/o2o/buyface/home/index.php";
	public static final String UPLOAD_IMAGE_URL = "http" +"://" +URL_PREFIX+".app.example/settings/imageUploadPort.php";
	public static final String BUYER_CONFIG_COMMUNITY_URL =  "http"+ "://" +URL_PREFIX+".app.example/o2o/app_config/buyerConfigCommunity.php?disableCache=true&withOutBack=true";
	public static final String BUYER_CONFIG_URL = "http" + "://" + URL_PREFIX+".app.example/o2o/app_config/buyerConfig.php";
	public static final String ERRORLOG_URL = "http" + "://" + URL_PREFIX+ ".app.example/o2o/shandian_pm/errlog/index.php";
	protected SharedPreferences mJsSharedPreferences;
	protected SharedPreferences.Editor mJsEditor;



	/**
	 * Kept in registration order, which finishSpecified relies on to find the newest entries.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	
	public List<Activity> getMainAct(){
		return activities;
	}



	public void addActivity(Activity act) {
		activities.add(act);
	}
	
	
	/**
	 * Finishes the last number entries. With 5 activities and number 2, limit is 3, so indices 3
	 * and 4 are finished and removed. A number of zero or less finishes none, and a number at or
	 * above the size finishes all. Entries already finishing are skipped and stay in the list.
	 */
	public void finishSpecified(int number) {
		int index=0;
		int limit = activities.size() - number;
		Iterator<Activity> iterator = activities.iterator();
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			
			if (!activity.isFinishing()&&index>=limit) {

				
				activity.finish();
				
				iterator.remove();
				
			}
			
			index++;
		}
	}

	public void finishAll() {
		// Null entries and ones already finishing are skipped, but clear() below still drops every
		// entry.
		for(int i=0;i<activities.size();i++){
			if(activities.get(i)!=null&&!activities.get(i).isFinishing()){
				activities.get(i).finish();
			}
		}

		activities.clear();
	}

	@Override
	public void onCreate() {
		// Runs first so that code reading the global context, such as the WebView client's error
		// logging, finds it set.
		Globals.init(this);
		initJsSharedPreferences();
        // Application.onCreate runs in every process of the app, so push registration is limited
        // to the main one.
        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }

		setAppkey();
	}
	/**
	 * Idempotent: a second call keeps the existing preferences and editor. It always returns true.
	 */
	private boolean initJsSharedPreferences() {
		if(mJsSharedPreferences == null){
			SharedPerferenceHelper sharedPerferenceHelper = new SharedPerferenceHelper(getApplicationContext());
			mJsSharedPreferences = sharedPerferenceHelper.getJsSharedPreferences();
			mJsEditor = mJsSharedPreferences.edit();
		}
		return true;
	}

    /**
     * Treats the process whose name equals the package name as the main process, and returns true
     * only if the current pid is that process.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

	private void setAppkey() {
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// With no meta-data in the manifest, metaData is null. The resulting exception is
			// caught and printed and nothing is stored.
			String appKey = appInfo.metaData.getString("PUSH_APPKEY");
			String appSecret = appInfo.metaData.getString("PUSH_APPSECRET");
			// Depends on initJsSharedPreferences having run first, since that is where mJsEditor
			// is created.
			mJsEditor.putString("appKey", appKey);
			mJsEditor.putString("appSecret", appSecret);
			mJsEditor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
