/*
 * A single thread drains the queue: each task's performTask runs here, and its result goes to
 * postTaskResult through a Handler on the main looper, followed by finish. Cancellation is checked
 * twice, once before running and again on the main thread before delivery. quit sets a volatile
 * flag and interrupts the thread so that a blocked take returns.
 */
package com.raldavik.taskmanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.BlockingQueue;

/**
 * 任务调度线程：从队列中按优先级取任务，在本线程执行 performTask，再到主线程执行 postTaskResult。
 * 已取消的任务不再执行，只通知队列完成。
 */
public class TaskDispatcher extends Thread {

    private static final String TAG = "TaskDispatcher";

    private final BlockingQueue<Task> mQueue;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean mQuit = false;

    public TaskDispatcher(BlockingQueue<Task> queue) {
        super(TAG);
        mQueue = queue;
    }

    /**
     * 停止调度，正在执行的任务会执行完
     */
    public void quit() {
        mQuit = true;
        interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            final Task task;
            try {
                task = mQueue.take();
            } catch (InterruptedException e) {
                if (mQuit) {
                    return;
                }
                // An interrupt without quit only retries take.
                continue;
            }

            if (task.isCanceled()) {
                task.finish("task-discard-cancelled");
                continue;
            }

            Object result = null;
            try {
                result = task.performTask();
            } catch (Exception e) {
                Log.e(TAG, "performTask error: " + task.getClass().getName(), e);
            }

            final Object taskResult = result;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Catches cancellation that happened while performTask ran or while this
                    // Runnable waited in the main queue.
                    if (task.isCanceled()) {
                        task.finish("task-discard-cancelled");
                        return;
                    }
                    try {
                        task.postTaskResult(taskResult);
                    } finally {
                        task.finish("task-done");
                    }
                }
            });
        }
    }
}
