/*
 * Response code read from the "responseCode" field whose success value is 0 rather than 10000, so
 * the inherited error() treats only 0 as success.
 */
package com.melteno.garsabex.module.connection.parser;

public class CategoryCode extends ConnectionCode {

    private static final int CODE_CATEGORY_CODE = 0;

    public CategoryCode() {
        super();
    }

    @Override
    public String getJSONKey() {
        return "responseCode";
    }

    @Override
    public int getCodeSuccess() {
        return CODE_CATEGORY_CODE;
    }

    /**
     * Compares only the parsed integer codes; a null argument gives false.
     */
    public boolean equals(CategoryCode categoryCode) {
        if(categoryCode == null)
            return false;
        else
            return getCode()==categoryCode.getCode();
    }
}
