/*
 * A row with no content, shown as the empty-banner view type.
 */
package com.melteno.garsabex.model;

import com.melteno.garsabex.module.factory.MartShowFactory;

/**
 * 无任何内容
 */

public class EmptyRow extends MartShowRow {
    @Override
    public int getViewType() {
        return MartShowFactory.VIEW_TYPE_EMPTY_BANNER;
    }
}
