/*
 * Tracks page load timing and failures for a Tencent X5 WebView and routes its navigation and
 * resource requests. onPageStarted records the URL, host and start time. shouldOverrideUrlLoading
 * marks a redirect when a new navigation begins before the previous load finished, and
 * onPageFinished uses that flag so the load time is traced only when a non-redirected page
 * finishes. Resource requests are first offered to the IInterception module from ModuleManager and
 * fall back to the default loader when it has nothing. mailto and tel links go to an external
 * activity, and main-page load errors and SSL dialog choices reach the HybridWebView as message
 * 402.
 */
package com.raldavik.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.IInterception;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.bean.webview.WebResponse;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.cornerstone.utils.UrlHelper;
import com.raldavik.webview.filter.UrlFilter;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class HybridWebViewClient extends WebViewClient {

    private static final String TAG = "HybridWebViewClient";
    private String startUrl;
    /**
     * elapsedRealtime at the last page start; set back to 0 after a finish or a traced failure,
     * which the startTime > 0 check in onPageFinished treats as nothing to measure.
     */
    private long startTime;
    private long endTime;
    protected String mHost;
    private String mUrl;

    protected Context mContext;

    protected UrlFilter filter = null;
    /**
     * False while a load is in progress: onPageStarted and shouldOverrideUrlLoading clear it, and
     * onPageFinished sets it only when no redirect is pending.
     */
    boolean loadingFinished = true;

    /**
     * Set when a navigation is requested before the previous load finished; the next
     * onPageFinished skips timing and clears it.
     */
    boolean redirect = false;



    public HybridWebViewClient(Context context){
        mContext = context;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mUrl = url;
        mHost = UrlHelper.getHost(url);
        loadingFinished = false;
        startTime = SystemClock.elapsedRealtime();
        startUrl = url;
        // Removes any JavaScript interfaces registered under these names, at every page start.
        view.removeJavascriptInterface("accessibility");
        view.removeJavascriptInterface("accessibilityTraversal");
        view.removeJavascriptInterface("searchBoxJavaBridge_");
    }

    /**
     * 整个页面加载显示完成回调
     *
     * @param view
     * @param url
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Trace: A starts and loadingFinished is false; B is requested before A finishes, so
        // redirect is true; A's finish takes the else branch and clears redirect; B's start resets
        // the timer and its finish is timed.
        if (!redirect)
            loadingFinished = true;
        if (loadingFinished && !redirect) {
            // 页面可以见时刻
            endTime = SystemClock.elapsedRealtime();
            long delay = endTime - startTime;
            // The finished URL must equal the started one; e.g. a start at 1000 ms and a finish at
            // 1850 ms traces a delay of 850.
            if (startTime > 0 && delay > 0 && startUrl.equals(url)) {
                // 上传页面加载耗时
                AppTraceTool.tracePageDelay(url, delay);
            }
        } else {
            redirect = false;
        }
        // Zeroing both times means a second finish with no new start fails the startTime > 0 check
        // and traces nothing.
        startTime = endTime = 0;
    }

    /**
     * webview 加载失败监听
     *
     * @param view
     * @param errorCode
     * @param description
     * @param failingUrl
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        String currentWebviewUrl = view.getUrl();
        // The view gets message 402 only when the failing URL is the one it shows or it shows none
        // yet; errors for other URLs are only traced below, if at all.
        if (currentWebviewUrl == null || currentWebviewUrl.equals(failingUrl)) {
            ((HybridWebView)view).onMessage(402, failingUrl);
        }
        // Failures are traced only for the URL whose load is being timed; zeroing the times keeps
        // onPageFinished from also tracing a delay for it.
        if (TextUtils.isEmpty(startUrl) || TextUtils.isEmpty(failingUrl) || !startUrl.equals(failingUrl)) {
            return;
        }
        // 统计加载失败
        startTime = endTime = 0;
        AppTraceTool.tracePageFail(failingUrl, description, errorCode);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A navigation that arrives while the previous load is unfinished counts as a redirect.
        if (!loadingFinished) {
            redirect = true;
        }
        loadingFinished = false;
        // These schemes open in an external app, with NEW_TASK because mContext need not be an
        // Activity. Returning true keeps the WebView from loading them, whether or not the launch
        // worked.
        if (url.startsWith("mailto:") || url.startsWith("tel:")) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(sendIntent);
            } catch (ActivityNotFoundException ex) {
                SLog.e(TAG, "shouldOverrideUrlLoading: ActivityNotFoundException, url=" + url);
            } catch (Exception e) {
                e.printStackTrace();
                AppTraceTool.traceException(e, "url:" + url);
            }
            return true;
        } else {
            try {
                // A set filter decides alone: its result is returned, and the timestamp and
                // default handling are skipped. If it throws, the default path runs.
                if (filter != null) {
                    return filter.doFilter(url);
                }
            } catch (Exception e) {
                SLog.e(TAG, "shouldOverrideUrlLoading: doFilter error, " + e.getMessage());
            }
            if (view instanceof HybridWebView) {
                ((HybridWebView) view).setLoadTimestamp(System.currentTimeMillis());
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    @TargetApi(11)
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Both overloads go through the URL-based lookup, so interception depends only on the URL
        // string.
        WebResourceResponse response = getInterceptWebResourceResponse(url);
        return response != null ? response :
                super.shouldInterceptRequest(view, url);
    }

    @Override
    @SuppressLint("NewApi")
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        // A request with no URL goes straight to the default handler.
        if (request.getUrl() != null) {
            WebResourceResponse response = getInterceptWebResourceResponse(request.getUrl().toString());
            if (response != null) {
                return response;
            }
        }

        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Looks the module up on every call and wraps its WebResponse's MIME type, encoding and stream
     * in a WebResourceResponse; null tells the caller to use the default loader.
     */
    private WebResourceResponse getInterceptWebResourceResponse(String url) {
        IInterception iInterception = ModuleManager.getModule(IInterception.class);
        WebResponse webResponse = iInterception.getInterceptWebResource(url);
        if (webResponse != null) {
            WebResourceResponse webResourceResponse = new WebResourceResponse(webResponse.getMimeType(),
                    webResponse.getEncoding(),
                    webResponse.getInputStream());
            return webResourceResponse;
        } else {
            return null;
        }
    }

    @RequiresApi(api = 21)
    private WebResourceResponse getInterceptWebResourceResponse(WebResourceRequest request) {
        if (request.getUrl() != null) {
            IInterception iInterception = ModuleManager.getModule(IInterception.class);
            WebKitRequest webKitRequest = WebKitRequest.obtain(request);
            WebResponse webResponse = iInterception.getInterceptWebResource(request.getUrl().toString());
            if (webResponse != null) {
                try {
                    WebResourceResponse webResourceResponse =  new WebResourceResponse(webResponse.getMimeType(),
                            webResponse.getEncoding(),
                            webResponse.getInputStream());

                    return webResourceResponse;
                } finally {
                    webKitRequest.recycle();
                }
            } else {
                webKitRequest.recycle();
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        if (error != null) {
            SLog.w(TAG, "Receive ssl error: " + error.getPrimaryError());
        }
        // With an Activity context the user sees a warning dialog. OK, Cancel and dismissal each
        // cancel the handler and send message 402. Any other context leaves the error to the base
        // class.
        if (mContext instanceof Activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("警告");
            builder.setMessage("您访问的网址安全证书不受信任");
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (handler != null) handler.cancel();
                    dialog.dismiss();
                    ((HybridWebView) view).onMessage(402, null);
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (handler != null) handler.cancel();
                    dialog.dismiss();
                    ((HybridWebView) view).onMessage(402, null);
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (handler != null) handler.cancel();
                    dialog.dismiss();
                    ((HybridWebView) view).onMessage(402, null);
                }
            });

            builder.create();
            // show() is skipped for a finishing Activity, since a dialog cannot be attached to a
            // window that is going away.
            if (mContext != null && !((Activity) mContext).isFinishing()) {
                builder.show();
            }

        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    public UrlFilter getUrlFilter(){
        return filter;
    }

    public void setUrlFilter(UrlFilter filter){
        this.filter = filter;
    }
}
