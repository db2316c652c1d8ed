/*
 * Routes numbered actions to registered TaskActionWatcher objects and delivers their results on
 * the main thread. A caller registers a watcher along with the action codes it answers.
 * performTask then runs the watcher's performTask on the calling thread. postTaskResult hands the
 * result to a main-looper Handler, which calls the watcher's postTaskResult. Nothing runs unless
 * that exact watcher is registered for that exact action.
 */
package com.raldavik.taskmanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskActionManager {
	
	/**
	 * Maps each watcher, compared by equals and hashCode, to the distinct action codes it handles.
	 */
	private Map<TaskActionWatcher, List<Integer>> mapAction = new HashMap<TaskActionWatcher, List<Integer>>();
	
	private static final int POST_TASK_RESULT_WHAT = 0x01;
	
	
	private TaskActionManager()	{
		
	}

	/**
	 * Because this handler is bound to the main looper, every watcher's postTaskResult callback
	 * runs on the main thread, whichever thread posted.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case POST_TASK_RESULT_WHAT:
				
				TaskResultMsg taskResultMsg = (TaskResultMsg)msg.obj;
				taskResultMsg.watcher.postTaskResult(taskResultMsg.taskResult);
				break;
			default:
				break;
			}

		}

	};

	/**
	 * The instance is built when getInstance first touches this holder, and class initialisation
	 * guarantees that happens once.
	 */
	private static class Instance
	{
		private static TaskActionManager instance = new TaskActionManager();
	}

	public static TaskActionManager getInstance() {
		return Instance.instance;
	}
	
	/**
	 * A null watcher is ignored and a repeated action is not added twice, so registering w with 1,
	 * 1 and then 2 leaves [1, 2].
	 */
	public void registerAction(TaskActionWatcher webActionWatcher,int action) {
		if (webActionWatcher == null)
			return;
		
		if (mapAction.get(webActionWatcher) == null) {
			List<Integer> actionList = new ArrayList<Integer>();
			actionList.add(action);
			mapAction.put(webActionWatcher, actionList);
		}else if (!mapAction.get(webActionWatcher).contains(action)){
			mapAction.get(webActionWatcher).add(action);
		} 
	}
	
	public void unregisterAction(TaskActionWatcher webActionWatcher) {
		mapAction.remove(webActionWatcher);
	}
	
	
	/**
	 * Returns null when the watcher lacks the action. That result looks the same as a watcher
	 * returning null. The argument's equals is called, so it must be non-null once any watcher is
	 * registered.
	 */
	public Object performTask(int action,TaskActionWatcher watcher) {
		Object taskResult = null;
		
		Iterator<TaskActionWatcher> iterator = mapAction.keySet().iterator();
		while(iterator.hasNext()) {
			TaskActionWatcher webActionWatcher = iterator.next();
			if (mapAction.get(webActionWatcher) != null && watcher.equals(webActionWatcher)) {
				Iterator<Integer> actionIte = mapAction.get(webActionWatcher).iterator();
				while(actionIte.hasNext()) {
					int actionForMap = actionIte.next();
					if (action == actionForMap ) {
						taskResult = webActionWatcher.performTask();
						return taskResult;
					}
				}
				// Keys are unique, so after the matching watcher has been checked no other key can
				// match.
				break;
			}
		}
		
		return taskResult;
	}
	
	public void postTaskResult(int action,TaskActionWatcher watcher,final Object taskResult) {
		
		Iterator<TaskActionWatcher> iterator = mapAction.keySet().iterator();
		while(iterator.hasNext()) {
			TaskActionWatcher webActionWatcher = iterator.next();
			if (mapAction.get(webActionWatcher) != null && watcher.equals(webActionWatcher)) {
				Iterator<Integer> actionIte = mapAction.get(webActionWatcher).iterator();
				while(actionIte.hasNext()) {
					int actionForMap = actionIte.next();
					if ( action == actionForMap ) {
						TaskResultMsg taskResultMsg = new TaskResultMsg();
						taskResultMsg.taskResult = taskResult;
						taskResultMsg.watcher = webActionWatcher;
						Message msg = mHandler.obtainMessage(POST_TASK_RESULT_WHAT,taskResultMsg);
						mHandler.sendMessage(msg);
						return;
					}
				}
				
				break;
			}
		}
		
	}
	
	/**
	 * Carries the result and its target watcher in Message.obj from postTaskResult to the handler.
	 */
	public class TaskResultMsg{
		Object taskResult;
		TaskActionWatcher watcher;
	}
}
