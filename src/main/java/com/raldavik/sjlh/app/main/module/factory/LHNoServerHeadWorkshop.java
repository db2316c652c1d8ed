/*
 * Supplies the header view for a row: it inflates lh_no_service_head_v2 once, binds no row data,
 * and hands back any non-null convertView unchanged; every row maps to the constant view type 24.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowRow;

/**
 * 没货到家头部title点Workshop
 *
 */
public class LHNoServerHeadWorkshop extends AbstractViewWorkshop {
    public LHNoServerHeadWorkshop(Context context, LayoutInflater inflater) {
        this.init(context, inflater);
    }

    @Override
    public View getView(MartShowRow row, View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lh_no_service_head_v2, null);
        }
        return convertView;
    }

    @Override
    public int getViewType(MartShowRow row) {
        return 24;
    }

}
