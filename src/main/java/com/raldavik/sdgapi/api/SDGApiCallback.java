/*
 * Receives the result of SDGApiEngine.startAsynchronous, with at most one of the two methods
 * called for each request, on the pool thread.
 */
package com.raldavik.sdgapi.api;

/**
 * 异步请求结果回调，在请求线程中调用
 */
public interface SDGApiCallback {

    void onResponse(SDGApiRequest sdgApiRequest, SDGApiResponse sdgApiResponse);

    void onFail(SDGApiRequest sdgApiRequest, SDGApiException e);
}
