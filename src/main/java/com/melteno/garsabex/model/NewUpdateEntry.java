/*
 * Holds two integer-keyed maps, one of NewUpdateInfo values and one of NewUpdatePatchInfo values.
 * Both start as empty maps, so the getters return a non-null map unless a setter was given null.
 * The getters hand back the stored map itself, so changes made through it affect this entry.
 */
package com.melteno.garsabex.model;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.HashMap;
import java.util.Map;

public class NewUpdateEntry {

    private Map<Integer, NewUpdateInfo> androidUpdate = new HashMap<Integer, NewUpdateInfo>();

    public NewUpdateEntry() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public Map<Integer, NewUpdateInfo> getAndroidUpdate() {
        return androidUpdate;
    }

    public void setAndroidUpdate(Map<Integer, NewUpdateInfo> androidUpdate) {
        this.androidUpdate = androidUpdate;
    }

    public Map<Integer, NewUpdatePatchInfo> getAndroidPatch() {
        return androidPatch;
    }

    public void setAndroidPatch(Map<Integer, NewUpdatePatchInfo> androidPatch) {
        this.androidPatch = androidPatch;
    }

    private Map<Integer, NewUpdatePatchInfo> androidPatch = new HashMap<Integer, NewUpdatePatchInfo>();

}
