package com.company.sdk.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.cornerstone.utils.UrlHelper;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Base client of the hybrid container: keeps the page's host, hands mailto:/tel: links to the
 * system, and tells a HybridWebView when its page failed so it shows its error view, when a reload
 * starts so it hides it again, and when a page finished.
 */
public class HybridWebViewClient extends WebViewClient {

    private static final String TAG = "HybridWebViewClient";

    protected String mHost;

    protected Context mContext;

    public HybridWebViewClient(Context context) {
        mContext = context;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mHost = UrlHelper.getHost(url);
        if (view instanceof HybridWebView && ((HybridWebView) view).getWvUIModel().getIsReloaded()) {
            ((HybridWebView) view).onMessage(HybridWebView.NOTIFY_PAGE_START, null);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (view instanceof HybridWebView) {
            ((HybridWebView) view).onMessage(HybridWebView.NOTIFY_PAGE_FINISH, null);
        }
    }

    /**
     * Called for the page's main request only.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        SLog.e(TAG, "onReceivedError ", errorCode, " ", description, " url=", failingUrl);
        if (view instanceof HybridWebView) {
            ((HybridWebView) view).onMessage(HybridWebView.NOTIFY_LOAD_ERROR, failingUrl);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mailto:") || url.startsWith("tel:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                SLog.e(TAG, "no activity for ", url);
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * A page with an untrusted certificate is not loaded; the error view is shown instead.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        SLog.w(TAG, "ssl error ", error == null ? "" : error.getPrimaryError());
        handler.cancel();
        if (view instanceof HybridWebView) {
            ((HybridWebView) view).onMessage(HybridWebView.NOTIFY_LOAD_ERROR, view.getUrl());
        }
    }
}
