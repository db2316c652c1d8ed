package com.melteno.garsabex.webview;

import android.content.Context;

import com.company.sdk.webview.HybridWebView;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

/**
 * Makes the app's web views. The X5 engine is used unless the system WebView core is forced: by
 * the personal centre's switch, or on the devices the remote config lists in close_x5_device
 * (SplashActivity), for which getSysWebview is called once.
 */
public class WebviewCreator {

    private static WebviewCreator instance;

    private WebviewCreator() {
    }

    public static synchronized WebviewCreator getInstance() {
        if (instance == null) {
            instance = new WebviewCreator();
        }
        return instance;
    }

    /**
     * A plain web view on the system core. The engine stays on the system core for the web views
     * made after it.
     */
    public WebView getSysWebview(Context context) {
        QbSdk.forceSysWebView();
        return new WebView(context);
    }

    /**
     * The hybrid page web view, on the X5 core unless the system core is forced in the settings.
     */
    public HybridWebView getX5Webview(Context context) {
        if (PreferenceProvider.instance(context).getForceSysCore()) {
            QbSdk.forceSysWebView();
        } else {
            QbSdk.unForceSysWebView();
        }
        return new HybridWebView(context);
    }
}
