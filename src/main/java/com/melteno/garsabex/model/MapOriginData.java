package com.melteno.garsabex.model;

import java.io.Serializable;

/**
 * The extra part of a landmark.do reply: the city the search ran in and where the results came from
 * (origin 1: the app's own landmarks, 2: the map provider's places).
 */
public class MapOriginData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cityname;

    private int origin;

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }
}
