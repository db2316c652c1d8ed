/*
 * Negative codes sit outside the HTTP range, unlike the 408 timeout.
 */
package com.raldavik.network.response;

public class RaldavikStatusCode {

    public final static int NO_CONNECTION_STATUS_CODE = -2;

    public final static int NETWORK_ERROR_STATUS_CODE = -3;

    public final static int TIMEOUT_STATUS_CODE = 408;
}
