// Stand-in for the X5 WebView engine SDK (com.tencent.smtt), written as a thin layer
// over the platform android.webkit classes.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {

    void proceed();

    void cancel();
}
