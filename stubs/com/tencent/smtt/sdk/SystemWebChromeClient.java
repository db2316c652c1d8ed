// Stand-in for the X5 WebView engine SDK (com.tencent.smtt), written as a thin layer
// over the platform android.webkit classes.
package com.tencent.smtt.sdk;

/** Passes the platform chrome callbacks to a stand-in WebChromeClient. */
class SystemWebChromeClient extends android.webkit.WebChromeClient {

    private final WebView view;
    private final WebChromeClient client;

    SystemWebChromeClient(WebView view, WebChromeClient client) {
        this.view = view;
        this.client = client;
    }

    @Override
    public void onReceivedTitle(android.webkit.WebView webView, String title) {
        client.onReceivedTitle(view, title);
    }

    @Override
    public void onProgressChanged(android.webkit.WebView webView, int newProgress) {
        client.onProgressChanged(view, newProgress);
    }
}
