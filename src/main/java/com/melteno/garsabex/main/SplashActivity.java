/*
 * Splash screen that prepares shared state and then hands off to the web-view activity. onCreate
 * initialises globals and preferences, starts the update check and Getui push, and stores device
 * info as JSON. It then starts a 200 ms timer. The timer posts to the main handler, which builds
 * the launch intent with the main page URL plus any deep-link or push data, starts it and closes
 * the splash. Pressing back twice within 2 seconds exits.
 */
package com.melteno.garsabex.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.company.sdk.webcache.common.Globals;
import com.igexin.sdk.PushManager;
import com.melteno.garsabex.R;
import com.melteno.garsabex.push.AndroidDeviceInfo;
import com.melteno.garsabex.toolkit.SetHeaders;
import com.melteno.garsabex.toolkit.SharedPerferenceHelper;
import com.melteno.garsabex.util.JsonMapper;
import com.umeng.update.UmengUpdateAgent;

import java.net.URLDecoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

	protected SharedPreferences mJsSharedPreferences;
	protected SharedPreferences.Editor mJsEditor;
	private String config = null;
	private SetHeaders setHeaders;
	private LinearLayout mLayout;
	private boolean mIsFromHtml = false;
	private boolean mIsFromPush = false;
	private String mFromHtmlUrl = null;
	private String mFromPushUrl = null;
	/**
	 * Created with no explicit Looper, so it runs on the thread that built the activity, the main
	 * thread. That lets the timer thread start activities safely through it.
	 */
	private Handler mMainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent=getIntent();
			mIsFromPush = intent.getBooleanExtra("is_from_push",false);

			String action =  intent.getAction();
			// A VIEW action not marked as from push is treated as a link from a web page. The
			// whole query is URL-decoded and parsed as JSON. For example, a query decoding to
			// {"params":{"url":"u"}} sets mFromHtmlUrl to "u".
			if(Intent.ACTION_VIEW.equals(action) && !mIsFromPush){
				mIsFromHtml = true;
				Uri uri = intent.getData();
				if(uri != null && uri.getQuery() != null){
					String query = uri.getQuery();
					String decodeText = URLDecoder.decode(query);
					Map map = JsonMapper.json2map(decodeText);
					if(map != null){
						String actionName = (String)map.get("action");
						Map mapParams = (Map)map.get("params");
						if(mapParams != null){
							mFromHtmlUrl = (String)mapParams.get("url");
						}
					}
				}
			}

			if(mIsFromPush){
				mFromPushUrl = intent.getStringExtra("from_push_url");
			}

			String webview_url = OneApplication.MAIN_PAGE_URL;
			Intent intent1 = new Intent(Intent.ACTION_VIEW);
			intent1.setClass(getApplicationContext(),
					WindVaneActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent1.putExtra("entry_url", webview_url);

			// These extras are added only when set, so the target sees them missing otherwise
			// rather than false or null.
			if(mIsFromHtml){
				intent1.putExtra("is_from_html", mIsFromHtml);
				intent1.putExtra("from_html_url", mFromHtmlUrl);
			}

			if(mIsFromPush){
				intent1.putExtra("is_from_push", mIsFromPush);
				intent1.putExtra("from_push_url", mFromPushUrl);
			}

			startActivity(intent1);
			// Finishing here keeps back navigation from the main page from returning to the
			// splash.
			SplashActivity.this.finish();
		}
	};

	private boolean initJsSharedPreferences() {
        if(mJsSharedPreferences == null){
            SharedPerferenceHelper sharedPerferenceHelper = new SharedPerferenceHelper(getApplicationContext());
            mJsSharedPreferences = sharedPerferenceHelper.getJsSharedPreferences();
            mJsEditor = mJsSharedPreferences.edit();
        }
        return true;
    }

	/**
	 * Static, so it is shared across instances. It is non-null only between a first back press and
	 * its 2-second reset.
	 */
	public static String exitDoubleClicked = null;

	private Handler exsitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clears the flag 2 seconds after a first back press, so a later press starts over.
			exitDoubleClicked = null;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.ac_loading);

		Globals.init(this);
		initJsSharedPreferences();

		mLayout = (LinearLayout) findViewById(R.id.view_container);
		UmengUpdateAgent.update(this);

		/** 初始化个推渠道 */
		PushManager.getInstance().initialize(this.getApplicationContext());

		AndroidDeviceInfo androidDeviceInfo = AndroidDeviceInfo.getAndroidDeviceInfo(this);
		String deviceInfo = androidDeviceInfo.toJsonString();

		// commit writes synchronously, so the device info is stored before the timer starts. It
		// needs the editor created by initJsSharedPreferences above.
		mJsEditor.putString("deviceInfo", deviceInfo).commit();
		setHeaders = SetHeaders.getInstance(getApplicationContext());
		enterMainActivity();
	}

	public void enterMainActivity() {
		// The task cancels its own timer after posting, so the timer thread ends after one run.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				SplashActivity.this.mMainHandler.sendEmptyMessage(0);
				timer.cancel();
			}
		};
		timer.schedule(task, 200);
	}

	@Override
	public void onBackPressed() {
		// The first press shows a toast, sets the flag and schedules its reset. A second press
		// within 2000 ms finishes the activity.
		if (exitDoubleClicked != null) {
			finish();
		} else {
			exsitHandler.sendEmptyMessageDelayed(0, 2000);
			exitDoubleClicked = "clicked";
			Toast.makeText(getApplicationContext(), "再按一次退出小区闪电购",
					Toast.LENGTH_SHORT).show();
		}
	}

}
