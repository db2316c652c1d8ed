/*
 * Callback base for asynchronous connections: subclasses must implement onFinish, while onStart,
 * onProcess and onError do nothing unless overridden.
 */
package com.company.sdk.webview.connect;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 异步连接接口
 *
 * @param <T>
 *            返回类型
 */
public abstract class HttpConnectListener<T> {
    public HttpConnectListener() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * 连接开始下载数据时调用
     */
    public void onStart() {

    }

    /**
     * 连接下载数据中调用，进度汇报
     */
    public void onProcess(int process) {

    }

    /**
     * Empty by default, so errors are dropped unless a subclass overrides this.
     */
    public void onError(final int error, String msg) {

    }

    /**
     * 数据已下载完后调用
     *
     * @param returnData
     * @param statusCode
     */
    public abstract void onFinish(T returnData, int statusCode);
}
