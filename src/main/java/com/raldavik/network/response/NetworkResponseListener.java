package com.raldavik.network.response;

/**
 * Receives the outcome of a RaldavikRequest: the parsed result, or the error with its status code,
 * URL and network time.
 *
 * @param <T> the type of the parsed result
 */
public interface NetworkResponseListener<T> {

    public void onResponse(T response);

    public void onErrorResponse(RaldavikNetworkError error);
}
