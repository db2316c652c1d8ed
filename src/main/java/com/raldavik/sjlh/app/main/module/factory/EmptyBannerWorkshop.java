/*
 * Supplies a fixed empty banner row that binds no data.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowRow;

public class EmptyBannerWorkshop extends AbstractViewWorkshop {
	EmptyBannerWorkshop(Context mContext, LayoutInflater inflater) {
		init(mContext, inflater);
	}

	@Override
	public View getView(MartShowRow martShow, View row) {

		// Any non-null recycled row is returned as it is, since the layout has nothing to bind.
		if (row == null) {
			row = inflater.inflate(R.layout.empty_banner_layout, null);
		}
		return row;
	}

	@Override
	public int getViewType(MartShowRow martShow) {
		return 7;
	}
}
