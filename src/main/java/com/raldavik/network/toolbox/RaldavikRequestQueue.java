/*
 * Request queue that refuses new requests while no network is available and counts the ones it
 * accepts. add gives a RaldavikRequest a RaldavikNoConnectionError through its listener instead of
 * queuing it. Only requests that pass the network check raise the in-flight count before going to
 * Volley's queue.
 */
package com.raldavik.network.toolbox;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseDelivery;
import com.raldavik.cornerstone.utils.NetworkUtil;
import com.raldavik.network.NetworkInsideGlobals;
import com.raldavik.network.req.RaldavikRequest;
import com.raldavik.network.response.RaldavikNoConnectionError;
import com.raldavik.network.response.RaldavikStatusCode;

/**
 * 继承RequestQueue的添加request的方法，拦截添加操作
 */
public class RaldavikRequestQueue extends RequestQueue {

    private Context ctx;

    public RaldavikRequestQueue(Context ctx, Cache cache, Network network) {
        super(cache, network);
        // Keeping the application context rather than the one passed in avoids holding a
        // shorter-lived context, such as an Activity, for the queue's lifetime.
        this.ctx=ctx.getApplicationContext();
    }

    public RaldavikRequestQueue(Context ctx, Cache cache, Network network, int threadPoolSize) {
        super(cache, network, threadPoolSize);
        this.ctx=ctx.getApplicationContext();
    }

    public RaldavikRequestQueue(Context ctx, Cache cache, Network network, int threadPoolSize, ResponseDelivery delivery) {
        super(cache, network, threadPoolSize, delivery);
        this.ctx=ctx.getApplicationContext();
    }

    /**
     *
     * 向队列中增加一个请求
     * 1）先判断是否有网络连接，如果没有可用网络即上报错误
     * 2）没有可用的网络直接跳出
     * 3）统计正在请求的数量
     *
     * @param request 要添加的请求
     * @return 添加的请求，请求为空或没有网络时返回null
     */
    @Override
    public <T> Request<T> add(Request<T> request) {
        if(request==null){
            return null;
        }

        //判断网络连接
        if (!NetworkUtil.isAvailable(ctx)) {
            // Only a RaldavikRequest gets the error callback; other requests are dropped without
            // any notice.
            if(request instanceof RaldavikRequest){
                // The error gets status -2, zero network time and the request's URL. The listener
                // is called synchronously, before add returns null.
                RaldavikNoConnectionError noConnectionError = new RaldavikNoConnectionError();
                noConnectionError.setNetworkTimeMs(0);
                noConnectionError.setStatusCode(RaldavikStatusCode.NO_CONNECTION_STATUS_CODE);
                noConnectionError.setUrl(request.getUrl());
                RaldavikRequest raldavikRequest = (RaldavikRequest) request;
                raldavikRequest.networkResponseListener.onErrorResponse(noConnectionError);
            }
            return null;
        }

        //统计正在请求的数量
        NetworkInsideGlobals.reqNumInc();

        // The request is counted before Volley queues it, so the count includes requests Volley
        // may later serve from its cache.
        return super.add(request);
    }
}
