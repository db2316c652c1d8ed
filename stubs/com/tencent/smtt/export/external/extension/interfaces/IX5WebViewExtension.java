// Stand-in for the X5 WebView engine SDK (com.tencent.smtt), written as a thin layer
// over the platform android.webkit classes.
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

public interface IX5WebViewExtension {

    Object invokeMiscMethod(String method, Bundle data);
}
