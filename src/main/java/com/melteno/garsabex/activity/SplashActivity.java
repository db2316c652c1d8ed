/*
 * Runs the launch screen and decides where a start goes. onCreate reads the launching intent: a
 * push extra, or a VIEW link whose URL-decoded query is JSON holding params.url. If the director
 * says the app is not created yet, it either posts a handler message that opens WindVaneActivity
 * with that URL, or queues EnterMainTask. Otherwise onResume queues a LauchTask that is given the
 * guide pager and countdown views found in setupView. The four launch fields set in onCreate are
 * read later by interruptMessage, startMainActivity and onResume. Side jobs stop the background
 * service process, clear config after an upgrade and force the system web core on listed device
 * models.
 */
package com.melteno.garsabex.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.raldavik.config.ConfigController;
import com.raldavik.config.model.ConfigJsonInfo;
import com.raldavik.cornerstone.concurrent.Workshop;
import com.raldavik.cornerstone.utils.Utilities;
import com.raldavik.taskmanager.TaskController;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.model.DeviceInfo;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.module.service.BackgroundService;
import com.melteno.garsabex.module.task.ActionTask;
import com.melteno.garsabex.module.task.EnterMainTask;
import com.melteno.garsabex.module.task.LauchTask;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.company.sdk.util.JsonMapper;
import com.melteno.garsabex.webview.WebviewCreator;
import com.tencent.smtt.sdk.WebView;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseFragmentActivity {

	/**
	 * Handler message codes handled in interruptMessage; any other code is passed to the base
	 * class.
	 */
	private static final int MSG_EXIT_APP = 100;

	private static final int MSG_ENTER_PUSH = 106;

	private static final int MSG_ENTER_HTML = 107;

	private Director director;

	/**
	 * Only onCreate sets these. A push launch is checked first, so when is_from_push is true the
	 * VIEW data is never parsed and mIsFromHtml stays false.
	 */
	private boolean mIsFromHtml = false;
	private boolean mIsFromPush = false;
	private String mFromHtmlUrl = null;
	private String mFromPushUrl = null;

	private ImageView actionIV;
	private LinearLayout countDownLL;
	private TextView countDownTV;

	private ViewPager guideContainer;
	private LinearLayout indicator;

	private boolean exitDoubleClicked = false;

	public SplashActivity() {
		// Never runs; keeps AntilazyLoad referenced for the hotfix loader.
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The device check runs on a worker thread, so it goes on while the layout is set up
		// below.
		checkCloseX5();
		BackgroundService.needKillProcess = false;
		setContentView(R.layout.ac_loading);
        setupView();
        PushManager.getInstance().initialize(this.getApplicationContext());

        Intent intent = getIntent();
        String action = intent.getAction();
        mIsFromPush = intent.getBooleanExtra("is_from_push", false);
        if (mIsFromPush) {
            mFromPushUrl = intent.getStringExtra("from_push_url");
        } else if (Intent.ACTION_VIEW.equals(action)) {
            mIsFromHtml = true;
            Uri data = intent.getData();
            if (data != null) {
                // The whole query string, once percent-decoded, must be JSON: a query that decodes
                // to {"params":{"url":"u"}} sets mFromHtmlUrl to "u"; a missing params object or
                // url key leaves it null.
                if (data.getQuery() != null) {
                	String query = null;
                	try {
                		query = URLDecoder.decode(data.getQuery(),"utf-8");
                	} catch(UnsupportedEncodingException e) {
                		e.printStackTrace();
                	}
                	Map<String, Object> map = JsonMapper.json2map(query);
                	if (map != null) {
                		Map<String, String> paramsMap = (Map<String, String>) map.get("params");
                		if (paramsMap != null) {
                			mFromHtmlUrl = paramsMap.get("url");
                		}
                	}
                }
            }
        }

        director = ((OneApplication) getApplication()).getDirector();
        // killingProcess is inherited; it is cleared here and the director is told this is a fresh
        // launch.
        if (killingProcess) {
            killingProcess = false;
            director.setLaunchApplication(true);
        }
        // The push URL is checked before the HTML URL, and the main screen is the fallback. When
        // the app is already created nothing is routed here, and onResume does it instead.
        if (!director.isAppCreate()) {
            if (mIsFromPush && Utilities.isUrlAvailable(mFromPushUrl)) {
                mHandler.sendEmptyMessage(MSG_ENTER_PUSH);
            } else if (mIsFromHtml && Utilities.isUrlAvailable(mFromHtmlUrl)) {
                mHandler.sendEmptyMessage(MSG_ENTER_HTML);
            } else {
                startMainActivity();
            }
        }
        // Both run on every create, whatever route was taken above.
        stopService();
        needRemoveConfig(this.getApplicationContext());
    }

    /**
     * Compares the stored version code with the installed one. For example, stored 41 and
     * installed 42 clears the config, while an equal or lower value keeps it. The stored code is
     * not updated here.
     */
    private void needRemoveConfig(Context context) {
        PreferenceProvider preferenceProvider = PreferenceProvider.instance
                (context);
        int lastNativeVersion = preferenceProvider.getVersionCode();
        int curNativeVersion = Utilities.getVersionCode(context);
        if (curNativeVersion > lastNativeVersion) {
            ConfigController.clearConfig(context);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceInfo.instance(this.getApplicationContext());

        // This runs on every resume, so a new LauchTask is queued each time the activity comes
        // back to the foreground while the app is created.
        if (director.isAppCreate()) {
            EnterMainTask.MainParam param = new EnterMainTask.MainParam();
            param.isFromHtml = mIsFromHtml;
            param.isFromPush = mIsFromPush;
            param.htmlUrl = mFromHtmlUrl;
            param.pushUrl = mFromPushUrl;

            ActionTask.ActionParam actionParam = new ActionTask.ActionParam();
            actionParam.actionIV = actionIV;
            actionParam.countDownLL = countDownLL;
            actionParam.countDownTV = countDownTV;

            LauchTask lauchTask = new LauchTask(this, param,guideContainer,indicator,actionParam);
            TaskController.getInstance().addToTaskQueue(lauchTask, true);
        }
    }

    /**
     * Runs on a worker thread. The service lives in its own process, so it is asked to stop and
     * then its process is killed by pid.
     */
    private void stopService() {
        Workshop.instance().postWorkerTask(new Runnable() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void run() {
                int pid = getBackgroundServicePid(getApplicationContext());
                // 0 is the not-found value returned by getBackgroundServicePid.
                if (pid != 0) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(),
                            BackgroundService.class);
                    intent.setPackage(getApplicationContext().getPackageName());
                    getApplicationContext().stopService(intent);
                    android.os.Process.killProcess(pid);
                }
            }
        });
    }

    /**
     * Scans the running processes for an exact name match and returns the first match's pid, or 0
     * when none matches.
     */
    private int getBackgroundServicePid(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.processName.equals("com.melteno.garsabex:BackgroundService")) {
                return appProcess.pid;
            }
        }
        return 0;
    }


    private void setupView(){
        actionIV = (ImageView)findViewById(R.id.action_iv);
        countDownLL = (LinearLayout)findViewById(R.id.countdown_ll);
        countDownTV = (TextView)findViewById(R.id.countDown_tv);
        guideContainer = (ViewPager)findViewById(R.id.viewpager_guide);
        indicator = (LinearLayout)findViewById(R.id.layout_guide_circles);
    }


	/**
	 * Push and HTML messages open WindVaneActivity with the stored URL as entry_url and finish
	 * this activity, so Back does not return to it. Returns true for every code, including those
	 * passed to the base class.
	 */
	@Override
	protected boolean interruptMessage(Message msg) {
		switch (msg.what) {
		case MSG_EXIT_APP:
			exitDoubleClicked = false;
			break;
		case MSG_ENTER_PUSH:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), WindVaneActivity.class);
			intent.putExtra("entry_url", mFromPushUrl);
			startActivity(intent);
			this.finish();
			break;
		case MSG_ENTER_HTML:
			intent = new Intent();
			intent.setClass(getApplicationContext(), WindVaneActivity.class);
			intent.putExtra("entry_url", mFromHtmlUrl);
			startActivity(intent);
			this.finish();
			break;
		default:
			super.interruptMessage(msg);
			break;
		}

		return true;
	}

	/**
	 * Every start from this activity, including the ones in interruptMessage, gets the slide-in
	 * and slide-out animation.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	@Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
    }

	/**
	 * Back only sets the flag and never calls super, so it does not close this screen. The flag is
	 * cleared only when MSG_EXIT_APP is handled.
	 */
	@Override
	public void onBackPressed() {
		if (!exitDoubleClicked) {
			exitDoubleClicked = true;
		}
	}

	/**
	 * Passes the same four launch values as onResume, but queues EnterMainTask instead of
	 * LauchTask.
	 */
	public void startMainActivity(){
		EnterMainTask.MainParam param = new EnterMainTask.MainParam();
		param.isFromHtml = mIsFromHtml;
		param.isFromPush = mIsFromPush;
		param.htmlUrl = mFromHtmlUrl;
		param.pushUrl = mFromPushUrl;

		EnterMainTask enterMainTask = new EnterMainTask(this, param);
        TaskController.getInstance().addToTaskQueue(enterMainTask, true);
	}

	/**
	 * On a worker thread, this reads the cached config. If it has a config URL and Build.MODEL
	 * equals a listed model, it posts the creation of a zero-size system WebView to the main
	 * thread and stores the force-system-core preference. Any exception is only printed.
	 */
	private void checkCloseX5() {
		Workshop.instance().postWorkerTask(new Runnable() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void run() {
				String model = Build.MODEL;
				try {
					ConfigJsonInfo configInfo = ConfigController.getInstance(
							SplashActivity.this).getConfig();
					if (configInfo != null && configInfo.getConfigUrl() != null) {
						List<String> closeX5Devices = configInfo
								.getClose_x5_device();
						if (closeX5Devices != null) {
							for (String device : closeX5Devices) {
								// The match ignores case, so the model "abc-1" matches the entry
								// "ABC-1". The break below stops after the first match.
								if (model != null && device != null
										&& model.equalsIgnoreCase(device)) {
									Workshop.instance().postMainThread(
											new Runnable() {
												{
													if (Boolean.FALSE) {
														System.out.println(AntilazyLoad.class);
													}
												}

												@Override
												public void run() {
													WebView view = WebviewCreator.getInstance().getSysWebview(SplashActivity.this);
													view.layout(0, 0, 0, 0);
												}
											});
									PreferenceProvider.instance(
											SplashActivity.this)
											.setForceSysCore(true);
									break;
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
