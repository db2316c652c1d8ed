/*
 * Holds the response's "message" field exactly as received: fromJSONString stores the raw text
 * without parsing it, and getMessage returns it.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import com.raldavik.sjlh.app.main.model.BaseModel;

public class ConnectionMsg extends BaseModel {
    private String message;

    public ConnectionMsg() {
    }

    public void fromJSONString(String response) {
        message = response;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String getJSONKey() {
        return "message";
    }
}
