/*
 * Supplies a blank banner row: it inflates the empty banner layout when there is no recycled view
 * and otherwise hands the recycled view back unchanged, with no data to bind.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.melteno.garsabex.R;
import com.melteno.garsabex.model.MartShowRow;

public class EmptyBannerWorkshop extends AbstractViewWorkshop {

	EmptyBannerWorkshop(Context context, LayoutInflater inflater) {
		init(context, inflater);
	}

	@Override
	public int getViewType(MartShowRow martShowItem) {
		// Returns a fixed type regardless of the row passed in.
		return 7;
	}

	@Override
	public View getView(MartShowRow martShowItem, View convertView) {
		if (convertView == null) {
		    View view = inflater.inflate(R.layout.empty_banner_layout, null);
			return view;
		}
		return convertView;
	}
}
