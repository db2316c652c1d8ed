package com.company.sdk.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

/**
 * The WebView of the hybrid container. Its client reports page start, finish and load errors with
 * onMessage; the container then shows or hides the page's error view (see WVUIModel).
 */
public class HybridWebView extends WebView {

    /** 页面开始加载 */
    public static final int NOTIFY_PAGE_START = 400;
    /** 页面加载完毕 */
    public static final int NOTIFY_PAGE_FINISH = 401;
    /** 页面加载出错 */
    public static final int NOTIFY_LOAD_ERROR = 402;

    /** errorLevel: 没有网络 */
    public static final int ERROR_LEVEL_NO_NETWORK = 0;
    /** errorLevel: 有网络，但页面加载失败 */
    public static final int ERROR_LEVEL_LOAD_FAILED = 2;

    public interface OnReloadListener {
        void load();
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    public interface WebViewErrorLevelListener {
        /**
         * Builds the view shown over the page when it fails to load; called once.
         */
        View loadErrorView();

        /**
         * Lets the page adapt the error view to the kind of error, ERROR_LEVEL_*.
         */
        void errorLevel(View view, int type);
    }

    private WVUIModel wvUIModel;
    private OnReloadListener onReloadListener;
    private OnScrollListener onScrollListener;
    private WebViewErrorLevelListener errorLevelListener;

    public HybridWebView(Context context) {
        super(context);
        init();
    }

    public HybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HybridWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        wvUIModel = new WVUIModel(this);
        // 混合页面依赖页面脚本
        getSettings().setJavaScriptEnabled(true);
        getView().setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(scrollY);
                }
            }
        });
    }

    public WVUIModel getWvUIModel() {
        return wvUIModel;
    }

    public void setOnReloadListener(OnReloadListener onReloadListener) {
        this.onReloadListener = onReloadListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setWebViewErrorLevelListener(WebViewErrorLevelListener errorLevelListener) {
        this.errorLevelListener = errorLevelListener;
    }

    WebViewErrorLevelListener getWebViewErrorLevelListener() {
        return errorLevelListener;
    }

    /**
     * Turns the page's JavaScript on or off.
     */
    public void supportJavascriptInterface(boolean support) {
        getSettings().setJavaScriptEnabled(support);
    }

    /**
     * Marks the next load as a reload (see WVUIModel.getIsReloaded) and tells the reload listener
     * first.
     */
    @Override
    public void reload() {
        wvUIModel.setIsReloaded(true);
        if (onReloadListener != null) {
            onReloadListener.load();
        }
        super.reload();
    }

    /**
     * Messages from the WebViewClient, on the UI thread: NOTIFY_PAGE_START hides the error view,
     * NOTIFY_PAGE_FINISH ends a reload, NOTIFY_LOAD_ERROR shows the error view. obj is the failing
     * URL for errors, else unused.
     */
    public void onMessage(int what, Object obj) {
        switch (what) {
            case NOTIFY_PAGE_START:
                wvUIModel.hideErrorPage();
                break;
            case NOTIFY_PAGE_FINISH:
                wvUIModel.setIsReloaded(false);
                break;
            case NOTIFY_LOAD_ERROR:
                wvUIModel.loadErrorPage();
                break;
            default:
                break;
        }
    }
}
