package com.melteno.garsabex.model;

import java.io.Serializable;

/**
 * doc of a getShopLandmarkRelation reply. relationType 0 or below: the shops do not serve the landmark.
 */
public class Relation implements Serializable {

    private static final long serialVersionUID = 1L;

    private int relationType;

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }
}
