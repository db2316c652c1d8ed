package com.melteno.garsabex.model;

import com.melteno.garsabex.module.connection.ServiceInterface.ResponseCode;
import com.melteno.garsabex.module.connection.parser.ConnectionCode;

import java.io.Serializable;

/**
 * Envelope of the replies NetworkManager parses: status, code, responseCode and message.
 * Subclasses add the data or entry field.
 */
public class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean status;

    private int code;

    private int responseCode;

    private String message;

    /**
     * The rule NetworkManager applies: status true, or code 200 or 10000.
     */
    public boolean isSuccess() {
        return status || code == ResponseCode.SUCCESS_CODE || code == ConnectionCode.CODE_SUCCESS;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
