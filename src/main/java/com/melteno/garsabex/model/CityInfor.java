package com.melteno.garsabex.model;

import java.io.Serializable;

/**
 * An open city: its name and center point, from opencity.do or from a "lat,lng" center string.
 */
public class CityInfor implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private double lat;

    private double lng;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * Takes the center as "lat,lng", e.g. "30.280059,120.161693". A string without both parts
     * leaves lat and lng unchanged; a part that is not a number throws NumberFormatException.
     */
    public void setCenter(String center) {
        if (center == null) {
            return;
        }
        String[] parts = center.split(",");
        if (parts.length == 2) {
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
        }
    }
}
