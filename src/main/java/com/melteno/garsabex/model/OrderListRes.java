/*
 * Response that carries a plain list of orders under entry, with no checks applied to it.
 */
package com.melteno.garsabex.model;

import com.raldavik.customnetwork.response.CommonResponse;

import java.util.List;

public class OrderListRes extends CommonResponse {

    private List<OrderInfo> entry;

    public List<OrderInfo> getEntry() {
        return entry;
    }

    public void setEntry(List<OrderInfo> entry) {
        this.entry = entry;
    }
}
