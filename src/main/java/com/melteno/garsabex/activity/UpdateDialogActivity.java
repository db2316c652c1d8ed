/*
 * Runs a forced refresh of preloaded web resources behind an update prompt. When the prompt's OK
 * is chosen, showUpdating opens a progress dialog and starts the refresh. The listener callbacks
 * record per-URL statistics, and a duration measured from onStarted to onFinished or onFailed
 * through the shared startTime and endTime fields. On completion it waits MIN_TIME, dismisses the
 * dialog, restarts Workspace as a new task and finishes. On failure a follow-up dialog either
 * reopens the prompt or finishes.
 */
package com.melteno.garsabex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.raldavik.cache.CacheController;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.customnetwork.ServerTimeUtil;
import com.raldavik.preload.listener.ForceRefreshListener;
import com.raldavik.preload.toolbox.PreLoadWebResourceCacheManager;
import com.raldavik.statistics.util.ForceRefreshStatisticsUtil;
import com.raldavik.webcache.WebCacheController;
import com.melteno.garsabex.view.SDialog;

import io.github.galvodex.droidfix.AntilazyLoad;

public class UpdateDialogActivity extends BaseFragmentActivity {

	private static final int MIN_TIME = 300;// 0.3秒后退出页面
	private SDialog updatingDialog;
	/**
	 * Both fields come from elapsedRealtime, so the recorded duration is not affected by
	 * wall-clock changes.
	 */
	private long startTime;
	private long endTime;

	public UpdateDialogActivity() {
		// Never runs; keeps AntilazyLoad referenced for the hotfix loader.
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra defaults to true when the intent does not carry it.
		boolean isNeedClick = this.getIntent().getBooleanExtra("isNeedClick",
				true);
		showAlertDialog(isNeedClick);
	}

	public void showAlertDialog(boolean isNeedClick) {
		SLog.d("nyb", "UpdateDialogActivity_showAlertDialog");
		SDialog dialog = new SDialog(this, SDialog.DIALOG_FORCE_UPDATE);
		dialog.setDialogListener(new SDialog.DialogListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void whichClick(int which) {
				if (which == SDialog.OK) {
					showUpdating();
				}
			}
		});
	}

	private void showUpdating() {
		// While an updating dialog is showing, a second OK does not start another refresh.
		if (updatingDialog == null || !updatingDialog.isShowing()) {
			updatingDialog = new SDialog(this, SDialog.DIALOG_UPDATING);
               
				PreLoadWebResourceCacheManager.getInstance(this.getApplicationContext()).startForceRefresh(new ForceRefreshListener(){
					{
						if (Boolean.FALSE) {
							System.out.println(AntilazyLoad.class);
						}
					}

					@Override
					public void onFinished(int total, String url) {
					Context ctx = UpdateDialogActivity.this.getApplicationContext();
				    UpdateDialogActivity.addForceRefreshStatistics(ctx, true, url);
				    endTime=SystemClock.elapsedRealtime();
				    // The success argument is 1 here and 0 in onFailed.
				    ForceRefreshStatisticsUtil.addForceRefreshDelayStatistics(UpdateDialogActivity.this.getApplicationContext(), endTime-startTime, 1, ServerTimeUtil.getCurServerTimeFromLocal(UpdateDialogActivity.this.getApplicationContext()));
					updatingDialog.setProgress(100);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
					{
						if (Boolean.FALSE) {
							System.out.println(AntilazyLoad.class);
						}
					}

					@Override
								public void run() {
									updatingDialog.dismiss();
									returnMain();
									finish();
								}
							}, MIN_TIME);
					}

					@Override
					public void onProgressChanged(int curCount, int totalCount, String url) {
					    addForceRefreshStatistics(UpdateDialogActivity.this.getApplicationContext(), true,url);
						// The float cast avoids integer division: 3 of 4 gives 0.75 × 100 = 75.
						// With totalCount 0, 0/0 gives NaN and casts to 0, while a positive count
						// gives Infinity and casts to Integer.MAX_VALUE.
						int progress = (int) ((curCount / (float) totalCount) * 100);
						updatingDialog.setProgress(progress);
						// Reaching 100 here schedules the same delayed dismiss, return and finish
						// as onFinished.
						if (progress >= 100) {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								{
									if (Boolean.FALSE) {
										System.out.println(AntilazyLoad.class);
									}
								}

								@Override
								public void run() {
									updatingDialog.dismiss();
									returnMain();
									finish();
								}
							}, MIN_TIME);
						}
					}

					@Override
					public void onStarted(int totalCount) {
						startTime=SystemClock.elapsedRealtime();
					}

					@Override
					public void onFailed(int curCount, int total, String url) {
						Context ctx = UpdateDialogActivity.this.getApplicationContext();
						addForceRefreshStatistics(ctx, false,url);
						endTime=SystemClock.elapsedRealtime();
						ForceRefreshStatisticsUtil.addForceRefreshDelayStatistics(ctx, endTime-startTime, 0, ServerTimeUtil.getCurServerTimeFromLocal(ctx));
						// The progress dialog is closed before the follow-up dialog is built.
						updatingDialog.dismiss();
						
						SDialog dialog3 = new SDialog(UpdateDialogActivity.this,
								3);
						dialog3.setDialogListener(new SDialog.DialogListener() {
							{
								if (Boolean.FALSE) {
									System.out.println(AntilazyLoad.class);
								}
							}

							@Override
							public void whichClick(int which) {
								// OK reopens the update prompt with isNeedClick false; any other
								// choice closes this activity.
								if (which == SDialog.OK) {
									showAlertDialog(false);
								} else {
									finish();
								}
							}
						});
		}});
			
		}
	}

	/**
	 * NEW_TASK together with CLEAR_TASK removes the existing task's activities, so Workspace
	 * becomes its root.
	 */
	private void returnMain() {
		Intent i = new Intent(this, Workspace.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog here keeps it from outliving the activity's window.
		if (updatingDialog != null && updatingDialog.isShowing()) {
			updatingDialog.dismiss();
			updatingDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * The reported URL is mapped through CacheController only to look up its version in the verify
	 * map. The statistic itself records the raw str, the success flag and the current server time.
	 */
	public static void addForceRefreshStatistics(Context ctx, boolean success,String str) {
		 String url=CacheController.getInstance(ctx).getUrl(str);
	        String version = WebCacheController.getInstance(ctx).getVerifyMap().get(url);
		ForceRefreshStatisticsUtil.addForceRefreshStatistics(ctx, version, success, str, ServerTimeUtil.getCurServerTimeFromLocal(ctx));
	}
	
}
