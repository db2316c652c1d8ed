/*
 * Renders a row of three image tiles and opens the content URL of the tile that is tapped. getView
 * builds a view, or reuses one, whose ViewHolder holds three MultiImageView tiles. Each tile is
 * tagged with its position 0, 1 or 2 and wired to one shared click listener, and corner and edge
 * drawing is set once, when the view is inflated. Images are bound, and the row handed to the
 * listener, only for rows with at least three cells. onClick then resolves the tapped tile's cell
 * by its tag.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.MomentShow;
import com.raldavik.sjlh.app.main.model.MomentShowV4;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.util.ImageLoaderHelper;
import com.raldavik.sjlh.app.main.view.MultiImageView;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.util.List;

public class MealsWorkshop extends AbstractViewWorkshop {
	private DisplayImageOptions options;

	public MealsWorkshop(Context context, LayoutInflater inflater) {
		init(context, inflater);
		// These options are passed only for the first tile's image; the second and third tiles
		// load with the image loader's defaults.
		options = ImageLoaderHelper.getItemDefaultImageOptions();
	}

	@Override
	public View getView(MartShowRow row, View view) {
		ViewHolder holder = null;
		if (view == null || view.getTag() == null) {
			view = inflater.inflate(R.layout.view_meals, null);
			holder = new ViewHolder();
			holder.itemOnClickListener = new ItemOnClickListener();
			holder.mealFirst = (MultiImageView) view.findViewById(R.id.meals_first);
			// Corner, edge and gray-corner settings are applied only on inflation; a reused view
			// keeps them because every tile in every row gets the same ones.
			holder.mealFirst.setDrawCorner(true, true, false, false);
			// Each tile's fixed tag is its cell position, which onClick uses to index the bound
			// row.
			holder.mealFirst.setTag(0);
			holder.mealFirst.setOnClickListener(holder.itemOnClickListener);
			holder.mealSecond = (MultiImageView) view.findViewById(R.id.meals_second);
			holder.mealSecond.setDrawCorner(false, false, false, true);
			holder.mealSecond.setDrawEdge(true, false, true, true);
			holder.mealSecond.loadGrayCorner();
			holder.mealSecond.setTag(1);
			holder.mealSecond.setOnClickListener(holder.itemOnClickListener);
			holder.mealThird = (MultiImageView) view.findViewById(R.id.meals_third);
			holder.mealThird.setDrawCorner(false, false, true, false);
			holder.mealThird.setDrawEdge(false, false, true, true);
			holder.mealThird.loadGrayCorner();
			holder.mealThird.setTag(2);
			holder.mealThird.setOnClickListener(holder.itemOnClickListener);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		MomentShowV4.MomentShowRowV4 mealRow = (MomentShowV4.MomentShowRowV4)row;
		// When a row has fewer than three cells, images are not loaded and setData is not called,
		// so the tiles and the listener keep whatever they held before.
		if (mealRow.getMartShowCells().size() >= 3) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			List<MartShowCell> cells = mealRow.getMartShowCells();
			imageLoader.displayImage(((MomentShow.MomentShowItem)cells.get(0)).getImg(), holder.mealFirst, options);
			imageLoader.displayImage(((MomentShow.MomentShowItem)cells.get(1)).getImg(), holder.mealSecond);
			imageLoader.displayImage(((MomentShow.MomentShowItem)cells.get(2)).getImg(), holder.mealThird);
			holder.itemOnClickListener.setData(row);
		}
		return view;
	}

	class ItemOnClickListener extends SPMListener {
		private MartShowRow martShow = null;

		public void setData(MartShowRow m) {
			martShow = m;
		}

		@Override
		public void onClick(View v) {
			// The row is null until setData has run, so the check below covers taps before the
			// first bind.
			MomentShowV4.MomentShowRowV4 mmRow = (MomentShowV4.MomentShowRowV4) martShow;
			int pos = (Integer) v.getTag();
			// Ignores a tap before any row is bound, or a tile whose position is past the end of the current row's cells.
			if (mmRow == null || pos >= mmRow.getMartShowCells().size()) {
				return;
			}
			MartShowCell cell = (MartShowCell) mmRow.getMartShowCells().get(pos);
			// The cell's content URL is expanded with getFullUrl before it is handed to
			// startActivity.
			String url = UrlProvider.getFullUrl(cell.getContentUrl());
			startActivity(context, url);
		}

	}

	private static class ViewHolder {
		MultiImageView mealFirst;
		MultiImageView mealSecond;
		MultiImageView mealThird;
		ItemOnClickListener itemOnClickListener;
	}

	@Override
	public int getViewType(MartShowRow row) {
		return MartShowFactory.VIEW_TYPE_MOMENT_V4;
	}
}
