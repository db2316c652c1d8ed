/*
 * Sends Runnables either to one shared background HandlerThread or to the main looper. The worker
 * thread is started in the static block before its Handler is built, because static fields
 * initialize in the order they appear and the Looper only exists once the thread runs.
 */
package com.raldavik.config.concurrent;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class Workshop {
	private static Workshop instance;
	private static final HandlerThread sWorkerThread = new HandlerThread("config-loader");
	static {
		sWorkerThread.start();
	}
	private static final Handler sWorker = new Handler(sWorkerThread.getLooper());

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Post task to WorkerThread
	 */
	public void postWorkerTask(Runnable runnable) {
		if (runnable == null) {
			return;
		}

		// if the worker thread, run directly
		if (sWorkerThread.getThreadId() == android.os.Process.myTid()) {
			runnable.run();
		} else {
			sWorker.post(runnable);
		}
	}

	public void postMainThread(Runnable runnable) {
		if (runnable == null) {
			return;
		}

		mainHandler.post(runnable);
	}

	public void postWorkerTaskDelay(Runnable runnable, long delay) {
		if (runnable == null) {
			return;
		}

		// Delayed tasks always go through the queue, even when posted from the worker thread.
		sWorker.postDelayed(runnable, delay);
	}

	private Workshop() {
	}

	/**
	 * Workshop holds no state of its own, so all instances share the same static handlers.
	 */
	public static Workshop instance() {
		if (instance == null) {
			instance = new Workshop();
		}
		return instance;
	}
}
