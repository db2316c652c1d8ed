/*
 * Base type for jobs held by TaskQueue; performTask and postTaskResult do nothing here and are
 * meant to be overridden. TaskQueue.add attaches the queue and a sequence number before insertion,
 * and compareTo then orders tasks by priority, then by sequence. cancel only sets a flag read
 * through isCanceled, and finish reports back to the owning queue.
 */
package com.raldavik.taskmanager;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 队列任务基类
 *
 * @param <P> 子类携带的任务参数类型，队列本身不使用
 */
public class Task<P> implements TaskListener, Comparable<Task> {

    /**
     * 队列
     */
    private TaskQueue mTaskQueue;
    /**
     * 任务标识
     */
    private Object mTag;
    /**
     * 取消任务
     */
    private boolean mCanceled = false;

    /**
     * 序列
     */
    private Integer mSequence;
    
    /**
     * Defaults to 0; set it before the task is added, since a priority queue places an entry only
     * when it is inserted.
     */
    private int priority = 0;
    
    @Override
    public Object performTask() {
        return null;
    }

    @Override
    public void postTaskResult(Object result) {
        
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public Task setTag(Object tag) {
        mTag = tag;
        return this;

    }

    public Object getTag() {
        return mTag;
    }

    /**
     * 设置队列
     * 
     * @param mRequestQueue
     */
    public Task setTaskQueue(TaskQueue mRequestQueue) {
        this.mTaskQueue = mRequestQueue;
        return this;
    }

    /**
     * 序列号
     * 
     * @param sequence
     */
    public final Task setSequence(int sequence) {
        mSequence = sequence;
        return this;
    }

    /**
     * 返回序列号
     * 
     * @return 序列号
     */
    public final int getSequence() {
        // The sequence is assigned only in TaskQueue.add, so calling this on a task never queued
        // throws.
        if (mSequence == null) {
            throw new IllegalStateException("getSequence called before setSequence");
        }
        return mSequence;
    }

    /**
     * 完成事件通知队列
     * 
     * @param tag
     */
    void finish(final String tag) {
        // A task never added to a queue has no queue, so finishing it notifies nobody.
        if (mTaskQueue != null) {
            mTaskQueue.finish(this);
        }

    }

    @Override
    public int compareTo(Task other) {
        // Both tasks must have passed through TaskQueue.add, since mSequence is unboxed directly.
        // E.g. priorities 5 and 2 give 2 - 5 = -3, so the priority-5 task comes first; equal
        // priorities with sequences 3 and 7 give -4, so the earlier-added task comes first.
        int left = this.getPriority();
        int right = other.getPriority();

        // 优先级相同，按先来先执行执行
        // 优先级不同,优先级别高则先执行
        return left == right
                ? this.mSequence.intValue() - other.mSequence.intValue()
                : right - left;

    }
    
    public int getPriority() {
        return priority;
    }

    /**
     * 设置优先级,优先级越大,先执行
     * @param priority
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }
    
    public Task() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }
}
