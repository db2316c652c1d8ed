package com.melteno.garsabex.model;

import java.io.Serializable;

/**
 * androidPatch["0"] of the update reply: the patch file, its MD5 (tag) and whether it is to be loaded.
 */
public class NewUpdatePatchInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String file;

    private String tag;

    private boolean loadPatch;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isLoadPatch() {
        return loadPatch;
    }

    public void setLoadPatch(boolean loadPatch) {
        this.loadPatch = loadPatch;
    }
}
