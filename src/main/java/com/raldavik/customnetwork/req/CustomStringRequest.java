/*
 * Sends a plain string request through the base string request, which is limited to replies whose
 * content type starts with text/. The caller's listener is wrapped in NetworkResponseListenerImpl
 * so statistics are logged.
 */
package com.raldavik.customnetwork.req;

import android.content.Context;

import com.raldavik.customnetwork.response.NetworkResponseListenerImpl;
import com.raldavik.network.modle.StringResponseInfo;
import com.raldavik.network.req.RaldavikStringRequest;
import com.raldavik.network.response.NetworkResponseListener;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 处理string请求,这个有平台限制要返回头里有content-type 都是text/后面的
 *   
 */
public class CustomStringRequest<T> extends RaldavikStringRequest<StringResponseInfo>{

    public CustomStringRequest(Context context, int method, String url, NetworkResponseListener<StringResponseInfo> listener) {
        super(context, method, url, new NetworkResponseListenerImpl(context, url, listener));
        if (Boolean.FALSE){
       System.out.println(AntilazyLoad.class);
   } 
    }

    public CustomStringRequest(Context context, String url, NetworkResponseListener<StringResponseInfo> listener) {
        // Delegates with GET, so both constructors wrap the listener once.
        this(context,Method.GET, url, listener);
        if (Boolean.FALSE){
       System.out.println(AntilazyLoad.class);
   } 
    }
}
