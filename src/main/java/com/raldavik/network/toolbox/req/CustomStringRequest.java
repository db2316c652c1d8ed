/*
 * Turns a raw Volley response into a String: the charset comes from the headers, with utf-8 as the
 * default, and the cache entry comes from Volley's own header parsing.
 */
package com.raldavik.network.toolbox.req;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.raldavik.network.toolbox.RaldavikHttpHeaderParser;
import com.raldavik.network.toolbox.listener.ResponseErrorListener;
import com.raldavik.network.toolbox.listener.ResponseListener;

import java.io.UnsupportedEncodingException;

/**
 * Delivers the body as text, decoded with the charset the response names (utf-8 when none).
 */
public class CustomStringRequest extends CustomRequest<String> {

	public CustomStringRequest(Context ctx, int method, String url,
			ResponseListener<String> listener, ResponseErrorListener errorListener) {
		super(ctx, method, url, listener, errorListener);
	}

	@Override
	public Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, RaldavikHttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// A charset name the platform does not know falls back to the platform default charset
			// rather than failing the request.
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
