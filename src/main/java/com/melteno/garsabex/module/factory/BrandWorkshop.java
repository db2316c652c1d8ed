/*
 * Supplies a fixed cooperation layout with no data binding: getView inflates it once and returns a
 * recycled view unchanged. It sets context and resources directly instead of calling init, so
 * inflater stays null and it inflates through View.inflate.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.view.View;

import com.melteno.garsabex.R;
import com.melteno.garsabex.model.MartShowRow;

public class BrandWorkshop extends AbstractViewWorkshop {

    BrandWorkshop(Context context) {
        this.context = context;
        this.resources = context.getResources();
    }

    @Override
    public int getViewType(MartShowRow martShowItem) {
        return martShowItem.getViewType();
    }

    @Override
    public View getView(MartShowRow martShowItem, View convertView) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.cooperation_layout, null);
        }
        return convertView;
    }
}
