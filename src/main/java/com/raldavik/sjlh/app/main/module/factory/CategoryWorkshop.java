/*
 * Builds and binds a row of up to four category tiles, each an image and a label, and opens a
 * tile's content URL when it is tapped. getView inflates the layout once, caches the slots in a
 * ViewHolder and tags each image with its slot index; one listener per row maps that index back to
 * a cell.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.Category;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.view.EffectImageView;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.util.ArrayList;
import java.util.List;

public class CategoryWorkshop extends AbstractViewWorkshop {

	CategoryWorkshop(Context context,LayoutInflater inflater) {
		init(context,inflater);
	}

	@Override
	public int getViewType(MartShowRow martShow) {
		// The type comes from the row itself rather than a fixed value.
		return martShow.getViewType();
	}

	@Override
	public View getView(MartShowRow martShow, View row) {
		ViewHolder viewHolder = null;
		// A recycled row is reused only if it carries a ViewHolder tag.
		if (row != null && row.getTag() != null) {
			viewHolder = (ViewHolder) row.getTag();
		} else {
			row = inflater.inflate(R.layout.category_row, null);
			viewHolder = new ViewHolder();
			row.setTag(viewHolder);
			viewHolder.cateGoryOnClickListener = new CateGoryOnClickListener();
			EffectImageView imageView = (EffectImageView) row.findViewById(R.id.category_item_image1);
			TextView textView = (TextView) row.findViewById(R.id.category_item_text1);
			imageView.setClickListener(viewHolder.cateGoryOnClickListener);
			viewHolder.categoryImage.add(imageView);
			viewHolder.categoryText.add(textView);

			imageView = (EffectImageView) row.findViewById(R.id.category_item_image2);
			textView = (TextView) row.findViewById(R.id.category_item_text2);
			imageView.setClickListener(viewHolder.cateGoryOnClickListener);
			viewHolder.categoryImage.add(imageView);
			viewHolder.categoryText.add(textView);

			imageView = (EffectImageView) row.findViewById(R.id.category_item_image3);
			textView = (TextView) row.findViewById(R.id.category_item_text3);
			imageView.setClickListener(viewHolder.cateGoryOnClickListener);
			viewHolder.categoryImage.add(imageView);
			viewHolder.categoryText.add(textView);

			imageView = (EffectImageView) row.findViewById(R.id.category_item_image4);
			textView = (TextView) row.findViewById(R.id.category_item_text4);
			imageView.setClickListener(viewHolder.cateGoryOnClickListener);
			viewHolder.categoryImage.add(imageView);
			viewHolder.categoryText.add(textView);
		}
		// The row must be a Category.CategoryRow, or the cast throws ClassCastException.
		List<MartShowCell> cells = ((Category.CategoryRow)martShow).getMartShowCells();
		// Rebinding on every call keeps a recycled row's clicks tied to the row now shown.
		viewHolder.cateGoryOnClickListener.setData(martShow);
		// Only the smaller of the cell count and four slots is bound; nothing here resets the
		// rest, so with three cells slot 3 keeps whatever a recycled row last showed, including
		// its old tag.
		for (int i = 0; i < cells.size() && i < viewHolder.categoryImage.size(); i++) {
			Category.CategoryItem cell = (Category.CategoryItem) cells.get(i);
			ImageView imageView = viewHolder.categoryImage.get(i);
			imageView.setTag(i);
			TextView textView = viewHolder.categoryText.get(i);
			ImageLoader.getInstance().displayImage(
					UrlProvider.getImageUrl(cell.getImgUrl()), imageView);
			textView.setText(cell.getText());
		}
		return row;
	}

	private static class ViewHolder {
		List<ImageView> categoryImage = new ArrayList<ImageView>();
		List<TextView> categoryText = new ArrayList<TextView>();
		CateGoryOnClickListener cateGoryOnClickListener;
	}

	class CateGoryOnClickListener extends SPMListener {
		private MartShowRow martShow;

		public void setData(MartShowRow m) {
			this.martShow = m;
		}

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			List<MartShowCell> cells = ((Category.CategoryRow)martShow).getMartShowCells();
			// A tag that is not an Integer, or is at least the cell count, is rejected; this keeps
			// a left-over slot from opening a cell that is not in the current row.
			if (!(tag instanceof Integer) || (Integer) tag >= cells.size()) {
				return;
			}
			int pos = (Integer) tag;
			String url = ((Category.CategoryItem) cells.get(pos)).getContentUrl();
			// The content URL is expanded to a full URL before the page opens.
			url = UrlProvider.getFullUrl(url);
			startActivity(context, url);
		}

	}
}
