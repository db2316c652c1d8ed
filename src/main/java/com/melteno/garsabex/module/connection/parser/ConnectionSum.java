/*
 * Stores the "sum" field as the raw string it receives. getSum returns null until fromJSONString
 * has been called.
 */
package com.melteno.garsabex.module.connection.parser;

import com.melteno.garsabex.model.BaseModel;

public class ConnectionSum extends BaseModel {

    private String sum = null;

    public ConnectionSum() {
        super();
    }

    public String getJSONKey() {
        return "sum";
    }

    @Override
    public void fromJSONString(String jsonString) {
        sum = jsonString;
    }

    public String getSum() {
        return sum;
    }
}
