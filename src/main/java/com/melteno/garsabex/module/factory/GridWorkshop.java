/*
 * Builds grid rows by handing each row to a GridWorkAdapter, which supplies the view. The adapter
 * is kept in the view's tag holder, so a recycled view reuses its adapter and only receives new
 * data.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.melteno.garsabex.adapter.GridWorkAdapter;
import com.melteno.garsabex.model.MartShowRow;

public class GridWorkshop extends AbstractViewWorkshop {

	GridWorkshop(Context context, LayoutInflater inflater) {
		init(context, inflater);
	}

	@Override
	public int getViewType(MartShowRow martShow) {
		// The type comes from the row itself, so grid rows of different types recycle separately.
		return martShow.getViewType();
	}

	@Override
	public View getView(MartShowRow martShowItem, View convertView) {
		ViewHolder viewHolder;
		if(convertView != null && convertView.getTag() != null){
			viewHolder = (ViewHolder)convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			viewHolder.gridWorkAdapter = new GridWorkAdapter(context, inflater, martShowItem);
			convertView = viewHolder.gridWorkAdapter.getView();
			convertView.setTag(viewHolder);
		}
		// Also runs for a new view, so the adapter built from this row receives it again through
		// setData.
		viewHolder.gridWorkAdapter.setData(martShowItem);
		return convertView;
	}

	private static class ViewHolder {
		GridWorkAdapter gridWorkAdapter;
	}
}
