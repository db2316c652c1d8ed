/*
 * Holds a single parent id as a long, read and written through its getter and setter.
 */
package com.melteno.garsabex.model;

import io.github.galvodex.droidfix.AntilazyLoad;

public class LandmarkData {
    private long parentID;
    public LandmarkData() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }
    public long getParentID() {
        return parentID;
    }
    public void setParentID(long parentID) {
        this.parentID = parentID;
    }
}
