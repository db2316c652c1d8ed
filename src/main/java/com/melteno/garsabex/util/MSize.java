/*
 * Mutable width and height pair with field-by-field comparison and copying.
 */
package com.melteno.garsabex.util;

public class MSize {
    public int width;
    public int height;

    public MSize() {
    }

    public MSize(int cx,  int cy) {
        this.width = cx;
        this.height = cy;
    }

    /**
     * These overloads don't override equals(Object), so collections and maps still compare MSize
     * objects by identity.
     */
    public boolean equals(int cx, int cy) {
        return this.width == cx && this.height == cy;
    }
    public boolean equals(MSize size) {
        return size != null ? this.equals(size.width, size.height) : false;
    }
    /**
     * A null argument leaves the fields unchanged.
     */
    public void copy(MSize size) {
        if (size != null) {
            this.width = size.width;
            this.height = size.height;
        }
    }

    public String toString() {
        return new String("MSize: width = "+width+" height= "+height);
    }
}
