package com.melteno.garsabex.util;

import com.raldavik.webviewcachesdk.webview.WebResInputStream;

/**
 * The body of a WebResourceResponse handed to the WebView before the request has answered.
 * Reads block until setInputStream is called; a null stream (failed request) reads as empty.
 */
public class RequestInputStream extends WebResInputStream {

    public RequestInputStream() {
        super(null);
    }
}
