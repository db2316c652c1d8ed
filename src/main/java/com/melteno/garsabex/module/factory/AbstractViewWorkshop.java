/*
 * Base for the list-row view builders. Each subclass reports a view type for a row and builds or
 * rebinds a row view from it, using the context, resources and inflater that init sets.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.melteno.garsabex.model.MartShowRow;

public abstract class AbstractViewWorkshop {

    protected Context context = null;

    protected Resources resources = null;

    protected LayoutInflater inflater = null;

    protected void init(Context context, LayoutInflater inflater) {
        this.context = context;
        this.resources = context.getResources();
        this.inflater = inflater;
    }

    public abstract int getViewType(MartShowRow martShowItem);

    public abstract View getView(MartShowRow martShowItem, View convertView);

}
