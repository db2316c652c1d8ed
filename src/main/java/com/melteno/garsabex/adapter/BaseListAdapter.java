package com.melteno.garsabex.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list of rows that subclasses fill in contentList; the row count and items come
 * from that list. T is the row type.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected LayoutInflater inflater;
    protected List<T> contentList;

    @Override
    public int getCount() {
        return contentList == null ? 0 : contentList.size();
    }

    @Override
    public Object getItem(int position) {
        return contentList == null || position < 0 || position >= contentList.size() ? null
                : contentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
