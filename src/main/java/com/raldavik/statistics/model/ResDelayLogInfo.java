/*
 * Serializable bean holding two strings, resTag and delay, behind plain getters and setters.
 * Neither value is checked or converted here, so both stay null until set.
 */
package com.raldavik.statistics.model;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.Serializable;

public class ResDelayLogInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String resTag;

    private String delay;

    public ResDelayLogInfo() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public String getResTag() {
        return resTag;
    }

    public void setResTag(String resTag) {
        this.resTag = resTag;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

}
