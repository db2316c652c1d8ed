/*
 * Holds the raw text of the "sum" field without parsing it. It stays null until fromJSONString
 * runs, and getSum returns whatever text was stored.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import com.raldavik.sjlh.app.main.model.BaseModel;

public class ConnectionSum extends BaseModel {
    private String sum = null;

    public ConnectionSum() {
    }

    @Override
    public void fromJSONString(String response) {
        sum = response;
    }

    public String getSum() {
        return sum;
    }

    @Override
    public String getJSONKey() {
        return "sum";
    }

}
