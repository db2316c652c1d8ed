/*
 * Serializable bean holding two strings, memSize and memPer, behind plain getters and setters.
 * Values are stored exactly as given, with no parsing or range check, so both stay null until set.
 */
package com.raldavik.statistics.model;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.Serializable;

public class MemWarnLogInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private String memSize;
    
    private String memPer;

    public MemWarnLogInfo() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public String getMemSize() {
        return memSize;
    }

    public void setMemSize(String memSize) {
        this.memSize = memSize;
    }

    public String getMemPer() {
        return memPer;
    }

    public void setMemPer(String memPer) {
        this.memPer = memPer;
    }
    
    
    
}
