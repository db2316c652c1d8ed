/*
 * Turns an HTTP reply into a StringResponseInfo holding the body as text, the response headers and
 * the extras from getExtrasInfo, which then reaches the NetworkResponseListener set up in
 * RaldavikRequest. GET is used when no method is given. RaldavikBodyStringRequest and
 * RaldavikContentTypeStringRequest build on this class and reuse its parsing unchanged.
 */
package com.raldavik.network.req;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.raldavik.network.modle.StringResponseInfo;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.toolbox.RaldavikHttpHeaderParser;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.UnsupportedEncodingException;

public class RaldavikStringRequest<T> extends RaldavikRequest<StringResponseInfo> {
    
    public RaldavikStringRequest(Context ctx,String url, NetworkResponseListener<StringResponseInfo> listener) {
        super(ctx,Method.GET, url, listener);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public RaldavikStringRequest(Context ctx,int method, String url, NetworkResponseListener<StringResponseInfo> listener) {
        super(ctx,method, url, listener);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }


    @Override
    public Response<StringResponseInfo> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        StringResponseInfo responseObj;
        try {
            // The charset comes from the response headers through RaldavikHttpHeaderParser. If Java
            // does not support it, the response is still delivered as a success, but with no data
            // set.
            parsed = RaldavikHttpHeaderParser.parseCharset(response.headers);
            // The charset name from the headers goes straight to the String constructor; for
            // example, a UTF-8 charset decodes the bytes as UTF-8.
            parsed = new String(response.data, parsed);
            responseObj = new StringResponseInfo();
            responseObj.setData(parsed);
        } catch (UnsupportedEncodingException e) {
            responseObj = new StringResponseInfo();
        }
        responseObj.setExtrasInfo(getExtrasInfo(response));
        responseObj.setResponseHeaders(response.headers);
        // The result is a success even when decoding failed. Cache metadata still comes from
        // Volley's HttpHeaderParser, although RaldavikRequest turns caching off by default.
        return Response.success(responseObj, HttpHeaderParser.parseCacheHeaders(response));

    }
}
