/*
 * Sends a string request that the base class decodes with attention to the content type in the
 * reply headers, producing a StringResponseInfo. The caller's listener is wrapped in
 * NetworkResponseListenerImpl so statistics are logged around each callback.
 */
package com.raldavik.customnetwork.req;

import android.content.Context;

import com.raldavik.customnetwork.response.NetworkResponseListenerImpl;
import com.raldavik.network.modle.StringResponseInfo;
import com.raldavik.network.req.RaldavikContentTypeStringRequest;
import com.raldavik.network.response.NetworkResponseListener;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 建议用这个,处理string请求,底层已针对header 里面 content-type为 text/html; charset=utf-8的情况ok了;
 *  如果是post也有告诉预期和回调的不一致的请用QiangquBodyStringRequest
 *  
 */
public class CustomContentTypeStringRequest<T> extends RaldavikContentTypeStringRequest<StringResponseInfo>{

    public CustomContentTypeStringRequest(Context context, int method, String url, NetworkResponseListener<StringResponseInfo> listener) {
        super(context, method, url, new NetworkResponseListenerImpl(context, url, listener));
        if (Boolean.FALSE){
        System.out.println(AntilazyLoad.class);
     } 
    }

    public CustomContentTypeStringRequest(Context context, String url, NetworkResponseListener<StringResponseInfo> listener) {
        // Defaults to GET through the other constructor, which does the wrapping, so both ways of
        // building the request log alike.
        this(context,Method.GET, url, listener);
        if (Boolean.FALSE){
        System.out.println(AntilazyLoad.class);
     } 
    }
}
