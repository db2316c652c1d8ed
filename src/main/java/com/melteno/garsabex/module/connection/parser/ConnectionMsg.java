/*
 * Stores the "msg" field exactly as the raw string it receives, with no parsing; the value is null
 * until it is set.
 */
package com.melteno.garsabex.module.connection.parser;

import com.melteno.garsabex.model.BaseModel;

public class ConnectionMsg extends BaseModel{

    private String message;

    public ConnectionMsg() {
        super();
    }

    @Override
    public String getJSONKey() {
        return "msg";
    }

    @Override
    public void fromJSONString(String jsonString) {
        message = jsonString;
    }

    public String getMessage() {
        return message;
    }
}
