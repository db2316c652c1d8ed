/*
 * Wraps a single NewUpdateEntry as this entity's entry, which stays null until setEntry is called.
 */
package com.melteno.garsabex.model;

import io.github.galvodex.droidfix.AntilazyLoad;

public class NewUpdateData extends BaseEntity {

    public NewUpdateData() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public NewUpdateEntry getEntry() {
        return entry;
    }

    public void setEntry(NewUpdateEntry entry) {
        this.entry = entry;
    }

    private NewUpdateEntry entry;
}
