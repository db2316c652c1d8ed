/*
 * Response entity holding a list of Address entries, initialised to an empty list so iteration
 * works before any set.
 */
package com.melteno.garsabex.model;

import java.util.ArrayList;

public class AddressData extends BaseEntity {

    private ArrayList<Address> entry =  new ArrayList<Address>();

    public ArrayList<Address> getEntry() {
        return entry;
    }

    public void setEntry(ArrayList<Address> entry) {
        this.entry = entry;
    }
}
