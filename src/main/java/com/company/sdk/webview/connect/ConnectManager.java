/*
 * Runs HTTP requests off the calling thread: each connect call wraps a new HttpConnector in a
 * Runnable and hands it to the shared WVThreadPool, so the caller sees results only through the
 * listener it passes. One lazily created instance is shared by all callers.
 */
package com.company.sdk.webview.connect;

import com.company.sdk.webview.thread.WVThreadPool;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 网络连接管理器
 *
 */
public class ConnectManager {
    private static ConnectManager mConnectManager = null;
    
    /**
     * Synchronized so two concurrent first calls cannot create two instances.
     */
    public synchronized static ConnectManager getInstance() {
        if (mConnectManager == null) {
            mConnectManager = new ConnectManager();
        }
        
        return mConnectManager;
    }
    
    private ConnectManager() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }
    
    
    /**
     * 通过url在线程池中异步连接到网络
     * 
     * @param url
     * @param listener
     */
    public void connect(final String url, final HttpConnectListener<HttpResponse> listener) {
        // A null url is ignored and the listener is never called.
        if (url != null) {
            Runnable runnable = new Runnable() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                public void run() {
                    // The request is built on the pool thread, not on the caller's thread.
                    final HttpRequest request = new HttpRequest(url);
                    HttpConnector connector = new HttpConnector();
                    connector.syncConnect(request, listener);
                    
                }
            };
            
            WVThreadPool.getInstance().execute(runnable);
        }
    }
    
    /**
     * 通过request来创建连接
     * 
     * @param request
     * @param listener
     */
    public void connect(final HttpRequest request, final HttpConnectListener<HttpResponse> listener) {
        // The same request object is read later on the pool thread; a null request is ignored
        // without calling the listener.
        if (request != null) {
            Runnable runnable = new Runnable() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                public void run() {
                    HttpConnector connector = new HttpConnector();
                    connector.syncConnect(request, listener);
                }
            };
            WVThreadPool.getInstance().execute(runnable);
        }
    }
}
