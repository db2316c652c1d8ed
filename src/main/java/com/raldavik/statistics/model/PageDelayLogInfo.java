/*
 * Serializable bean holding a page tag and a delay as strings plus an int flag, each behind a
 * plain getter and setter. Nothing is validated; the strings stay null and flag stays 0 until
 * their setters are called.
 */
package com.raldavik.statistics.model;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.Serializable;

public class PageDelayLogInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pTag;

    private String delay;

    private int flag;

    public PageDelayLogInfo() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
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

}
