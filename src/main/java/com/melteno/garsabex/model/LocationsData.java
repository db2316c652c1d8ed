/*
 * Holds a list of LocationInfor results together with a MapOriginData extra, on top of what
 * BaseEntity provides.
 */
package com.melteno.garsabex.model;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;

public class LocationsData extends BaseEntity {

    /** 返回数据集 */
    private ArrayList<LocationInfor> data = new ArrayList<LocationInfor>();

    /** 原始输入数据 */
    private MapOriginData extra;

    public LocationsData() {
        super();
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Returns the list itself; it starts empty, so it is null only after setData(null).
     */
    public ArrayList<LocationInfor> getData() {
        return data;
    }

    public void setData(ArrayList<LocationInfor> data) {
        this.data = data;
    }

    public MapOriginData getExtra() {
        return extra;
    }

    public void setExtra(MapOriginData extra) {
        this.extra = extra;
    }
}
