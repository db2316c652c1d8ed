/*
 * Adds a list of LocationInfor entries to CommonResponse; the list stays null until set.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.network.bean.CommonResponse;

import java.util.ArrayList;

public class LocationsData extends CommonResponse {
    private ArrayList<LocationInfor> entry;

    public ArrayList<LocationInfor> getEntry() {
        return entry;
    }

    public void setEntry(ArrayList<LocationInfor> entry) {
        this.entry = entry;
    }
}
