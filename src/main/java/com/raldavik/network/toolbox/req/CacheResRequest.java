/*
 * Downloads raw bytes with response headers and, when a valid period is set, forces the cache
 * lifetime. WaitingRequestController builds these for preloads with empty listeners.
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

public class CacheResRequest extends CustomRequest<ByteArrayHeaderInfo> {
	
	
	private Map<String, String> responseHeaders ;
	private long validPeriod;
	
	
	public void setValidPeriod(long validPeriod) {
		this.validPeriod = validPeriod;
	}

	public CacheResRequest(Context ctx, int method, String url,
			ResponseListener<ByteArrayHeaderInfo> listener,
			ResponseErrorListener errorListener) {
		super(ctx, method, url, listener, errorListener);

	}

	@Override
	public Response<ByteArrayHeaderInfo> parseNetworkResponse(
			NetworkResponse response) {
		Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
		
		responseHeaders = response.headers;
		// A positive validPeriod overrides both soft and hard expiry from the server headers:
		// parsed at time T with 60000, the entry expires at T+60000. A null entry, which Volley
		// returns for no-cache or no-store headers, is left uncached.
		if(entry!=null && validPeriod>0){
			entry.softTtl = System.currentTimeMillis()+validPeriod;
			entry.ttl = entry.softTtl;
		}
		ByteArrayHeaderInfo parsed = new ByteArrayHeaderInfo();
		parsed.setNotModified(response.notModified);
		parsed.setData(response.data);
		parsed.setResponseHeaders(responseHeaders);
		return Response.success(parsed, entry);
	}
}
