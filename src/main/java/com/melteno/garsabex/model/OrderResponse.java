/*
 * Wraps an order list response and turns its status, response code and entries into a
 * ConnectionCode. Until checkContent or setConnectionCode runs, isError and getConnectionCode
 * reflect only a freshly constructed ConnectionCode.
 */
package com.melteno.garsabex.model;

import com.raldavik.customnetwork.response.CommonResponse;
import com.melteno.garsabex.module.connection.parser.ConnectionCode;

import java.util.List;

public class OrderResponse extends CommonResponse {

    /**
     * Server response code for a user who is not logged in. checkContent maps it onto
     * ConnectionCode.CODE_NOT_LOGIN.
     */
    private static final int CODE_NOT_LOGIN = 10212;
    private List<OrderInfo> entry;

    private int orderType;

    private ConnectionCode code = new ConnectionCode();

    public List<OrderInfo> getEntry() {
        return entry;
    }

    public void setEntry(List<OrderInfo> entry) {
        this.entry = entry;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public boolean isError() {
        return code.error();
    }

    /**
     * A failed status gives either the not-logged-in code or the generic service error code. A
     * successful status with a null or empty entry list counts as having no orders, not as
     * success. getResponseCode must be numeric here, or Integer.parseInt throws
     * NumberFormatException.
     */
    public void checkContent() {
        if (!isStatus()) {
            if (Integer.parseInt(getResponseCode()) == CODE_NOT_LOGIN) {
                code.setCode(ConnectionCode.CODE_NOT_LOGIN);
            } else {
                code.setCode(ConnectionCode.CODE_SERVICE_ERROR);
            }
        } else if (entry == null || entry.isEmpty()) {
            code.setCode(ConnectionCode.CODE_ORDER_NO_ORDER);
        } else {
            code.setCode(ConnectionCode.CODE_SUCCESS);
        }
    }

    public ConnectionCode getConnectionCode() {
        return code;
    }

    public void setConnectionCode(int connectionCode) {
        code.setCode(connectionCode);
    }
}
