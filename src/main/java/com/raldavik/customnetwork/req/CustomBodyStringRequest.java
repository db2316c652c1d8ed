/*
 * Sends a string request whose body is form data, returning a StringResponseInfo. The caller's
 * listener is wrapped in NetworkResponseListenerImpl, so delay, integrity and failure statistics
 * are logged around each callback.
 */
package com.raldavik.customnetwork.req;

import android.content.Context;

import com.android.volley.Request;
import com.raldavik.customnetwork.response.NetworkResponseListenerImpl;
import com.raldavik.network.modle.StringResponseInfo;
import com.raldavik.network.req.RaldavikBodyStringRequest;
import com.raldavik.network.response.NetworkResponseListener;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 发送post里body数据的时候要添加Content-Type " application/x-www-form-urlencoded;charset=UTF-8"的请用提继承于这个
 *
 */
public class CustomBodyStringRequest<T> extends RaldavikBodyStringRequest<StringResponseInfo> {

    public CustomBodyStringRequest(Context context, int method, String url, NetworkResponseListener<StringResponseInfo> listener) {
        super(context, method, url, new NetworkResponseListenerImpl(context, url, listener));
        if (Boolean.FALSE){
          System.out.println(AntilazyLoad.class);
        } 
    }

    public CustomBodyStringRequest(Context context, String url, NetworkResponseListener<StringResponseInfo> listener) {
        // Delegates to the full constructor with GET, so the listener is wrapped the same way.
        this(context, Request.Method.GET, url, listener);
        if (Boolean.FALSE){
          System.out.println(AntilazyLoad.class);
        } 
    }
}
