/*
 * Fetches a resource as raw bytes. parseNetworkResponse wraps the body, URL, not-modified flag,
 * headers and the extras from getExtrasInfo in a ByteArrayResponseInfo, then returns it as a
 * success with cache metadata from Volley's header parser. No decoding is done, so any content
 * type passes through unchanged.
 */
package com.raldavik.network.req;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.raldavik.network.modle.ByteArrayResponseInfo;
import com.raldavik.network.response.NetworkResponseListener;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.Map;

public class RaldavikResRequest<T> extends RaldavikRequest {
    private Map<String, String> responseHeaders;

    public RaldavikResRequest(Context ctx, String url, NetworkResponseListener<ByteArrayResponseInfo> listener) {
        super(ctx, Method.GET, url, listener);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public RaldavikResRequest(Context ctx, int method, String url, NetworkResponseListener listener) {
        super(ctx, method, url, listener);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    public Response<ByteArrayResponseInfo> parseNetworkResponse(NetworkResponse response) {
        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
        // The headers are also kept in the responseHeaders field, which each parse overwrites.
        responseHeaders = response.headers;
        ByteArrayResponseInfo responseObj = new ByteArrayResponseInfo();
        responseObj.setUrl(getUrl());
        // Copying the notModified flag lets a listener tell a not-modified reply apart from a
        // fresh one.
        responseObj.setNotModified(response.notModified);
        responseObj.setData(response.data);
        responseObj.setResponseHeaders(responseHeaders);
        responseObj.setExtrasInfo(getExtrasInfo(response));
        return Response.success(responseObj, cacheEntry);
    }
}
