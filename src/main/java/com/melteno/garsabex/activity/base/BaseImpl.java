/*
 * Tracks whether the app as a whole is in the foreground, using the lifecycle callbacks that
 * activities forward here. onResume records the most recently resumed activity by hash code. When
 * the app returns from the background, onResume reports an open event if the gap exceeded 30
 * seconds, resumes the Director and queues a ConfigTask. onStop acts only when the newest activity
 * stops while Utilities reports the app in the background. It then marks the app inactive, saves
 * pending data, and either kills the process from the splash screen or starts BackgroundService.
 * The two callbacks share isActive and both timestamps, so the return path in onResume runs only
 * after such an onStop.
 */
package com.melteno.garsabex.activity.base;

import android.app.Activity;
import android.content.Intent;

import com.raldavik.cornerstone.utils.Utilities;
import com.raldavik.login.base.inf.IBase;
import com.raldavik.taskmanager.TaskController;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.activity.SplashActivity;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.module.glue.DataProcess;
import com.melteno.garsabex.module.service.BackgroundService;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.module.task.ConfigTask;

import io.github.galvodex.droidfix.AntilazyLoad;

public class BaseImpl implements IBase{
    public BaseImpl(){
        if(Boolean.FALSE){System.out.println(AntilazyLoad.class);}
    }


	private long enterForegroundTime;
	private long enterBackgroundTime;
	/**
	 * Starts true, so the first resume after launch skips the return-from-background path.
	 */
	protected boolean isActive = true;
	private int newestActivity;
	@Override
	public void onStop(Activity base,String activityName) {
		// Stops from activities already covered by a newer one are ignored, because their hash
		// code no longer matches newestActivity.
		if(newestActivity == base.hashCode() && Utilities.isInBackground(base.getApplicationContext())){
			isActive = false;
			

			Director director = ((OneApplication) base.getApplicationContext()).getDirector();
			director.setActive(isActive);


			enterBackgroundTime = System.currentTimeMillis();
			if (enterBackgroundTime != 0) {
				STAgent.onLeaveAppEvent(base.getApplicationContext(),activityName);
			}
			// Pending data is saved before the splash branch can kill the process, so it is not
			// lost.
			DataProcess.getInstance().immediatelySaveToDao(base.getApplicationContext());
			
			if(base instanceof SplashActivity){
				android.os.Process.killProcess(android.os.Process.myPid());
			}else{
				// Any exception from startService is swallowed, so onStop never throws from here.
				try{
					Intent intent = new Intent();
					intent.setClass(base.getApplicationContext(), BackgroundService.class);
					intent.setPackage(base.getApplicationContext().getPackageName());
					base.getApplicationContext().startService(intent);
				}catch(Exception e){
				}
			}
		}
	}

	@Override
	public void onResume(Activity base) {
		newestActivity = base.hashCode();
		if (!isActive) {
			isActive = true;
			enterForegroundTime = System.currentTimeMillis();
			// Example: leaving at 1000 ms and returning at 40000 ms gives 39000 > 30000, so an
			// open event is sent; quicker returns are not counted.
			if (enterForegroundTime != 0 && enterBackgroundTime != 0 && enterForegroundTime - enterBackgroundTime > 30 * 1000) {
                STAgent.onOpenAppEvent(base.getApplicationContext());
			}
			// Both stamps are cleared so the next background cycle measures its own gap.
			enterForegroundTime = 0;
			enterBackgroundTime = 0;

			Director director = ((OneApplication) base.getApplicationContext()).getDirector();
			director.resumeFromBackground();
            TaskController.getInstance().addToTaskQueue(new ConfigTask(base.getApplicationContext()));
		}else{
			// While the app is still active, a resumed splash screen counts as an app open.
			if(base instanceof SplashActivity)
				STAgent.onOpenAppEvent(base.getApplicationContext());
		}
	}

	
}
