package com.melteno.garsabex.model;

/**
 * 猜你喜欢模块 Header
 */

public class FavoriteHeaderShow extends MartShowRow
{
    private String title;

    /**
     * A null row leaves title null; FavoriteShow sets the title again after construction.
     */
    public FavoriteHeaderShow(FavoriteShow.FavoriteRow favoriteRow)
    {
        if (favoriteRow != null)
            title = favoriteRow.getTopText();
    }

    @Override
    public int getViewType()
    {
        return 20;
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
