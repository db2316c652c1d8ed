/*
 * Times each page load, and blocks web requests or serves them from a local cache. onPageStarted
 * records the URL and an elapsed-realtime start, and onPageFinished logs the load delay to
 * Statistics when the finished URL matches. onReceivedError clears the timer so that a failed load
 * is not logged; a startTime of 0 marks that no measurement is open. Both shouldInterceptRequest
 * overloads block URLs that match an intercept rule, else return a cached resource when caching is
 * on, else defer to the superclass.
 */
package com.raldavik.webviewcachesdk.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.company.sdk.util.GsonUtil;
import com.company.sdk.webview.HybridWebViewClient;
import com.google.gson.Gson;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.network.NetworkGlobals;
import com.raldavik.customnetwork.ServerTimeUtil;
import com.raldavik.statistics.Statistics;
import com.raldavik.statistics.model.PageDelayLogInfo;
import com.raldavik.webviewcachesdk.Config;
import com.raldavik.webviewcachesdk.intercept.WebInterceptRule;
import com.raldavik.webviewcachesdk.webcache.ConfigWebResourceCacheManager;
import com.raldavik.webviewcachesdk.webcache.common.Globals;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

/**
 * 共享
 */
public class ConfigWebViewClient extends HybridWebViewClient {

    private String startUrl;
    private long startTime;
    private long endTime;
    private boolean isResLoadingStarted = false;

    public ConfigWebViewClient(Context context) {
        super(context);
    }

    @Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		//去掉接口
    	view.removeJavascriptInterface("accessibility");
    	view.removeJavascriptInterface("accessibilityTraversal");
        view.removeJavascriptInterface("searchBoxJavaBridge_");

        // Shared flag, set false here and true in onPageFinished, that marks a load in progress.
        NetworkGlobals.setIsPageFinished(false);

        SLog.e("delay", "start");
        startTime = SystemClock.elapsedRealtime();
        startUrl = url;

    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        NetworkGlobals.setIsPageFinished(true);

    	endTime = SystemClock.elapsedRealtime();
        // Computed even when no start is open, but then it is only printed, because the check
        // below needs startTime above 0.
        long delay = endTime - startTime;
        SLog.e("delay", "0_"+delay);

        // startTime is checked first, so startUrl is never read before onPageStarted has set it. A
        // finish for a different URL, or a second finish for the same start, is not recorded.
        if (startTime > 0 && startUrl.equals(url)) {
        	SLog.e("delay", "1_"+delay);
        	PageDelayLogInfo pDelay = new PageDelayLogInfo();
        	pDelay.setDelay(""+delay);
        	pDelay.setpTag(url);
        	// The same 5000 ms threshold picks both the flag and the log priority: 3200 ms gives
        	// flag 0 and NORMAL, and 6000 ms gives flag 1 and HIGH.
        	if (delay < 5000) {
        		pDelay.setFlag(0); //5s以内
        	} else {
        		pDelay.setFlag(1);  //5s以上
        	}
        	Gson gson = GsonUtil.getGsonInstance();
        	// Exceptions from logging are swallowed so they never reach the WebView callback.
        	try {
                Context context = Globals.getGlobalContext();
                if (delay < 5000) {
                	Statistics.getInstance(context).insertLog(
                			"", "pDelay", gson.toJson(pDelay), Statistics.Priority.NORMAL,
                            ServerTimeUtil.getCurServerTimeFromLocal(context));
                } else {
                	Statistics.getInstance(context).insertLog(
                			"", "pDelay", gson.toJson(pDelay), Statistics.Priority.HIGH,
                            ServerTimeUtil.getCurServerTimeFromLocal(context));
                }
        	} catch (Exception ex) {

            }

        }

        // Closes the measurement whether or not it was logged, so only the next onPageStarted can
        // open another.
        startTime = 0;
        endTime = 0;

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
    	
    	// Only an error for the URL being timed clears the start; an error for any other URL
    	// leaves it open.
    	if (!TextUtils.isEmpty(startUrl) 
    			&& !TextUtils.isEmpty(failingUrl)
    			&& startUrl.equals(failingUrl)) {
            // With startTime at 0, the onPageFinished that follows the failed load skips the delay
            // log.
            startTime = 0;
            endTime = 0;

    	}
        super.onReceivedError(view, errorCode, description, failingUrl);
	}
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean ret = super.shouldOverrideUrlLoading(webView, url);

        return ret;
    }


	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public WebResourceResponse shouldInterceptRequest(WebView view, String url){
		WebResourceResponse webResourceResponse;
		try {
            Context context = Globals.getGlobalContext();
            boolean shouldIntercept = false;
            Config config = Config.getInstance();
            // data:image URLs skip the rule check but can still be served from the cache below.
            if (!url.contains("data:image/")) {
            	for (WebInterceptRule webInterceptRule : config.interceptRules) {
            		// Rules are tried in list order, and the first match stops the loop; mHost
            		// comes from the superclass.
            		if (webInterceptRule.shouldIntercept(mHost, url)) {
            			shouldIntercept = true;
            			break;
            		}
            	}
            	if (shouldIntercept) {
                    // Without a context the URL is still blocked; only the log is skipped.
                    if (context != null) {
    					Statistics.getInstance(context).insertLog(
    							"0",
    							"intercept",
    							url + "",
    							Statistics.Priority.HIGH,
    							ServerTimeUtil.getCurServerTimeFromLocal(context));
                    }
            		// A response with no MIME type, encoding or body replaces the network fetch,
            		// so the blocked resource loads as empty.
            		return new WebResourceResponse(null, null, null);
            	}
            }
            if (config.cacheOn) {
                ConfigWebResourceCacheManager configWebResourceCacheManager = ConfigWebResourceCacheManager.getInstance();
                webResourceResponse = configWebResourceCacheManager.getCachedWebResource(mHost, url);
                if (webResourceResponse != null) {
                    return webResourceResponse;
                }
            }
        } catch (Exception ex) {
            // Errors are only logged, and the request falls through to the default handling.
            SLog.e("intercept", "shouldInterceptRequest error for " + url + ": " + ex);
            Statistics.getInstance(Globals.getGlobalContext());
        }
        return super.shouldInterceptRequest(view, url);
	}

	@SuppressLint("NewApi")
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
	    // Runs the same steps as the URL overload; a request without a URL skips them and goes
	    // straight to the superclass.
	    if (request.getUrl()!=null) {
	        final String url = request.getUrl().toString();
            WebResourceResponse webResourceResponse;
            try {
                Context context = Globals.getGlobalContext();
                boolean shouldIntercept = false;
                Config config = Config.getInstance();
                if (!url.contains("data:image/")) {
                	for (WebInterceptRule webInterceptRule : config.interceptRules) {
                		if (webInterceptRule.shouldIntercept(mHost, url)) {
                			shouldIntercept = true;
                			break;
                		}
                	}
                	if (shouldIntercept) {
                        if (context != null) {
        					Statistics.getInstance(context).insertLog(
        							"0",
        							"intercept",
        							url + "",
        							Statistics.Priority.HIGH,
        							ServerTimeUtil.getCurServerTimeFromLocal(context));
                        }
                		return new WebResourceResponse(null, null, null);
                	}
                }
                if (config.cacheOn) {
                    ConfigWebResourceCacheManager configWebResourceCacheManager = ConfigWebResourceCacheManager.getInstance();
                    webResourceResponse = configWebResourceCacheManager.getCachedWebResource(mHost, url);
                    if (webResourceResponse != null) {
                        return webResourceResponse;
                    }
                }
            } catch (Exception ex) {
                SLog.e("intercept", "shouldInterceptRequest error for " + url + ": " + ex);
                Statistics.getInstance(Globals.getGlobalContext());
            }
        }
        return super.shouldInterceptRequest(webView, request);
	}
}
