package com.company.sdk.webview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.company.sdk.webview.util.NetWork;

/**
 * The views the hybrid container lays over or beside its WebView: the error view shown when a
 * page fails, and an optional navigation bar.
 */
public class WVUIModel {

    private final HybridWebView webView;

    private View errorView;

    private View naviBar;

    private boolean isReloaded = false;

    WVUIModel(HybridWebView webView) {
        this.webView = webView;
    }

    /**
     * True from HybridWebView.reload() until the reloaded page has finished.
     */
    public boolean getIsReloaded() {
        return isReloaded;
    }

    void setIsReloaded(boolean isReloaded) {
        this.isReloaded = isReloaded;
    }

    public void setNaviBar(View naviBar) {
        this.naviBar = naviBar;
    }

    public void hideNaviBar() {
        if (naviBar != null) {
            naviBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the error view over the page, building it on first use from the web view's error
     * listener; without a listener nothing is shown.
     */
    void loadErrorPage() {
        HybridWebView.WebViewErrorLevelListener listener = webView.getWebViewErrorLevelListener();
        if (listener == null) {
            return;
        }
        if (errorView == null) {
            errorView = listener.loadErrorView();
            if (errorView == null) {
                return;
            }
            // 错误页盖住页面，点击不穿透
            errorView.setClickable(true);
            webView.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        errorView.setVisibility(View.VISIBLE);
        errorView.bringToFront();
        int level = NetWork.isAvailable(webView.getContext()) ? HybridWebView.ERROR_LEVEL_LOAD_FAILED
                : HybridWebView.ERROR_LEVEL_NO_NETWORK;
        listener.errorLevel(errorView, level);
    }

    void hideErrorPage() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }
}
