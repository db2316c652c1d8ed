/*
 * A header row shown above a group of favorite goods; it holds only the group's top text as its
 * title and renders as the favorite-header view type.
 */
package com.melteno.garsabex.model;

import com.melteno.garsabex.module.factory.MartShowFactory;

/**
 * 猜你喜欢模块 Header
 */

public class FavoriteHeaderShow extends MartShowRow
{
    private String title;

    public FavoriteHeaderShow(FavoriteShow.FavoriteRow favoriteRow)
    {
        // A null row leaves the title null.
        if (favoriteRow != null)
            title = favoriteRow.getTopText();
    }

    @Override
    public int getViewType()
    {
        return MartShowFactory.VIEW_TYPE_FAVORITE_HEADER;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
