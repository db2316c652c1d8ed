/*
 * Downloads raw bytes with response headers and caches them only as the server's headers dictate.
 * Unlike CacheResRequest it applies no validity override and never sets the not-modified flag.
 */
package com.raldavik.network.toolbox.req;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.raldavik.network.data.ByteArrayHeaderInfo;
import com.raldavik.network.toolbox.listener.ResponseErrorListener;
import com.raldavik.network.toolbox.listener.ResponseListener;

import java.util.Map;

public class NoCacheResRequset extends CustomRequest<ByteArrayHeaderInfo> {
	
	
	private Map<String, String> responseHeaders;
	

	public NoCacheResRequset(Context ctx, int method, String url,
			ResponseListener<ByteArrayHeaderInfo> listener,
			ResponseErrorListener errorListener) {
		super(ctx, method, url, listener, errorListener);
	}

	@Override
	public Response<ByteArrayHeaderInfo> parseNetworkResponse(
			NetworkResponse response) {
		// The parsed entry is returned unchanged, so the server's cache headers alone decide
		// expiry.
		Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
		
		responseHeaders = response.headers;
		ByteArrayHeaderInfo parsed = new ByteArrayHeaderInfo();
		parsed.setData(response.data);
		parsed.setResponseHeaders(responseHeaders);
		return Response.success(parsed, entry);
	}
}
