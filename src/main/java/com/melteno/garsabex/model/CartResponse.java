/*
 * Maps a server reply's status, response code and entry text onto one ConnectionCode result.
 * checkContent must run before getConnectionCode is read, because until then the held code is the
 * one made by the default ConnectionCode constructor.
 */
package com.melteno.garsabex.model;

import com.raldavik.customnetwork.response.CommonResponse;
import com.melteno.garsabex.module.connection.parser.ConnectionCode;

import io.github.galvodex.droidfix.AntilazyLoad;

public class CartResponse extends CommonResponse{

    public final static int CODE_NO_DATA = -10;

    private ConnectionCode code = new ConnectionCode();


    private String entry;

    public CartResponse() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }


    public void checkContent() {
        if (!this.isStatus()) {
            // The response code is parsed only on failure, and a non-numeric value makes
            // Integer.parseInt throw NumberFormatException out of this method.
            int responseCode = Integer.parseInt(this.getResponseCode());
            if (responseCode == ConnectionCode.CODE_NOT_LOGIN) {
                code.setCode(ConnectionCode.CODE_NOT_LOGIN);
            }else {
                code.setCode(ConnectionCode.CODE_SERVICE_ERROR);
            }
        }else{
            // A successful status with a null or empty entry counts as no data (-10), not as
            // success.
            if(entry == null || entry.isEmpty()){
                code.setCode(CODE_NO_DATA);
            }else{
                code.setCode(ConnectionCode.CODE_SUCCESS);
            }
        }
    }

    public ConnectionCode getConnectionCode() {
        return code;
    }
}
