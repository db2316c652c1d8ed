package com.company.sdk.webview;

import android.app.Activity;

import com.tencent.smtt.sdk.WebChromeClient;

/**
 * Chrome client of the hybrid container; pages subclass it for title and progress.
 */
public class HybridWebChromeClient extends WebChromeClient {

    protected Activity mActivity;

    public HybridWebChromeClient(Activity activity) {
        mActivity = activity;
    }
}
