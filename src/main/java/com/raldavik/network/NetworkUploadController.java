/*
 * Gives uploads their own singleton request queue, built lazily on the first add with a
 * FileUploadStack. Callers add requests with or without a tag and can cancel them by tag.
 */
package com.raldavik.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.raldavik.network.toolbox.FileUploadStack;
import com.raldavik.network.toolbox.RaldavikRequestQueue;
import com.raldavik.network.toolbox.RaldavikVolley;

public class NetworkUploadController {
	private static final String DEFAULT_UNIQUE_NAME = "raldavik_static_cache";
	private static NetworkUploadController mInstance;

	private RaldavikRequestQueue mRequestQueue;

	public static synchronized NetworkUploadController getInstance() {

		if (mInstance == null)
			mInstance = new NetworkUploadController();
		return mInstance;
	}

	private RaldavikRequestQueue getRequestQueue(Context ctx) {

		if (mRequestQueue == null) {
			// If the package lookup throws, the queue stays null and the request being added is
			// dropped; the next add tries again.
			try {
				String packageName = ctx.getPackageName();
				PackageInfo info = ctx.getPackageManager().getPackageInfo(
						packageName, 0);
				String userAgent = packageName + "/" + info.versionCode;
				mRequestQueue = RaldavikVolley.newRequestQueue(ctx,
						new FileUploadStack());
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Context ctx, Request<T> req,
			String tag) {
		req.setTag(tag);
		getRequestQueue(ctx);
		if (mRequestQueue != null)
			mRequestQueue.add(req);
	}

	/**
	 * This overload leaves the request's existing tag unchanged.
	 */
	public <T> void addToRequestQueue(Context ctx, Request<T> req) {
		getRequestQueue(ctx);
		if (mRequestQueue != null)
			mRequestQueue.add(req);
	}

	public void cancelPendingRequests(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}
}
