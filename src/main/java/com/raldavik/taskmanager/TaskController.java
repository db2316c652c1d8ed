/*
 * Singleton front end that routes Tasks to two lazily created TaskQueues, each started on first
 * use: a normal queue and one for tasks flagged as immediate. Every add labels the task with the
 * caller's tag, or with this class's simple name when the tag is empty. addToTaskQueueByTrigger
 * holds tasks in a waiting list until setTriggerWaitingTask(true) moves them into the normal
 * queue. cancelPendingTasks flags matching tasks in both queues.
 */
package com.raldavik.taskmanager;

import android.text.TextUtils;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.List;

public class TaskController {
    public static final String TAG = TaskController.class.getSimpleName();

    private static TaskController mInstance;
    /**
     * 任务队列
     */
    private TaskQueue mTaskQueue;
    /**
     * 立马执行队列
     */
    private TaskQueue mImmediatelyTaskQueue;

    public static synchronized TaskController getInstance() {
        if (mInstance == null) {
            mInstance = new TaskController();
        }
        return mInstance;
    }

    private TaskController() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }
    
    /**
     * 等待加入队列的任务
     */
    private List<Task> waitingTaskList = new ArrayList<Task>();
    
    /**
     * 是否触发了启动等待任务
     */
    private boolean isTriggerWaitingTask;
    
    /**
     * 是否触发等待任务
     * 
     * @param triggerWaitingTask
     */
    public void setTriggerWaitingTask(boolean triggerWaitingTask){
        // Passing true moves every waiting task into the normal queue in insertion order; passing
        // false discards them, so tasks held back by trigger are lost.
        this.isTriggerWaitingTask=triggerWaitingTask;
        
        if(this.isTriggerWaitingTask && waitingTaskList.size() > 0){
            for(int i=0;i<waitingTaskList.size();i++){
                addToTaskQueue(waitingTaskList.get(i));
            }
            waitingTaskList.clear();
        }else{
            //如果不带触发任务队列,则清除等待队列
            waitingTaskList.clear();
        }
    }

    /**
     * 辅助任务队列
     * 
     * @return 任务队列
     */
    private TaskQueue getTaskQueue() {
        // The first call creates the queue and starts its dispatcher; the immediate queue follows
        // the same pattern.
        if (mTaskQueue == null) {
            mTaskQueue = new TaskQueue();
            mTaskQueue.start();
        }
        return mTaskQueue;
    }

    public void addToTaskQueue(Task task, String tag) {
        addToTaskQueue(task,tag,false);
    }

    public void addToTaskQueue(Task task) {
        addToTaskQueue(task,false);
    }
    
    private TaskQueue getImmediatelyTaskQueue() {
        if(mImmediatelyTaskQueue == null) {
            mImmediatelyTaskQueue = new TaskQueue();
            mImmediatelyTaskQueue.start();
        }
        return mImmediatelyTaskQueue;
    }

    public void addToTaskQueue(Task task, String tag,boolean isImmediatelyTask) {
        // cancelPendingTasks matches tags by reference, so passing TAG cancels every task that was
        // added without a tag.
        task.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        //根据标识添加到立即执行队列
        if(isImmediatelyTask) {
            getImmediatelyTaskQueue().add(task);
        }else {
            getTaskQueue().add(task);
        }
    }

    public void addToTaskQueue(Task task,boolean isImmediatelyTask) {
        addToTaskQueue(task,null,isImmediatelyTask);
    }

    public void addToTaskQueueByTrigger(Task task,String tag) {
        task.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        // Once the trigger is on, tasks go straight to the normal queue; this path never uses the
        // immediate queue.
        if(isTriggerWaitingTask){
            getTaskQueue().add(task);
        }else{
            waitingTaskList.add(task); 
        }
    }

    public void addToTaskQueueByTrigger(Task task) {
        addToTaskQueueByTrigger(task,null);
    }

    /**
     * 取消TAG任务
     * 
     * @param tag
     */
    public void cancelPendingTasks(Object tag) {
        // Queues not yet created hold no tasks and are skipped; a null tag makes
        // TaskQueue.cancelAll throw IllegalArgumentException.
        if (mTaskQueue != null) {
            mTaskQueue.cancelAll(tag);
        }
        if (mImmediatelyTaskQueue != null) {
            mImmediatelyTaskQueue.cancelAll(tag);
        }
    }
}
