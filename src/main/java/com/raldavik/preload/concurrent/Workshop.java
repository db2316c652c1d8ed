/*
 * Runs tasks either on one background HandlerThread named config-loader, started when the class
 * loads, or on the main thread through a Handler bound to the main Looper. instance() returns the
 * single Workshop used to reach both.
 */
package com.raldavik.preload.concurrent;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import io.github.galvodex.droidfix.AntilazyLoad;

public class Workshop {
	//主线程创建handler 其他线程创建的只能在该线程执行，不能再主线程执行，所以构造一个HandlerThread
	private static final HandlerThread sWorkerThread;
	private static final Handler sWorker;
	private static final Handler mainHandler;

	static {
		sWorkerThread = new HandlerThread("config-loader");
		sWorkerThread.start();
		sWorker = new Handler(sWorkerThread.getLooper());
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public void postWorkerTask(Runnable r) {
		if (r != null) {
			// A task posted from the worker thread itself runs at once instead of waiting behind
			// queued tasks.
			if (sWorkerThread.getThreadId() == android.os.Process.myTid())
				r.run();
			else
				sWorker.post(r);
		}
	}

	public void postMainThread(Runnable r) {
		if (r != null) {
			mainHandler.post(r);
		}
	}

	public void postWorkerTaskDelay(Runnable runnable, long delayMillis) {
		if (runnable != null) {
			// A delayed task is always queued, even when the caller is already on the worker
			// thread.
			sWorker.postDelayed(runnable, delayMillis);
		}
	}

	private static Workshop instance = null;
	private Workshop() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}
	
	public static Workshop instance() {
		// Created on the first call and reused after that.
		if (instance == null) {
			instance = new Workshop();
		}

		return instance;
	}
}
