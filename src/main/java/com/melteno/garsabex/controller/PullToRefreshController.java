/*
 * Connects a pull-to-refresh frame to a HybridWebView. A pull runs a JavaScript callback named by
 * the page when one is set, otherwise reloads the page. pullRefreshFinish closes the refresh
 * indicator only after pullRefreshStart has set isPullRefreshStarted. View changes are posted to
 * the views' threads.
 */
package com.melteno.garsabex.controller;

import android.text.TextUtils;

import com.company.cube.views.ptr.PtrClassicFrameLayout;
import com.company.sdk.webview.HybridWebView;

public class PullToRefreshController {
    private PtrClassicFrameLayout mPtrFrame;
    private HybridWebView webView;
    private Boolean isPullRefreshStarted = false;
    private Boolean enablePullRefresh = true;
    private String callback;
    
    public PullToRefreshController(HybridWebView webView, PtrClassicFrameLayout mPtrFrame) {
        this.webView = webView;
        this.mPtrFrame = mPtrFrame;
    }
    
    /**
     * Posts the change so it runs on the frame's UI thread; a null frame or the -2 value leaves it
     * unchanged.
     */
    public void setBackGroundColor(final int color) {
        // -2 表示不设置背景色
        if (mPtrFrame != null && color != -2) {
            mPtrFrame.post(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.setBackgroundColor(color);
                }
            });
        }
    }
    
    public void setCallback(String callback) {
        this.callback = callback;
    }
    
    public Boolean getEnablePullRefresh() {
        return enablePullRefresh;
    }
    
    /**
     * The field is stored at once but the frame is enabled or disabled later on its thread;
     * mPtrFrame must be non-null.
     */
    public void setEnablePullRefresh(final Boolean enablePullRefresh) {
        this.enablePullRefresh = enablePullRefresh;
        mPtrFrame.post(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.setEnabled(enablePullRefresh);
            }
        });
    }
    
    public void setIsPullRefreshStarted(Boolean isPullRefreshStarted) {
        this.isPullRefreshStarted = isPullRefreshStarted;
    }
    
    /**
     * With callback "onRefresh" this loads "javascript:onRefresh('')"; with an empty or null
     * callback the page is reloaded instead.
     */
    public void pullRefreshStart() {
        setIsPullRefreshStarted(true);
        if (!TextUtils.isEmpty(callback)) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + callback + "('')");
                }
            });
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            });
        }
    }
    
    public void pullRefreshFinish() {
        // Does nothing unless a pull was started; the flag is cleared on the UI thread right after
        // the indicator is closed.
        if (isPullRefreshStarted) {
            mPtrFrame.post(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.refreshComplete();
                    setIsPullRefreshStarted(false);
                }
            });
        }
    }
}
