/*
 * Decides for each WebView resource request whether to block it, serve it from a cache, fetch it
 * with extra headers, or leave it to the parent client. URLs matched by a configured intercept
 * rule get an empty response. Data:image URLs skip that check. Other requests try the cache
 * manager when caching is on, then the no-cache manager, and fall through to the parent only when
 * both return null.
 */
package com.company.sdk.webcustomconfig.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.company.sdk.webcache.common.Globals;
import com.company.sdk.webcustomconfig.Config;
import com.company.sdk.webcustomconfig.intercept.WebInterceptRule;
import com.company.sdk.webcustomconfig.listener.WriteErrorLogListener;
import com.company.sdk.webcustomconfig.webcache.ConfigWebResourceCacheManager;
import com.company.sdk.webcustomconfig.webcache.ConfigWebResourceNoCacheManager;
import com.company.sdk.webview.HybridWebViewClient;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class ConfigWebViewClient extends HybridWebViewClient
{
    /**
     * Null turns off the uncached fetch path entirely. The cache path receives it as is.
     */
    private Map<String, String> additionalHeaders;

    public void setAdditionalHeaders(Map<String, String> additionalHeaders)
    {
        this.additionalHeaders = additionalHeaders;
    }

    public ConfigWebViewClient(Context context)
    {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url)
    {

        Context context = Globals.getGlobalContext();
        Config config = Config.getInstance();

        //data:image 地址不做白名单拦截检查
        if (!url.contains("data:image/")) {
            for (WebInterceptRule webInterceptRule : config.interceptRules) {
                // The first matching rule blocks the request. mHost is inherited from the parent
                // client.
                if (webInterceptRule.shouldIntercept(mHost, url)) {
                    // Logging happens only when the application object implements the listener. A
                    // null global context skips logging but still blocks.
                    if (context != null && context.getApplicationContext() instanceof WriteErrorLogListener) {
                        WriteErrorLogListener app = (WriteErrorLogListener) context.getApplicationContext();
                        app.writeErrorLogToServer("该url不属于白名单，被拦截，curTime=" + System.currentTimeMillis(), "INTERCEPT", null, url, null);
                    }
                    // A non-null response with no MIME type, encoding or data stops the load,
                    // whereas returning null would let the WebView fetch the URL itself.
                    return new WebResourceResponse(null, null, null);
                }
            }
        }
        WebResourceResponse webResourceResponse = null;
        if (config.cacheOn) {
            ConfigWebResourceCacheManager cacheManager = ConfigWebResourceCacheManager.getInstance_2();
            // The manager is a shared singleton, so holding its lock across both calls keeps
            // another client from swapping in its headers between the set and the fetch.
            synchronized (cacheManager) {
                cacheManager.setAdditionalHeaders(additionalHeaders);
                webResourceResponse = cacheManager.getCachedWebResource(mHost, url);
            }
            if (webResourceResponse != null) {
                return webResourceResponse;
            }
        }
        // Reached on a cache miss or when caching is off.
        webResourceResponse = getNoCachedWebResource(url);
        if (webResourceResponse != null) {
            return webResourceResponse;
        }
        return super.shouldInterceptRequest(view, url);
    }

    private WebResourceResponse getNoCachedWebResource(String url) {
        WebResourceResponse webResourceResponse = null;
        // Without headers this returns null, sending the request to the parent client.
        if (additionalHeaders != null) {
            ConfigWebResourceNoCacheManager manager = ConfigWebResourceNoCacheManager.getInstance();
            synchronized (manager) {
                manager.setAdditionalHeaders(additionalHeaders);
                webResourceResponse = manager.getNoCachedWebResource(mHost, url);
            }
        }
        return webResourceResponse;
    }

}
