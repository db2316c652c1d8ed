/*
 * Serializable bean for one disk warning, filled by DiskWarnUtil.addDiskWarnStatistics and turned
 * into JSON by fastjson, which reads it through the getters. All five values are strings: four
 * byte counts from StorageUtil written as decimal text, plus the install location.
 */
package com.raldavik.statistics.model;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.Serializable;

public class DiskWarnLogInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    
    
    /**
     * Free internal bytes as text, e.g. a free size of 104857600 is stored as "104857600".
     */
    private String interAvailSize;
    
    private String interTotalSize;
    
    private String exterAvailSize;
    
    private String exterTotalSize;
    
    /**
     * Either "inter" or "exter", the two values DiskWarnUtil.getInstallLoc returns.
     */
    private String installLoc;

    public DiskWarnLogInfo() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public String getInterAvailSize() {
        return interAvailSize;
    }

    public void setInterAvailSize(String interAvailSize) {
        this.interAvailSize = interAvailSize;
    }

    public String getInterTotalSize() {
        return interTotalSize;
    }

    public void setInterTotalSize(String interTotalSize) {
        this.interTotalSize = interTotalSize;
    }

    public String getExterAvailSize() {
        return exterAvailSize;
    }

    public void setExterAvailSize(String exterAvailSize) {
        this.exterAvailSize = exterAvailSize;
    }

    public String getExterTotalSize() {
        return exterTotalSize;
    }

    public void setExterTotalSize(String exterTotalSize) {
        this.exterTotalSize = exterTotalSize;
    }

    public String getInstallLoc() {
        return installLoc;
    }

    public void setInstallLoc(String installLoc) {
        this.installLoc = installLoc;
    }
    
    
    
}
