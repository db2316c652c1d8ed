/*
 * Keeps a lazily created singleton pool of HybridWebView instances so screens can reuse views.
 * Each view wraps the application context in a MutableContextWrapper. getWebView takes a pooled
 * view, or makes one, points its wrapper at the caller's context and records it as in use.
 * resetWebView detaches the view and restores the application context; one second later, on the
 * main thread, it clears the view and either returns it to the pool or destroys it when the pool
 * is full. The first getWebView call fills the pool.
 */
package com.raldavik.webview;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class WebViewPool {


    private static WebViewPool sInstance;
    private Context mContext;

    // WebView 对象池大小
    private int mPoolSize = 3;

    private boolean init = false;

    private static List<HybridWebView> sAvailable;


    /**
     * 记录当前正在使用的 web view
     */
    private static List<HybridWebView> sInUse;

    public static WebViewPool getInstance() {
        if (sInstance == null) {
            synchronized (WebViewPool.class) {
                if (sInstance == null)
                    sInstance = new WebViewPool();
            }
        }
        return sInstance;
    }

    private WebViewPool() {
        sAvailable = new ArrayList<>();
        sInUse = new ArrayList<>();
    }

    public void setMaxSize(int maxSize){
        mPoolSize = maxSize;
    }

    public void initWebViewPool(Context context){
        mContext = context.getApplicationContext();
        for (int i = 0; i < mPoolSize; i++) {
            HybridWebView webView = new HybridWebView(new MutableContextWrapper(mContext));
            sAvailable.add(webView);
            init = true;
        }
    }

    public synchronized HybridWebView getWebView(Context context) {
        if (!init){
            initWebViewPool(context);
        }

        HybridWebView webView;
        if (sAvailable.size() > 0) {
            webView = sAvailable.get(0);
            sAvailable.remove(0);
        } else {
            // 如果对象池耗完，只能新建对象
            webView = new HybridWebView(new MutableContextWrapper(mContext));
        }

        // Views made here carry a MutableContextWrapper, so rebinding it lets the view act under
        // the caller's Activity while in use.
        if (webView.getContext() instanceof MutableContextWrapper) {
            MutableContextWrapper contextWrapper = (MutableContextWrapper) webView.getContext();
            contextWrapper.setBaseContext(context);
        }
        sInUse.add(webView);
        webView.clearHistory();
        // Loading about:blank replaces whatever page a reused view last showed.
        webView.loadUrl("about:blank");
        return webView;

    }

    public synchronized void resetWebView(HybridWebView finalWebView) {

        ((MutableContextWrapper) finalWebView.getContext()).setBaseContext(mContext);

        if (finalWebView.getParent() != null) {
            ((ViewGroup) finalWebView.getParent()).removeView(finalWebView);
        }
        finalWebView.loadUrl("about:blank");
        Handler mHandler = new Handler(Looper.getMainLooper());
        finalWebView.release();
        // The view stays in sInUse until this delayed task runs on the main looper one second
        // later.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finalWebView.clearCache(true);
                finalWebView.clearHistory();
                sInUse.remove(finalWebView);
                // Extra views are destroyed, not kept; e.g. with size 3 and three idle views, a
                // fourth returned view is destroyed.
                if (sAvailable.size() < mPoolSize) {
                    sAvailable.add(finalWebView);
                } else {
                    finalWebView.removeAllViews();
                    finalWebView.destroy();
                }
            }
        }, 1000);

    }
}
