/*
 * Result code for category responses: success is the value 0, read from the "responseCode" field,
 * and two instances are equal when their numeric codes match.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

/**
 * 分类返回码
 */
public class CategoryCode extends ConnectionCode {
    private static final int CODE_CATEGORY_CODE = 0;

    public boolean equals(CategoryCode code) {
        if (code == null) {
            return false;
        }
        return this.getCode() == code.getCode();
    }

    public int getCodeSuccess() {
        return CODE_CATEGORY_CODE;
    }

    public String getJSONKey() {
        return "responseCode";
    }

}
