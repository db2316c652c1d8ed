/*
 * Fetches one resource synchronously on whatever thread runs it, without following redirects, and
 * passes the body and response headers to a WebListenerEx. Headers gain the requested url, plus
 * the response code and body on 200 or 304; any other status leaves the data null and sets the
 * LockObject result to -1. One static lock serializes callbacks across all instances.
 */
package com.company.sdk.webview.connect;

import android.os.SystemClock;

import com.company.sdk.webview.thread.LockObject;
import com.company.sdk.webview.util.CLog;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.Map;

public class ResDownloader implements Runnable {
    private WebListenerEx listener;
    private String url;
    private String pageUrl;
    private Map<String, String> httpHeaders;
    private LockObject lock;
    private static Object slock = new Object();

    public ResDownloader(String url, Map<String, String> headers, WebListenerEx listener, LockObject lock,
            String pageUrl) {
        this.listener = listener;
        this.url = url;
        this.pageUrl = pageUrl;
        this.httpHeaders = headers;
        this.lock = lock;
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public void run() {
    	long start = SystemClock.elapsedRealtime();
    	
        HttpRequest request = new HttpRequest(this.url);
        request.setHeaders(httpHeaders);
        request.setRedirect(false);// 不自动跟随重定向

        HttpConnector connector = new HttpConnector();
        HttpResponse response = connector.syncConnect(request);
        Map<String, String> headers = response.getHeaders();
        headers.put("url", this.url);// save url.

        byte[] data = null;
        int statusCode = response.getHttpCode();
        // Example: a 302 reply is not followed, falls to default, so data stays null and
        // lock.result becomes -1.
        switch (statusCode) {
            case 200:
            case 304:
            {
                headers.put("response-code", String.valueOf(statusCode));
                data = response.getData();
                break;
            }
            default:
                if (lock != null) {
                    lock.result = -1;// 设置未响应过。
                }
        }
        synchronized (slock) {
            if (listener != null) {
                listener.callback(data, headers, 1, lock);
            }
        }
        long end = SystemClock.elapsedRealtime();
        if (CLog.getLogStatus()) {
        	CLog.d("ResDownloader", "cost time: " + (end - start));
        }
        // Clearing the listener after the callback releases it while this Runnable may still be
        // referenced; a second run would skip the callback.
        this.listener = null;
    }
}
