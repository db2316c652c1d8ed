/*
 * Holds a numfound count and one Relation document, each with a plain getter and setter.
 */
package com.melteno.garsabex.model;

public class ShopLandmarkRelation {

	private	int	numfound;
	private Relation doc;

    public ShopLandmarkRelation(){
        super();
    }

	public Relation getDoc() {
		return doc;
	}

	public void setDoc(Relation doc) {
		this.doc = doc;
	}

	public int getNumfound() {
		return numfound;
	}

	public void setNumfound(int numfound) {
		this.numfound = numfound;
	}

}
