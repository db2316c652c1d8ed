/*
 * Launches the main Workspace screen after a safety check. performTask returns the Boolean result
 * of SafeDuplicate.isCheckPass. On failure, postTaskResult shows a warning and ends the process.
 * Otherwise, when a MainParam was supplied, it starts Workspace with the HTML and push extras and
 * finishes the launching activity. With a null MainParam, a passed check launches nothing.
 */
package com.melteno.garsabex.module.task;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.raldavik.taskmanager.Task;
import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.Workspace;
import com.raldavik.login.safe.SafeDuplicate;

import java.util.Timer;
import java.util.TimerTask;

public class EnterMainTask extends Task {
	/**
	 * Origin flags and URLs that are handed to Workspace as intent extras.
	 */
	public static class MainParam {
		public boolean isFromHtml;
		public String htmlUrl;
		
		public boolean isFromPush;
		public String pushUrl;
	}
	private MainParam mainParam;
	private Activity activity;
	
	public EnterMainTask(Activity activity, MainParam param) {
		this.activity = activity;
		this.mainParam = param;
	}
	
	public EnterMainTask(Activity activity) {
		this(activity, null);
	}
	
    @Override
    public Object performTask() {
    	SafeDuplicate safe = SafeDuplicate.getInstance();
		if (!safe.isCheckPass(activity.getApplicationContext())) {
			return false;
		}
		
    	return true;
    }

    @Override
    public void postTaskResult(Object taskResult) {
        super.postTaskResult(taskResult);
        
        // Only an explicit false stops the launch; a non-Boolean result goes on to start
        // Workspace.
        if (taskResult instanceof Boolean) {
        	if (!((Boolean) taskResult)) {
        		Toast.makeText(
        				activity.getApplicationContext(), 
        				activity.getApplicationContext().getString(R.string.sign_check_fail_prompt), 
        				Toast.LENGTH_LONG).show();
        		
        		// The process ends one second later, leaving the toast time to appear.
        		TimerTask task = new TimerTask(){       
        			public void run() { 
        				android.os.Process.killProcess(android.os.Process.myPid()); 
        			} 
        		}; 
        		
        		new Timer().schedule(task, 1000); //1s后启动任务  
        		
        		// Returning here keeps Workspace from starting after a failed check.
        		return;
        	}
        }
        
		MainParam params = this.mainParam;
		if(params != null){
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setClass(activity, Workspace.class);
			
			if (params.isFromHtml) {
				// Coming from the HTML page, the existing task is cleared so Workspace starts as
				// its root.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			} else {
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			
			//静态首页跳转到動態首页
			it.putExtra("is_from_html", params.isFromHtml);
			it.putExtra("from_html_url", params.htmlUrl);
			
			//推送消息
			it.putExtra("is_from_push", params.isFromPush);
			it.putExtra("from_push_url", params.pushUrl);
			
			
			activity.startActivity(it);//启动新界面。
			activity.finish();
		}
    }
}
