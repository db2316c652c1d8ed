/*
 * Serializable bean with no logic: each of the six fields has a plain getter and setter, and every
 * value except the two flags is a string, even version and size.
 */
package com.melteno.garsabex.model;

import java.io.Serializable;

/**
 * androidUpdate["0"] of the update reply. need: a newer version exists; force: it must be installed.
 * size and content are shown in the update dialog.
 */
public class NewUpdateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Held as a string, so this bean does no version comparison; whether to update rests on need.
     */
    private String appVersion;

    private String file;

    private String size;

    private String content;

    private boolean force;

    private boolean need;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The is prefix follows the bean convention for booleans, so the property names stay force and
     * need.
     */
    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isNeed() {
        return need;
    }

    public void setNeed(boolean need) {
        this.need = need;
    }
}
