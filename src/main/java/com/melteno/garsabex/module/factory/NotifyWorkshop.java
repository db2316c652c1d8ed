/*
 * Workshop that builds nothing: it reports view type -1, which matches none of the factory's
 * constants, and getView always returns null without inflating a layout.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.melteno.garsabex.model.MartShowRow;

/**
 * 空实现
 */
public class NotifyWorkshop extends AbstractViewWorkshop {

    NotifyWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    @Override
    public int getViewType(MartShowRow martShowItem) {
        return -1;
    }

    @Override
    public View getView(MartShowRow martShowItem, View convertView) {
        return null;
    }
}
