package com.raldavik.runtime;

import com.raldavik.runtime.bean.webview.WebResponse;

/**
 * WebView 资源拦截模块接口
 */
public interface IInterception {

    /**
     * url 对应的本地资源，不拦截时返回 null
     */
    WebResponse getInterceptWebResource(String url);
}
