/*
 * Builds and recycles the row that shows a favorites section title. It inflates the header layout
 * once, keeps its title view in a holder stored as the view's tag, and writes the row's title on
 * every call.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melteno.garsabex.R;
import com.melteno.garsabex.model.FavoriteHeaderShow;
import com.melteno.garsabex.model.MartShowRow;

public class FavoriteHeaderWorkShop extends AbstractViewWorkshop {

	public FavoriteHeaderWorkShop(Context context, LayoutInflater inflater) {
		init(context, inflater);
	}

	@Override
	public int getViewType(MartShowRow martShowItem) {
		// A fixed type, the same for every row, so all header rows share one recycling pool.
		return 20;
	}

	@Override
	public View getView(MartShowRow martShowRow, View convertView) {
		ViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.favorite_header_layout,
					null);
			holder = new ViewHolder();
			holder.favoriteHeaderName = (TextView) convertView
					.findViewById(R.id.favorite_header_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Assumes the row is a FavoriteHeaderShow; any other row type throws ClassCastException
		// here.
		FavoriteHeaderShow favoriteHeaderShow = (FavoriteHeaderShow) martShowRow;
		holder.favoriteHeaderName.setText(favoriteHeaderShow.getTitle());
		return convertView;
	}

	private static class ViewHolder {
		TextView favoriteHeaderName;
	}

}
