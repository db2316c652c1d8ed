// Stand-in for the X5 WebView engine SDK (com.tencent.smtt), written as a thin layer
// over the platform android.webkit classes.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * Passes the platform WebView callbacks to a stand-in WebViewClient, with the stand-in WebView
 * and types. The platform's newer request-based callbacks fall back to the URL forms below by
 * default, except shouldInterceptRequest, which is passed on in both forms.
 */
@SuppressWarnings("deprecation")
class SystemWebViewClient extends android.webkit.WebViewClient {

    private final WebView view;
    private final WebViewClient client;

    SystemWebViewClient(WebView view, WebViewClient client) {
        this.view = view;
        this.client = client;
    }

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView webView, String url) {
        return client.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(android.webkit.WebView webView, String url, Bitmap favicon) {
        client.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(android.webkit.WebView webView, String url) {
        client.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(android.webkit.WebView webView, int errorCode, String description,
            String failingUrl) {
        client.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView webView,
            String url) {
        return toPlatform(client.shouldInterceptRequest(view, url));
    }

    @Override
    public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView webView,
            final android.webkit.WebResourceRequest request) {
        // The wrapped request gives the client only the URL. The X5 WebResourceRequest also
        // exposes the method, request headers and main-frame flag.
        WebResourceRequest wrapped = new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return request.getUrl();
            }
        };
        return toPlatform(client.shouldInterceptRequest(view, wrapped));
    }

    @Override
    public void onReceivedSslError(android.webkit.WebView webView,
            final android.webkit.SslErrorHandler handler, final android.net.http.SslError error) {
        SslErrorHandler wrappedHandler = new SslErrorHandler() {
            @Override
            public void proceed() {
                handler.proceed();
            }

            @Override
            public void cancel() {
                handler.cancel();
            }
        };
        SslError wrappedError = new SslError() {
            @Override
            public int getPrimaryError() {
                return error.getPrimaryError();
            }
        };
        client.onReceivedSslError(view, wrappedHandler, wrappedError);
    }

    /**
     * Only the MIME type, encoding and data reach the platform response, so the platform's default
     * status and headers are used. The X5 response class can also carry a status code, reason
     * phrase and response headers.
     */
    private static android.webkit.WebResourceResponse toPlatform(WebResourceResponse response) {
        if (response == null) {
            return null;
        }
        return new android.webkit.WebResourceResponse(response.getMimeType(), response.getEncoding(),
                response.getData());
    }
}
