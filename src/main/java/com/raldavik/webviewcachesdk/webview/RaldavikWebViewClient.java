/*
 * WebView client that times each top-level page load for statistics and decides how every resource
 * request is served. Redirect tracking makes only the final page of a redirect chain log a
 * "pDelay" record, and onReceivedError cancels timing when the main URL fails. Both
 * shouldInterceptRequest overloads go through getInterceptWebResourceResponse. It blocks URLs that
 * InterceptController rejects, sends cached or whitelisted URLs to RaldavikWebResourceManager, and
 * otherwise returns null so the parent class handles them.
 */
package com.raldavik.webviewcachesdk.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.company.sdk.webview.HybridWebViewClient;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.network.NetworkInsideGlobals;
import com.raldavik.statistics.StatisticsInsert;
import com.raldavik.statistics.model.PageDelayLogInfo;
import com.raldavik.webcache.WebCacheController;
import com.raldavik.webviewcachesdk.Globals;
import com.raldavik.webviewcachesdk.intercept.InterceptController;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class RaldavikWebViewClient extends HybridWebViewClient {

    /**
     * loadingFinished is false while a load is under way; redirect marks that a new navigation
     * began before the previous one finished.
     */
    boolean loadingFinished = true;
    boolean redirect = false;

    private String startUrl;

    private long startTime = 0l;
    private long endTime = 0l;

    public RaldavikWebViewClient(Context context) {
        super(context);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {

        // A navigation that starts while a page is still loading is treated as a redirect, so the
        // next onPageFinished is not timed.
        if (!loadingFinished) {
            redirect = true;
        }

        loadingFinished = false;
        return super.shouldOverrideUrlLoading(view, urlNewString);

    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        loadingFinished = false;

        view.removeJavascriptInterface("accessibility");
        view.removeJavascriptInterface("accessibilityTraversal");
        view.removeJavascriptInterface("searchBoxJavaBridge_");

        NetworkInsideGlobals.setIsPageFinished(false);

        SLog.e("delay", "start");
        startTime = SystemClock.elapsedRealtime();

        startUrl = url;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // For a redirect, this call only clears the flag and logs nothing; the later finish of the
        // target page is the one that is timed.
        if (!redirect) {
            loadingFinished = true;
        }

        if (loadingFinished && !redirect) {

            endTime = SystemClock.elapsedRealtime();

            long delay = endTime - startTime;

            // A load is logged only when timing started, the elapsed time is positive and the
            // finished URL is the one that started. startTime is reset to 0 after every finish, so
            // a repeated finish without a new onPageStarted is not logged.
            if (startTime > 0 && delay > 0 && startUrl.equals(url)) {
                PageDelayLogInfo pDelay = new PageDelayLogInfo();
                pDelay.setDelay(delay + "");
                pDelay.setpTag(url);

                // The flag splits loads at five seconds: a 3200 ms delay gets flag 0, and a 7000
                // ms delay gets flag 1.
                if (delay < 5000l) {
                    pDelay.setFlag(0);

                } else {
                    pDelay.setFlag(1);
                }

                // An exception while logging statistics is caught here and does not reach the
                // WebView.
                try {

                    Context ctx = Globals.getGlobalContext();
                    StatisticsInsert.getInstance(ctx).insertLog("pDelay", JSON.toJSONString(pDelay));

                } catch (Exception e) {
                }
            }

        } else {
            redirect = false;
        }

        NetworkInsideGlobals.setIsPageFinished(true);
        // 所有请求完毕，释放页面时间统计
        startTime = 0l;
        endTime = 0l;

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){

        //页面主请求出错时，清理时间统计
        if(!TextUtils.isEmpty(startUrl) && !TextUtils.isEmpty(failingUrl) && startUrl.equals(failingUrl)){
            startTime = 0l;
            endTime = 0l;
        }

        super.onReceivedError(view,errorCode,description,failingUrl);
    }

    /**
     *  截获逻辑，返回null时交给系统处理
     *  优先级 黑名单 > 白名单(包括资源缓存)
     */
    public WebResourceResponse getInterceptWebResourceResponse(String urlStr) {

        try {

            Context context = Globals.getGlobalContext();

            if (null != urlStr) {
                if (urlStr.contains(".ico")) {
                    SLog.e("", "");
                }

                // data:image/ URLs skip the block check but still reach the network-whitelist
                // check below.
                if (urlStr.contains("data:image/")) {
                    //don`t do any thing
                } else {
                    if (InterceptController.getInstance(context).isNeedIntercept(urlStr)) {
                        if(context != null) {
                            StatisticsInsert.getInstance(context).insertLog("intercept", "" + urlStr);
                        }

                        // A blocked URL gets a response with no MIME type, encoding or data, and
                        // it is recorded under "intercept" when a context exists.
                        return new WebResourceResponse(null, null, null);
                    }
                }

                // 白名单资源 直接转网络拉数据
                if (isEnterNetwork(urlStr)) {
                    WebResourceResponse webResourceResponse = RaldavikWebResourceManager.getInstance().getWebResourceResponse(urlStr);
                    // A null result from the resource manager falls through to null, which lets
                    // the system load the URL.
                    if (webResourceResponse != null)
                        return webResourceResponse;
                }
            }
        } catch (Exception e) {
            //保证截取资源流程的稳定性 发生异常交给系统处理
        }

        // Reached on a null URL, on a URL that is neither blocked nor on either list, or after any
        // exception above.
        return null;
    }

    /**
     * 按 url 截获资源
     */
    @Override
    @TargetApi(11)
    public WebResourceResponse shouldInterceptRequest(WebView webView, String urlStr) {
        WebResourceResponse interceptWebResourceResponse = getInterceptWebResourceResponse(urlStr);
        if (interceptWebResourceResponse == null) {
            return super.shouldInterceptRequest(webView, urlStr);
        } else {
            return interceptWebResourceResponse;
        }
    }

    /**
     * 按 WebResourceRequest 截获资源
     */
    @SuppressLint("NewApi")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        String urlStr = null;
        if (null != request.getUrl()) {
            urlStr = request.getUrl().toString();
            WebResourceResponse webResourceResponse = getInterceptWebResourceResponse(urlStr);
            if (webResourceResponse != null)
                return webResourceResponse;
        }

        //url为空或未截获时，交给系统处理
        return super.shouldInterceptRequest(webView, request);
    }

    private boolean isEnterNetwork(String url) {
        boolean ret;

        // URLs on the cache list always go to the resource manager. Otherwise the host must match
        // a domain in Globals' network whitelist, and an empty or unset whitelist sends nothing
        // there.
        boolean isOnCacheResList = WebCacheController.getInstance(Globals.getGlobalContext()).isNeedCache(url);
        if (isOnCacheResList) {
            ret = true;
        } else {
            List<String> whiteDomains = Globals.getNetworkWhiteList();
            if (whiteDomains == null || whiteDomains.size() == 0) {
                ret = false;
            } else {
                String baseUrl;
                try {
                    URL pageURL = new URL(url);
                    baseUrl = pageURL.getHost();
                } catch (MalformedURLException e) {
                    baseUrl = url;
                }

                boolean isEnterNetwork = false;
                for (int i = 0; i < whiteDomains.size(); i++) {
                    if (isHostMatch(baseUrl, whiteDomains.get(i))) {
                        isEnterNetwork = true;
                        break;
                    }
                }
                ret = isEnterNetwork;
            }
        }
        return ret;
    }

    private static boolean isHostMatch(String host, String domain) {
        if (host == null || domain == null || domain.length() == 0) {
            return false;
        }
        if (host.equalsIgnoreCase(domain)) {
            return true;
        }
        // Same rule as in CustomWebInterceptRule. An entry written as ".example.com" is used as
        // the suffix as given, so it matches "cdn.example.com" but not "example.com".
        String suffix = domain.startsWith(".") ? domain : "." + domain;
        return host.length() > suffix.length()
                && host.regionMatches(true, host.length() - suffix.length(), suffix, 0, suffix.length());
    }
}
