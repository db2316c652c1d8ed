/*
 * Response bean that turns the common status and the entry string into a ConnectionCode. Callers
 * run checkContent before reading getConnectionCode.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.network.bean.CommonResponse;
import com.raldavik.sjlh.app.main.module.connection.parser.ConnectionCode;

public class CartResponse extends CommonResponse {
    public static final int CODE_NO_DATA = -10;

    private ConnectionCode code = new ConnectionCode();
    private String entry;

    public CartResponse() {
        super();
    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    /**
     * A failed status keeps -11 and maps every other response code to -4. Success gives
     * CODE_NO_DATA when entry is null or empty, and 0 otherwise. parseInt throws
     * NumberFormatException for a non-numeric code.
     */
    public void checkContent() {
        if (!isStatus()) {
            int codeNum =  Integer.parseInt(getResponseCode());
            if (codeNum == -11) {
                code.setCode(-11);
            }else {
                code.setCode(-4);
            }
        } else {
            if (entry == null || entry.isEmpty()) {
                code.setCode(CODE_NO_DATA);
            } else {
                code.setCode(0);
            }
        }
    }

    public ConnectionCode getConnectionCode() {
        return code;
    }
}
