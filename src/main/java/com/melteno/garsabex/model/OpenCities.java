/*
 * Wraps a single Cities value as this entity's data, which stays null until setData is called.
 */
package com.melteno.garsabex.model;

import io.github.galvodex.droidfix.AntilazyLoad;

public class OpenCities extends BaseEntity {
    public OpenCities() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public Cities getData() {
        return data;
    }

    public void setData(Cities data) {
        this.data = data;
    }

    private Cities data;
}
