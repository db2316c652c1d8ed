package com.melteno.garsabex.model;

/**
 * 无任何内容
 */

public class EmptyRow extends MartShowRow {
    /**
     * Fixed view type 7 for a row that shows no content.
     */
    @Override
    public int getViewType() {
        return 7;
    }
}
