/*
 * Volley request that sends either a raw JSON string or form parameters and parses the reply with
 * fastjson into the given CommonResponse subclass. getBody picks the payload by the content type,
 * which is JSON unless setContentType changes it, so setContentType and setParams must be called
 * before the body is read. parseNetworkResponse decodes the reply. deliverResponse then sends
 * replies with a true status to the success listener and wraps the rest in a CommonError for the
 * error listener.
 */
package com.melteno.garsabex.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.raldavik.network.toolbox.listener.ResponseErrorListener;
import com.raldavik.network.toolbox.listener.ResponseListener;
import com.raldavik.network.toolbox.req.CustomRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class CommonRequest<T extends CommonResponse> extends CustomRequest<T> {

	private static final int DEFAULT_TIMEOUT_MS = 6000;

	private static final String PROTOCOL_CHARSET = "utf-8";

	public static final String CONTENT_TYPE_JSON =
            String.format("application/json; charset=%s", PROTOCOL_CHARSET);

	public static final String CONTENT_TYPE_X_FORM =
			String.format("application/x-www-form-urlencoded; charset=%s", PROTOCOL_CHARSET);

	private final String mBody;
	private Class<T> mClass;
    private ResponseErrorListener mErrorListener;

    private String mContentType = CONTENT_TYPE_JSON;


	public CommonRequest(Context context, int method, String url, String body, Class<T> clazz,
						 ResponseListener<T> listener,
						 ResponseErrorListener errorListener) {
		super(context, method, url, listener, errorListener);

		mClass = clazz;
		mBody = body;
        mErrorListener = errorListener;
		// Each attempt gets 6000 ms and one retry is allowed; Volley's backoff multiplier of 1.0
		// doubles the timeout for that retry to 12000 ms.
		setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 1, 1.0f));
	}

	public void setContentType(String contentType) {
		mContentType = contentType;
	}

	private Map<String, String> postData = new HashMap<String, String>();

	public void setParams(Map<String, String> data) {
		// putAll merges into the existing map, so repeated calls accumulate keys and a later value
		// replaces an earlier one for the same key.
		postData.putAll(data);
	}

    @Override
    protected Map<String, String> getParams() {
        return postData;
    }

	@Override
	public String getPostBodyContentType() {
		return getBodyContentType();
	}

	@Override
	public String getBodyContentType() {
		return mContentType;
	}

	@Override
	public byte[] getPostBody() {
		return getBody();

	}

	@Override
	public byte[] getBody() {
		byte[] data = null;
		try {
			// Exact string match: a content type set to any other string, even one differing only
			// in case, yields a null body.
			if (CONTENT_TYPE_JSON.equals(mContentType)) {
				data = mBody == null ? null : mBody.getBytes(PROTOCOL_CHARSET);
			} else {
				if (CONTENT_TYPE_X_FORM.equals(mContentType)) {
					// Form content is left to the superclass body, with getParams supplying the
					// map filled by setParams.
					data = super.getBody();
				}
			}
		} catch (UnsupportedEncodingException uee) {
			// On an encoding or auth failure the error is only logged and null is returned, as for
			// an unknown content type.
			VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
					mBody, PROTOCOL_CHARSET);
		} catch (AuthFailureError authFailureError) {
			authFailureError.printStackTrace();
		}
		return data;
	}

	@Override
	public Response<T> parseNetworkResponse(NetworkResponse response) {
		Response result;
		try {
			// The charset comes from the Content-Type header; Volley's parseCharset falls back to
			// ISO-8859-1 when none is given.
			String data = new String(response.data, HttpHeaderParser.parseCharset(response
					.headers));
			CommonResponse bean = JSON.parseObject(data, mClass);
			// A null parse result becomes a ParseError rather than a success carrying null.
			result = bean != null ? Response.success(bean, HttpHeaderParser.parseCacheHeaders(response)) : Response.error(new ParseError(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (Exception e) {
			// Any other exception, such as malformed JSON, is also reported as a ParseError.
			result = Response.error(new ParseError(e));
		}
		return result;
	}

	@Override
	protected void deliverResponse(T response) {
		// A null parsed response is already reported as a ParseError by parseNetworkResponse.
		if (response != null) {
			// A reply with a false status, for example one carrying code 9, reaches the error
			// listener as a CommonError; without an error listener it is dropped.
			if (response.isStatus()) {
				mListener.onResponse(response);
			} else {
				if (mErrorListener != null) {
					CommonError error = new CommonError(response);
					mErrorListener.onErrorResponse(error);
				}
			}
		}
	}
}
