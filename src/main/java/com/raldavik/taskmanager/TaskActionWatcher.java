package com.raldavik.taskmanager;

/**
 * Implemented by objects registered with TaskActionManager for one or more action ids.
 */
public interface TaskActionWatcher {

	/**
	 * 指定执行动作
	 * @return 任务结果返回结果集
	 */
	Object performTask();

	/**
	 * 动作结果返回，完成动作通知
	 */
	void postTaskResult(Object taskResult);
}
