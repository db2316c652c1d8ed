/*
 * Base for the response parsers. Each one holds a code, a message and a sum part, a map from JSON
 * key to the part that parses that key, and a flat list of content rows that subclasses fill.
 */
package com.melteno.garsabex.module.connection.parser;

import com.melteno.garsabex.model.BaseModel;
import com.melteno.garsabex.model.MartShowRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ConnectionBean extends BaseModel {

    protected ConnectionCode code = new ConnectionCode();
    protected ConnectionMsg msg = new ConnectionMsg();
    protected ConnectionSum sum = new ConnectionSum();

    /**
     * Subclasses register their parts here in their constructors. Parsing looks up each top-level
     * key and passes its raw value to the matching part.
     */
    protected Map<String, BaseModel> jsonMaps = new HashMap<String, BaseModel>();

    public List<MartShowRow> contentRows = new ArrayList<>();

    public int getCode() {
        return code.getCode();
    }

    public void setCode(int c) {
        code.setCode(c);
    }

    public String getMessage() {
        return msg.getMessage();
    }

    public String getSum() {
        return sum.getSum();
    }
}
