package com.raldavik.taskmanager;

/**
 * 任务回调：performTask 在任务线程执行，返回值交给 postTaskResult 在主线程处理
 */
public interface TaskListener {

    /**
     * 在任务调度线程中执行
     *
     * @return 交给 postTaskResult 的结果
     */
    Object performTask();

    /**
     * 在主线程中执行
     *
     * @param result performTask 的返回值
     */
    void postTaskResult(Object result);
}
