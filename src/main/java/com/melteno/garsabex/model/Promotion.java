package com.melteno.garsabex.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * Reply of item_limit/judge: status false means the special-price goods may not be added again,
 * and message says why. itemId is set by the caller to the goods that was checked.
 */
public class Promotion implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean status;

    private String message;

    private long itemId;

    /**
     * Null when the text is not a JSON object.
     */
    public static Promotion instance(String jsonStr) {
        Promotion promotion = null;
        try {
            promotion = JSON.parseObject(jsonStr, Promotion.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return promotion;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }
}
