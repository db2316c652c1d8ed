/*
 * Response entity carrying one LandmarkData payload, which starts out as an empty non-null
 * instance.
 */
package com.melteno.garsabex.model;

public class AddLandmarkDate extends BaseEntity {

    private LandmarkData data = new LandmarkData();

    public LandmarkData getData() {
        return data;
    }

    public void setData(LandmarkData data) {
        this.data = data;
    }
}
