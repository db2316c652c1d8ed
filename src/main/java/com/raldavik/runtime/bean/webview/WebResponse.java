/*
 * Holds a locally served WebView resource as a MIME type, an encoding and a stream of its content.
 */
package com.raldavik.runtime.bean.webview;

import java.io.InputStream;

/**
 * 拦截返回给 WebView 的资源
 */
public class WebResponse {

    private String mimeType;

    private String encoding;

    /**
     * The stream is only passed through here; this class neither reads nor closes it.
     */
    private InputStream inputStream;

    public WebResponse(String mimeType, String encoding, InputStream inputStream) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.inputStream = inputStream;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
