/*
 * Base Volley request that wraps the caller's success and error listeners, adds per-request
 * priority, overridable URL, headers and post data. Failures are logged as a "reqFail" statistic
 * with the URL, network time and status code, stamped with a ServerTimeUtil estimate of server
 * time. Subclasses must override parseNetworkResponse, since this one returns null.
 */
package com.raldavik.network.toolbox.req;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.company.sdk.util.GsonUtil;
import com.google.gson.Gson;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.customnetwork.ServerTimeUtil;
import com.raldavik.network.NetworkGlobals;
import com.raldavik.network.NetworkInsideGlobals;
import com.raldavik.network.toolbox.listener.ResponseErrorListener;
import com.raldavik.network.toolbox.listener.ResponseListener;
import com.raldavik.statistics.Statistics;
import com.raldavik.statistics.model.ReqFailLogInfo;

import java.util.Collections;
import java.util.Map;

/**
 * Every response or error increments NetworkInsideGlobals' response count and reruns the free check,
 * which drives WaitingRequestController.
 */
public class CustomRequest<T> extends Request<T> {

	/**
	 * Wraps the caller's listener so counting and the free check run before it; deliverResponse
	 * goes through this wrapper.
	 */
	protected final Response.Listener<T> mListener;

	/**
	 * Read by Volley's ordering, so setPriority must be called before the request is queued.
	 */
	private Priority priority = Priority.NORMAL;
	private String mUrl;
	private Map<String, String> headers;
	private Map<String, String> postData;

	private Context ctx;

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public void setPostData(Map<String, String> postData) {
		this.postData = postData;
	}

	/**
	 * The status code becomes the error code, or "-1" when no HTTP response arrived; counting and
	 * the free check run before the caller's error listener.
	 */
	public CustomRequest(final Context ctx, int method, final String url,
			final ResponseListener<T> listener,
			final ResponseErrorListener errorListener) {
		super(method, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					if (error.networkResponse != null) {
						addReqFailStatistics(ctx, url,
								error.getNetworkTimeMs(),
								error.networkResponse.statusCode + "");
					} else {
						addReqFailStatistics(
								ctx,
								url,
								error.getNetworkTimeMs(),
								"-1");
					}
				}
				NetworkInsideGlobals.responseNumInc();
				NetworkInsideGlobals.networkFreeJudge();
				if (errorListener != null) {
					errorListener.onErrorResponse(error);
				}
			}

			// Statistics failures are swallowed so they never block error delivery; a null context
			// skips logging.
			private void addReqFailStatistics(Context ctx, String url,
					long delay, String errcode) {
				if (ctx != null) {
					try {
						ReqFailLogInfo reqFail = new ReqFailLogInfo();
						reqFail.setDelay(delay + "");
						reqFail.setErrCode(errcode);
						reqFail.setpTag(url);
						Gson gson = GsonUtil.getGsonInstance();
						Statistics
								.getInstance(ctx)
								.insertLog(
										"",
										"reqFail",
										gson.toJson(reqFail),
										Statistics.Priority.HIGH,
										ServerTimeUtil
												.getCurServerTimeFromLocal(ctx));
					} catch (Exception e) {

					}
				}
			}

		});
		mListener = new Response.Listener<T>() {
			@Override
			public void onResponse(T response) {
				NetworkInsideGlobals.responseNumInc();
				NetworkInsideGlobals.networkFreeJudge();
				if (listener != null) {
					listener.onResponse(response);
				}
			}
		};
		this.ctx = ctx;
		// getUrl returns this field, so setUrl changes both the request URL and the cache key.
		this.mUrl = url;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	@Override
	public Priority getPriority() {
		// A null from setPriority(null) falls back to NORMAL.
		if (this.priority == null) {
			this.priority = Priority.NORMAL;
		}
		return this.priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	@Override
	public Response<T> parseNetworkResponse(
			NetworkResponse response) {
		return null;
	}

	@Override
	public String getCacheKey() {
		// Recomputed from the current URL on each call.
		return NetworkGlobals.getCacheKey(this.getUrl());
	}

	@Override
	protected void deliverResponse(T response) {
		if(mListener != null){
			mListener.onResponse(response);
		}
	}
	
	

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers;
		SLog.e("req_url", "" + this.getUrl());
		// Explicit headers win, then NetworkInsideGlobals' headers for this URL, then Volley's default.
		// The global map is stored on first use, so later global changes are not seen.
		if (this.headers != null || NetworkInsideGlobals.getHeaders(this.getUrl()) != null) {
			if (this.headers == null) {
				this.headers = NetworkInsideGlobals.getHeaders(this.getUrl());
			}
			// Covers NetworkInsideGlobals returning null on this second call.
			if (this.headers == null) {
				this.headers = Collections.emptyMap();
			}
			headers = this.headers;
		} else {
			headers = super.getHeaders();
		}
		return headers;
	}

	@Override
	protected Map<String, String> getParams() {
		// postData takes precedence; when it is null the result is Volley's default, or null if
		// that throws.
		if (postData == null) {
			try {
				return super.getParams();
			} catch (AuthFailureError e) {
				e.printStackTrace();
			}
		}
		return postData;
	}
}
