/*
 * Wraps a list of CityInfor entries, which stays null until setCity is called.
 */
package com.melteno.garsabex.model;

import java.util.ArrayList;

public class Cities {

    private ArrayList<CityInfor> city;

    public ArrayList<CityInfor> getCity() {
        return city;
    }

    public void setCity(ArrayList<CityInfor> city) {
        this.city = city;
    }
}
