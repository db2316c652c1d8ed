package com.raldavik.network.response;

/**
 * Indicates that there was no connection
 * (usually because no network is active).
 */
public class RaldavikNoConnectionError extends RaldavikNetworkError {

    /**
     * The constructors leave status code, URL and time unset, so callers must fill them in.
     */
    public RaldavikNoConnectionError() {
        super();
    }

    public RaldavikNoConnectionError(String exceptionMessage) {
        super(exceptionMessage);
    }
}
