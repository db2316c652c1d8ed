/*
 * Marks the body of a body-carrying string request as JSON by sending an application/json content
 * type whose charset comes from getParamsEncoding. Body handling and string parsing come unchanged
 * from the parent classes, and the method is GET when none is given.
 */
package com.raldavik.network.req;

import android.content.Context;

import com.raldavik.network.modle.StringResponseInfo;
import com.raldavik.network.response.NetworkResponseListener;

import io.github.galvodex.droidfix.AntilazyLoad;

public class RaldavikContentTypeStringRequest<T> extends  RaldavikBodyStringRequest<StringResponseInfo> {
    public RaldavikContentTypeStringRequest(Context ctx,String url,NetworkResponseListener<StringResponseInfo> listener){
        super(ctx,Method.GET, url, listener);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public RaldavikContentTypeStringRequest(Context ctx,int method, String url,NetworkResponseListener<StringResponseInfo> listener){
        super(ctx,method, url, listener);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    public String getBodyContentType() {
        // The charset is taken from the same getParamsEncoding that getBody uses to encode the
        // text, so the declared charset matches the bytes sent.
        return "application/json; charset=" + getParamsEncoding();
    }
}
