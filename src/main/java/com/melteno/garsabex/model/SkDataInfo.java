/*
 * Serializable value object of two strings, the key and its expiry, with plain getters and setters
 * that neither parse nor check anything.
 */
package com.melteno.garsabex.model;

import java.io.Serializable;

/**
 * The server-issued SK as stored by GetSKStorageUtil. invalidDate is "yyyy-MM-dd HH:mm:ss".
 */
public class SkDataInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sk;

    /**
     * Stored as text, so no date parsing happens here.
     */
    private String invalidDate;

    public String getSk() {
        return sk;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }

    public String getInvalidDate() {
        return invalidDate;
    }

    public void setInvalidDate(String invalidDate) {
        this.invalidDate = invalidDate;
    }
}
