/*
 * Renders a row by delegating to a GridWorkAdapter, which both builds the row's view and binds
 * data into it. One adapter is created per inflated view and kept in that view's tag holder. Every
 * later getView on the same view reuses the adapter and hands it the current row.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.raldavik.sjlh.app.main.adapter.GridWorkAdapter;
import com.raldavik.sjlh.app.main.model.MartShowRow;

public class GridWorkshop extends AbstractViewWorkshop {

    GridWorkshop(Context context, LayoutInflater inflater) {
        super.init(context, inflater);
    }

    @Override
    public int getViewType(MartShowRow data) {
        // The view type comes from the row itself rather than a fixed code.
        return data.getViewType();
    }

    @Override
    public View getView(MartShowRow data, View convertView) {
        ViewHolder holder;
        View ret;
        if (convertView != null && convertView.getTag() != null) {
            ret = convertView;
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            // The adapter is built with the first row so it can produce its view. setData below
            // still runs for new views too.
            holder.gridWorkAdapter = new GridWorkAdapter(context, inflater, data);
            ret = holder.gridWorkAdapter.getView();
            ret.setTag(holder);
        }
        holder.gridWorkAdapter.setData(data);
        return ret;
    }

    private static class ViewHolder {
        GridWorkAdapter gridWorkAdapter;
    }
}
