/*
 * Samples the device's total received bytes every five seconds on a main-thread Handler and logs
 * the rate as bytes per second. onStart posts the runnable once, guarded by mStarted. The runnable
 * reschedules itself and then sends a message whose handler prints the rate. onDestroy removes the
 * pending runnable. total_data carries the previous sample between runs.
 */
package com.raldavik.customnetwork.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.raldavik.network.util.TrafficUtil;

public class NetworkService extends Service {
	private Handler mHandler;
	/**
	 * The baseline is read when the service object is constructed, so the first rate covers bytes
	 * received since then.
	 */
	private long total_data = TrafficUtil.getTotalReceivedBytes();
	private final int count = 5;
	private boolean mStarted = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					Log.e("speed", msg.arg1+"");
					// A value of 2048 prints "2kb/s", while exactly 1024 takes the else branch and
					// prints "1024b/s".
					if(msg.arg1 > 1024){
						System.out.println(msg.arg1/1024+"kb/s");
					}else{
						System.out.println(msg.arg1+"b/s");
					}
					
				}
			}
		};
	}

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Rescheduling before sampling keeps the next run five seconds after this one starts.
			mHandler.postDelayed(mRunnable, 1000 * count);
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			msg.arg1 = getNetSpeed();
			mHandler.sendMessage(msg);
		}
	};

	private int getNetSpeed() {
		long now = TrafficUtil.getTotalReceivedBytes();
		long traffic_data = now - total_data;
		total_data = now;
		// The cast applies to traffic_data before the division, and 5 matches the five-second
		// interval in count: 10240 bytes since the last sample gives 2048 bytes per second.
		return (int) traffic_data / 5;
	}

	public void onStart(Intent intent, int startId) {
		if (!mStarted) {
			mStarted = true;
			mHandler.postDelayed(mRunnable, 0);
		}
	};

	public void onDestroy() {
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	};
}
