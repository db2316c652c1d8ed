/*
 * Runs Runnables on one background thread shared by the whole process: a static HandlerThread
 * starts when the class loads, and a Handler bound to its Looper queues work to it. Callers take
 * the lazily created singleton and call postWorkerTask, which ignores null tasks.
 */
package com.raldavik.statistics.concurrent;

import android.os.Handler;
import android.os.HandlerThread;

import io.github.galvodex.droidfix.AntilazyLoad;

public class Workshop {

    private static final HandlerThread sWorkerThread = new HandlerThread(
            "config-loader");
    private static final Handler sWorker;

    private static Workshop instance;

    static {
        sWorkerThread.start();
        sWorker = new Handler(sWorkerThread.getLooper());
    }

    private Workshop() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public static synchronized Workshop instance() {
        if (null == instance) {
            instance = new Workshop();
        }
        return instance;
    }

    /**
     * 分配任务到工作线程，若已在工作线程中则直接执行
     * 
     * @param task 要执行的任务，为null时忽略
     */
    public void postWorkerTask(Runnable task) {
        if (task != null) {
            // A task posted from the worker thread itself runs at once, ahead of anything already
            // queued, instead of being queued behind it.
            if (sWorkerThread.getThreadId() == android.os.Process.myTid()) {
                task.run();
            } else {
                sWorker.post(task);
            }
        }
    }
}
