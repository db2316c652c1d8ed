/*
 * Shows a downloaded promotional image on the launch screen, then hands over to the main screen.
 * postTaskResult loads the action for the screen width and home city. On success the image bytes
 * become a drawable, and enterMain schedules an EnterMainTask on a main-looper Handler after the
 * action's live time while a per-second countdown runs. Tapping the image opens the action's URL
 * and finishes the activity, and tapping the countdown enters main at once. Both taps cancel the
 * pending handler messages. Image taps are ignored until enterMain has set isClickable and the
 * callback has stored actionJsonDataInfo.
 */
package com.melteno.garsabex.module.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.action.ActionUtil;
import com.raldavik.action.listener.ActionResultListener;
import com.raldavik.cornerstone.utils.Utilities;
import com.raldavik.data.ActionJsonDataInfo;
import com.raldavik.taskmanager.Task;
import com.raldavik.taskmanager.TaskController;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.NewPageGenerator;

import java.io.ByteArrayInputStream;

public class ActionTask extends Task {
	/**
	 * Message codes for mHandler: one enqueues EnterMainTask, the other advances the countdown by
	 * one second.
	 */
	private final static int MSG_ENTER_MAIN = 100;
	private final static int MSG_COUNT_DOWN = 101;
	
	public static class ActionParam {
		public ImageView actionIV;
		public LinearLayout countDownLL;
		public TextView countDownTV;
	}
	private ActionParam actionParam;
	
	private Activity activity;
	private EnterMainTask.MainParam enterMainTaskParam;
	
	private ActionJsonDataInfo actionJsonDataInfo;
	
	/**
	 * Whole seconds left, derived in enterMain from the delay and decremented by each
	 * MSG_COUNT_DOWN.
	 */
	private int countDown;
	
	/**
	 * Stays false until enterMain runs, so image taps before the action result arrives do nothing.
	 */
	private boolean isClickable = false;
	
	protected Handler mHandler = new Handler(Looper.getMainLooper()) { 
        @Override 
        public void handleMessage(Message msg) { 
            super.handleMessage(msg);
            
            switch (msg.what) {
	            case MSG_ENTER_MAIN: {	            
					EnterMainTask task = new EnterMainTask(activity, enterMainTaskParam);
					TaskController.getInstance().addToTaskQueue(task, true);
	            }
	            break;
	            
	            // Ticks once a second and reposts itself until zero; starting from 3 it shows 2,
	            // 1, then 0 after three seconds and stops.
	            case MSG_COUNT_DOWN: {
	            	countDown--;
	            	actionParam.countDownTV.setText(countDown + "");
	            	if (countDown > 0) {
	            		mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
	            	}
	            }
	            break;
	            
	            default:
	            	break;            
            }
            
        } 
    };  

	
	/**
	 * actionParam and its image and countdown views must be non-null because listeners are
	 * attached to them here; param may be null when the two-argument constructor is used.
	 */
	public ActionTask(Activity activity, EnterMainTask.MainParam param, ActionParam actionParam) {
		this.enterMainTaskParam = param;
		this.activity = activity;
		this.actionParam = actionParam;
		this.actionParam.actionIV.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The launch timestamp is recorded on every tap, before the clickable and URL
				// checks.
				OneApplication.startTime = System.nanoTime();
				if (isClickable && actionJsonDataInfo != null) {
					if (!TextUtils.isEmpty(actionJsonDataInfo.getUrl())) {

						NewPageGenerator.startNewPage(activity, actionJsonDataInfo.getUrl(), UrlProvider.getActionReferrer());
						activity.finish();
						
						// Cancel the pending enter-main and countdown messages so the main screen
						// is not launched after the user has left for the action page.
						mHandler.removeMessages(MSG_ENTER_MAIN);
						mHandler.removeMessages(MSG_COUNT_DOWN);
						OneApplication.isAlreadyLauchMain = false;
					}
				}

			}
		});
		
		// Skip button: enqueues EnterMainTask immediately and removes the scheduled message so the
		// handler does not enqueue another one.
		this.actionParam.countDownLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				EnterMainTask task = new EnterMainTask(activity, enterMainTaskParam);
				TaskController.getInstance().addToTaskQueue(task, true);
				
				mHandler.removeMessages(MSG_ENTER_MAIN);
				mHandler.removeMessages(MSG_COUNT_DOWN);
				
			}
		});
	}
	
	public ActionTask(Activity activity, ActionParam actionParam) {
		this(activity, null, actionParam);
	}
	
    @Override
    public Object performTask() {      
    	// No background work; everything happens in postTaskResult.
    	return null;
    }

    @Override
    public void postTaskResult(Object taskResult) {
        super.postTaskResult(taskResult);
        
        final Context mContext = activity.getApplicationContext();
        
    	ActionUtil actionUtil = new ActionUtil(mContext); 

		int displayWidth = Utilities.getScreenWidthPixels(mContext);
		actionUtil.startLoadAction(displayWidth,
				UrlProvider.getActionUrl(mContext), PreferenceProvider
						.instance(mContext).getHomeCityName(),
				new ActionResultListener() {

					@Override
					public void onActionResult(boolean isSuccess,
							ActionJsonDataInfo actionJsonDataInfo, byte[] data) {
						if (isSuccess) {
							ActionTask.this.actionJsonDataInfo = actionJsonDataInfo;
							Drawable defaultAction = null;
							// Default delay of 800 ms, used when the image cannot be shown or no
							// action info came back.
							long displayTime = 800;
							
							// Decoding failures are only logged; defaultAction then stays null and
							// the next check falls back.
							try {
								defaultAction = Drawable.createFromStream(new 
										ByteArrayInputStream(data), null);
							}catch (Exception e) {
								e.printStackTrace();
							}
							
							// Without a drawable or a target view, main is entered after 800 ms
							// with no visible countdown; returning here also skips the enqueue at
							// the end of this callback.
							if (defaultAction == null || actionParam == null || actionParam.actionIV == null) {
								enterMain(displayTime);
								return;
							}
							
							actionParam.actionIV.setImageDrawable(defaultAction);
							
							if (actionJsonDataInfo != null) {
								// Live time is in seconds: 3.5 becomes 3500 ms, which enterMain
								// turns into a three-second countdown.
								displayTime = (long) (actionJsonDataInfo.getLiveTime() * 1000);
							}
							enterMain(displayTime);
														
						} else {
							// On failure the main screen is scheduled with no delay and no
							// countdown.
							enterMain(0);
						}
						
						// Reached after the success or failure handling, except when the early
						// return above was taken.
						TaskController.getInstance().addToTaskQueue(
								new GuideOrActionDisplayAfterTask(activity.getApplicationContext()));
					}

				});	
		
    }
    
    
    
    /**
     * Enables image taps, schedules MSG_ENTER_MAIN after delayTime, and shows the countdown only
     * if at least one whole second remains: 800 ms gives 0 and no countdown, 3500 ms gives 3.
     */
    private void enterMain(long delayTime) {
    	isClickable = true;
		mHandler.sendEmptyMessageDelayed(MSG_ENTER_MAIN, delayTime);
		
		countDown = (int) (delayTime / 1000);
		
		if (countDown > 0) {
			actionParam.countDownTV.setText(countDown + "");
    		mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
    		
    		actionParam.countDownLL.setVisibility(View.VISIBLE);
    	}
	}
	
    
    public class TaskResultMsg {
    	public Task task;
    	public Object taskResult;
    }

}
