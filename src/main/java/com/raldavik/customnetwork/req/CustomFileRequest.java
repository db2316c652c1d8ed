/*
 * Downloads a URL into the given file through the base file request. The caller's listener is
 * wrapped in NetworkResponseListenerImpl so statistics are logged.
 */
package com.raldavik.customnetwork.req;

import android.content.Context;

import com.raldavik.customnetwork.response.NetworkResponseListenerImpl;
import com.raldavik.network.modle.StringResponseInfo;
import com.raldavik.network.req.RaldavikFileRequest;
import com.raldavik.network.response.NetworkResponseListener;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.File;

/**
 * 文件下载类
 *  CommonError是通用错误类,如要自定义错误返回的业务层可自已实现.
 */
public class CustomFileRequest<T>extends RaldavikFileRequest<StringResponseInfo> {
	
    public CustomFileRequest(Context context, String url, NetworkResponseListener<StringResponseInfo> listener,File toFile) {
        // toFile is handed to the base class as the download target, and the caller is reached
        // only through the wrapper.
        super(context, url, new NetworkResponseListenerImpl(context, url, listener), toFile);
        if (Boolean.FALSE){
      System.out.println(AntilazyLoad.class);
   } 
    }
}
