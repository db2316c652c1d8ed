/*
 * Checked exception that carries, besides a message and cause, the HTTP status code, request URL
 * and network time of a failed request. These start as 0, null and 0 and are filled through
 * setters after construction, as the request queue does for a missing connection.
 */
package com.raldavik.network.response;

public class RaldavikNetworkError extends Exception{

    /** The HTTP status code. */
    private int statusCode;

    /** The request URL. */
    private String url;

    /**
     * Time spent on the network by the failed request, in milliseconds; stays 0 unless set.
     */
    private long networkTimeMs;

    public RaldavikNetworkError() {
        super();
    }

    public RaldavikNetworkError(String exceptionMessage) {
        super(exceptionMessage);
    }

    public RaldavikNetworkError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
    }

    public RaldavikNetworkError(Throwable cause) {
        super(cause);
    }

    public void setNetworkTimeMs(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }

    public long getNetworkTimeMs() {
        return networkTimeMs;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
