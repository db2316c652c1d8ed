/*
 * Serializable bean holding three strings, pTag, delay and errCode, behind plain getters and
 * setters. Numbers such as a delay must be turned into text by the caller, and no value is
 * checked, so unset fields remain null.
 */
package com.raldavik.statistics.model;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.Serializable;

public class ReqFailLogInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private String pTag;
    
    private String delay;
    
    private String errCode;

    public ReqFailLogInfo() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public String getpTag() {
        return pTag;
    }

    public void setpTag(String pTag) {
        this.pTag = pTag;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }
    
    
}
