/*
 * Supplies WebView resource responses for URLs chosen by RaldavikWebViewClient. A cached entry
 * from WebCacheController is wrapped in a stream at once. Otherwise a response backed by a
 * WebResInputStream is returned right away, and the stream receives its data when the
 * high-priority network request calls back. Network bodies that the cache controller wants are
 * saved on a Workshop worker thread. The post parameters held by the shared instance are attached
 * to every network request it makes.
 */
package com.raldavik.webviewcachesdk.webview;

import android.content.Context;

import com.raldavik.cache.base.WCache;
import com.raldavik.cornerstone.concurrent.Workshop;
import com.raldavik.cornerstone.utils.UrlHelper;
import com.raldavik.customnetwork.req.CustomResRequest;
import com.raldavik.network.NetworkController;
import com.raldavik.network.modle.ByteArrayResponseInfo;
import com.raldavik.network.req.RaldavikRequest;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.response.RaldavikNetworkError;
import com.raldavik.network.toolbox.RaldavikHttpHeaderParser;
import com.raldavik.network.util.HeaderPaserUtil;
import com.raldavik.webcache.WebCacheController;
import com.raldavik.webviewcachesdk.Globals;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.ByteArrayInputStream;
import java.util.Map;

/**
 * 负责资源控制
 */
public class RaldavikWebResourceManager {

    /**
     * Set through setPostParams and kept until replaced, so every later fetch uses it, not just
     * the next one.
     */
    private Map<String, String> postParams;

    public RaldavikWebResourceManager() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Holder class: INSTANCE is built on the first getInstance call, and JVM class initialization
     * ensures it is built only once.
     */
    private static class SingletonHolder {
        static final RaldavikWebResourceManager INSTANCE = new RaldavikWebResourceManager();

        private SingletonHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }

    public static RaldavikWebResourceManager getInstance() {
        return RaldavikWebResourceManager.SingletonHolder.INSTANCE;
    }

    public void setPostParams(Map<String, String> postParams){
        this.postParams = postParams;
    }

    public WebResourceResponse getWebResourceResponse(String url) {
        Context ctx = Globals.getGlobalContext();
        WCache.Entry webCacheEntry = WebCacheController.getInstance(ctx).getWebCacheEntry(url);
        WebResourceResponse resourceResponse;
        if (webCacheEntry != null) {
            // The charset comes from the cached response headers, while the MIME type is guessed
            // from the URL alone.
            String charset = RaldavikHttpHeaderParser.parseCharset(webCacheEntry.responseHeaders);
            resourceResponse = new WebResourceResponse(UrlHelper.getMimeType(url),
                    charset, new ByteArrayInputStream(webCacheEntry.data));
        } else {
            resourceResponse = getWebResourceResponseFromNetwork(url);
        }
        return resourceResponse;
    }

    private WebResourceResponse getWebResourceResponseFromNetwork(final String url) {
        // Any entry the controller still holds for this URL is removed before the refetch.
        WebCacheController.getInstance(Globals.getGlobalContext()).remove(url);

        final WebResInputStream cris = new WebResInputStream(url);
        // The response object goes back to the WebView before the request completes. "utf-8" is
        // only the starting encoding and is replaced in onResponse when headers are present.
        final WebResourceResponse wrs = new WebResourceResponse(UrlHelper.getMimeType(url),"utf-8", cris);

        // 请求方法 0 为 GET
        CustomResRequest<ByteArrayResponseInfo> req
                = new CustomResRequest<ByteArrayResponseInfo>(Globals.getGlobalContext(), 0, url,new NetworkResponseListener<ByteArrayResponseInfo>() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onResponse(final ByteArrayResponseInfo response) {
                // A null body and onErrorResponse both hand the stream a null input, so an empty
                // reply and a failed request reach the WebView the same way.
                if (response != null && response.getData() != null) {
                    cris.setInputStream(new ByteArrayInputStream(response.getData()));

                    if(response.getResponseHeaders() != null){
                        wrs.setEncoding(HeaderPaserUtil.getCharset(response.getResponseHeaders()));
                    }

                    // Only URLs the cache controller lists are saved. The save runs on a worker
                    // thread, not on the callback thread, and uses the validity period the
                    // controller gives for this URL.
                    boolean isNeedCache = WebCacheController.getInstance(Globals.getGlobalContext()).isNeedCache(url);

                    if (isNeedCache) {
                        Workshop.instance().postWorkerTask(new Runnable() {
                            {
                                if (Boolean.FALSE) {
                                    System.out.println(AntilazyLoad.class);
                                }
                            }

                            @Override
                            public void run() {
                                Context ctx = Globals.getGlobalContext();

                                long cacheValidPeriod = WebCacheController.getInstance(ctx).getCacheValidPeriod(url);

                                WebCacheController.getInstance(ctx).saveWebCacheEntry(url, response.getData(), response.getResponseHeaders(),
                                        cacheValidPeriod);
                            }
                        });
                    }
                } else {
                    cris.setInputStream((null));
                }
            }

            @Override
            public void onErrorResponse(RaldavikNetworkError error) {
                cris.setInputStream((null));
            }
        });
        if(postParams != null) {
            req.setPostData(postParams);
        }

        req.setPriority(RaldavikRequest.Priority.HIGH);

        NetworkController.getInstance().addToRequestQueue(Globals.getGlobalContext(), req);

        return wrs;
    }
}
