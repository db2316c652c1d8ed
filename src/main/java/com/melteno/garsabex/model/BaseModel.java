/*
 * Serializable base whose JSON key is null and whose parsing does nothing unless a subclass
 * overrides them.
 */
package com.melteno.garsabex.model;

import java.io.Serializable;

/**
 * Model 基础类
 *
 */
public class BaseModel implements Serializable {

    public String getJSONKey() {
        return null;
    }

    public void fromJSONString(String jsonString) {
    }
}
