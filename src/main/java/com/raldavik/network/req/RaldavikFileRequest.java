/*
 * Sends a file as a POST with an octet-stream content type and turns the text reply into a
 * StringResponseInfo. Its parsing is the same as RaldavikStringRequest's, but this class extends
 * RaldavikRequest directly because it needs the constructor that stores the file.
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

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * A POST request that carries a file. The file is kept by RaldavikRequest and read back through
 * getFile().
 */
public class RaldavikFileRequest <T> extends RaldavikRequest {
    public RaldavikFileRequest(Context ctx,String url, NetworkResponseListener<StringResponseInfo> listener, File f) {
        super(ctx,Method.POST, url, listener,f);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }
    @Override
    public String getBodyContentType() {
        return "application/octet-stream; charset=" + getParamsEncoding();
    }

    @Override
    public Response<StringResponseInfo> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        StringResponseInfo responseObj;
        try {
            // The charset named in the response headers decodes the body. If Java does not support
            // that charset, an empty StringResponseInfo is still returned as a success with
            // status, timing, MD5 result and headers.
            parsed = RaldavikHttpHeaderParser.parseCharset(response.headers);
            parsed = new String(response.data, parsed);
            responseObj = new StringResponseInfo();
            responseObj.setData(parsed);
        } catch (UnsupportedEncodingException e) {
            responseObj = new StringResponseInfo();
        }
        responseObj.setExtrasInfo(getExtrasInfo(response));
        responseObj.setResponseHeaders(response.headers);
        // Cache metadata comes from Volley's own header parser even though RaldavikRequest turns
        // caching off by default.
        return Response.success(responseObj, HttpHeaderParser.parseCacheHeaders(response));

    }
}
