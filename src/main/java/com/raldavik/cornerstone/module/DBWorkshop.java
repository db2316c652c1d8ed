/*
 * Gives database work its own background thread, with a handle for posting results back to the
 * main thread. One HandlerThread starts at class load and a single Handler feeds it, so tasks run
 * one by one in order, and null tasks are ignored.
 */
package com.raldavik.cornerstone.module;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 数据库工作线程：用来异步执行数据库操作
 */
public class DBWorkshop {

    private static DBWorkshop instance;

    private DBWorkshop(){
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public static DBWorkshop instance() {
        if (instance == null) {
            instance = new DBWorkshop();
        }
        return instance;
    }

    private final static HandlerThread sWorkerThread = new HandlerThread(
            "config-loader");

    static {
        // Placed before the Handler fields so the thread is already running when its looper is
        // read during static initialization.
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
            // Unlike postWorkerTask, this queues the task even when already on the worker thread.
            sWorker.postDelayed(runnable,delay);
        }
    }
}
