/*
 * Holds one lazily created request queue behind a process-wide singleton. The first request added
 * builds the queue from the application context, and tags let callers cancel groups of requests.
 * The cache accessors cast the queue's cache to WCache, and stop discards the queue so the next
 * request builds a fresh one.
 */
package com.raldavik.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.raldavik.network.toolbox.RaldavikRequestQueue;
import com.raldavik.network.toolbox.RaldavikVolley;

public class NetworkController {

	public static final String TAG = NetworkController.class.getSimpleName();

	private static NetworkController mInstance;

	private RaldavikRequestQueue mRequestQueue;

	public static synchronized NetworkController getInstance() {

		if (mInstance == null)
			mInstance = new NetworkController();
		return mInstance;
	}

	private RaldavikRequestQueue getRequestQueue(Context ctx) {

		if (mRequestQueue == null) {
			mRequestQueue = RaldavikVolley.newRequestQueue(ctx.getApplicationContext());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Context ctx, Request<T> req, String tag) {
		// An empty or null tag falls back to TAG, which is also the tag the two-argument overload
		// always sets.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		// With a null context the request is silently not queued.
		if (ctx != null)
			getRequestQueue(ctx).add(req);
	}

	public <T> void addToRequestQueue(Context ctx, Request<T> req) {
		req.setTag(TAG);
		if (ctx != null)
			getRequestQueue(ctx).add(req);
	}

	public void cancelPendingRequests(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	/**
	 * The disk cache of the request queue, which is created if need be.
	 */
	public WCache getCache(Context ctx) {
		// Unlike flush and close, this builds the queue when none exists, so getCacheDir and clear
		// do too.
		return (WCache) getRequestQueue(ctx).getCache();
	}

	public String getCacheDir(Context ctx) {
		return getCache(ctx).getCacheDir();
	}

	public void clear(Context ctx) {
		getCache(ctx).clear();
	}

	public void flush() {
		if (mRequestQueue != null) {
			((WCache) mRequestQueue.getCache()).flush();
		}
	}

	public void close() {
		if (mRequestQueue != null) {
			((WCache) mRequestQueue.getCache()).close();
		}
	}

	public void stop(Context ctx){
		if(ctx != null && mRequestQueue != null){
			// The queue already exists here, so this call returns it rather than building a new
			// one.
			getRequestQueue(ctx.getApplicationContext()).stop();

			//回收mRequestQueue，否则会出现stop之后无法再请求网络的情况
			mRequestQueue = null;
		}
	}
}
