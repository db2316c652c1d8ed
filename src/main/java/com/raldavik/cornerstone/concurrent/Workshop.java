/*
 * Runs small tasks on one shared background thread, or posts them to the main thread. The thread
 * starts when the class loads, and every worker task goes through one Handler on its looper, so
 * queued tasks run one at a time in post order.
 */
package com.raldavik.cornerstone.concurrent;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 工作线程,放一些非网络的轻量级小任务
 *
 * 注意：任务在界面销毁时，如果还在执行没法取消
 * 所以不能做大的耗时操作
 */
public class Workshop {

    private static Workshop instance;

    private Workshop(){
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public static Workshop instance() {
        if (instance == null) {
            instance = new Workshop();
        }
        return instance;
    }

    private final static HandlerThread sWorkerThread = new HandlerThread(
            "config-loader");

    static {
        // Must stay before the Handler fields: static initializers run in source order, and the
        // thread has to be started before its looper can back a Handler.
        sWorkerThread.start();
    }

    private static final Handler sWorker = new Handler(
            sWorkerThread.getLooper());

    private static final Handler mainHandler = new Handler(
            Looper.getMainLooper());

    public void postWorkerTask(Runnable runnable) {
        if(runnable != null){
            // 已在工作线程中则直接执行
            if (sWorkerThread.getThreadId() == android.os.Process.myTid()) {
                // Running inline skips the queue, so this task starts ahead of any tasks still
                // waiting there.
                runnable.run();
            } else {
                sWorker.post(runnable);
            }
        }
    }

    public void postMainThread(Runnable runnable) {
        if(runnable != null){
            mainHandler.post(runnable);
        }
    }

    /**
     * 延时执行
     * @param runnable 任务
     * @param delay 延时毫秒数
     */
    public void postWorkerTaskDelay(Runnable runnable,long delay) {
        if(runnable != null){
            // Always queued, even when called from the worker thread itself.
            sWorker.postDelayed(runnable,delay);
        }
    }
}
