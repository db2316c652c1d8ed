/*
 * Lets a caller attach a raw text body with setBody, which Volley then reads through getBody when
 * it sends the request. Parsing of the reply comes unchanged from RaldavikStringRequest, and the
 * method is GET when none is given.
 */
package com.raldavik.network.req;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.raldavik.network.modle.StringResponseInfo;
import com.raldavik.network.response.NetworkResponseListener;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.UnsupportedEncodingException;

public class RaldavikBodyStringRequest<T> extends RaldavikStringRequest<StringResponseInfo> {
    private String body = null;

    public RaldavikBodyStringRequest(Context ctx,String url,NetworkResponseListener<StringResponseInfo> listener){
        super(ctx,Method.GET, url, listener);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public RaldavikBodyStringRequest(Context ctx,int method, String url,NetworkResponseListener<StringResponseInfo> listener){
        super(ctx,method, url, listener);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public void setBody(String body){
        this.body = body;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] requestBody = null;
        try {
            // With no body set, the payload is the text {} encoded in getParamsEncoding. If that
            // encoding is unsupported, the stack trace is printed and getBody returns null.
            requestBody = body == null ? "{}".getBytes(getParamsEncoding()) : body.getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return requestBody;
    }
}
