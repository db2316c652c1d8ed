/*
 * Fetches a resource as raw bytes in a ByteArrayResponseInfo. The caller's listener is wrapped in
 * NetworkResponseListenerImpl so delay, integrity and failure statistics are logged around each
 * callback.
 */
package com.raldavik.customnetwork.req;

import android.content.Context;

import com.android.volley.Request;
import com.raldavik.customnetwork.response.NetworkResponseListenerImpl;
import com.raldavik.network.modle.ByteArrayResponseInfo;
import com.raldavik.network.req.RaldavikResRequest;
import com.raldavik.network.response.NetworkResponseListener;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 获取一些不缓存的静态资源类,通常是js.css...
 *
 */
public class CustomResRequest<T> extends RaldavikResRequest<ByteArrayResponseInfo> {

    public CustomResRequest(Context context, int method, String url, NetworkResponseListener<ByteArrayResponseInfo> listener) {
        super(context, method, url, new NetworkResponseListenerImpl(context, url, listener));
        if (Boolean.FALSE){
      System.out.println(AntilazyLoad.class);
   } 
    }

    public CustomResRequest(Context context, String url, NetworkResponseListener<ByteArrayResponseInfo> listener) {
        // The short constructor fixes the method to GET and reuses the wrapping done by the full
        // constructor.
        this(context, Request.Method.GET, url, listener);
        if (Boolean.FALSE){
      System.out.println(AntilazyLoad.class);
   } 
    }
}
