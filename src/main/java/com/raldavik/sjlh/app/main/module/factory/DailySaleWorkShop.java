/*
 * Builds and binds the daily sale block: a title above four images sized as fractions of the
 * screen width, each opening its cell's content URL when tapped. getView inflates the layout once,
 * caches the title and images in a ViewHolder with one shared listener, and gives the images fixed
 * tags 0 to 3 that the listener uses as cell indexes.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.DailySale;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.util.ImageLoaderHelper;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;

import java.util.List;

public class DailySaleWorkShop extends AbstractViewWorkshop {

	DailySaleWorkShop( Context context,LayoutInflater inflater) {
		init(context,inflater);
	}

	@Override
	public int getViewType(MartShowRow martShow) {
		return martShow.getViewType();
	}

	@Override
	public View getView(MartShowRow martShow, View row) {
		ViewHolder viewHolder = null;
		// A recycled row is reused only if it carries a ViewHolder tag.
		if (row != null && row.getTag() != null) {
			viewHolder = (ViewHolder) row.getTag();
		} else {
			row = inflater.inflate(R.layout.workshop_dailybuy, null);
			viewHolder = new ViewHolder();
			row.setTag(viewHolder);
			viewHolder.dailyBuyTitle = (TextView) row
					.findViewById(R.id.daily_buy_title);
			viewHolder.imageView0 = (ImageView) row
					.findViewById(R.id.dailybuy_pic0);
			viewHolder.imageView1 = (ImageView) row
					.findViewById(R.id.dailybuy_pic1);
			viewHolder.imageView2 = (ImageView) row
					.findViewById(R.id.dailybuy_pic2);
			viewHolder.imageView3 = (ImageView) row
					.findViewById(R.id.dailybuy_pic3);
			viewHolder.itemOnClickListener = new ItemOnClickListener();
			viewHolder.imageView0.setOnClickListener(viewHolder.itemOnClickListener);
			viewHolder.imageView1.setOnClickListener(viewHolder.itemOnClickListener);
			viewHolder.imageView2.setOnClickListener(viewHolder.itemOnClickListener);
			viewHolder.imageView3.setOnClickListener(viewHolder.itemOnClickListener);

			// These tags are set once at inflation and never change, so image n always maps to
			// cell n.
			viewHolder.imageView0.setTag(0);
			viewHolder.imageView1.setTag(1);
			viewHolder.imageView2.setTag(2);
			viewHolder.imageView3.setTag(3);
		}
		List<MartShowCell> cells = martShow.getMartShowCells();
		// At least four cells are needed. With fewer, the title and images are cleared and the
		// listener gets this row.
		if (cells == null || cells.size() < 4) {
			viewHolder.dailyBuyTitle.setText(null);
			ImageLoader.getInstance().displayImage(null, viewHolder.imageView0);
			ImageLoader.getInstance().displayImage(null, viewHolder.imageView1);
			ImageLoader.getInstance().displayImage(null, viewHolder.imageView2);
			ImageLoader.getInstance().displayImage(null, viewHolder.imageView3);
			// Taps still reach the listener in this case: with two cells, images 0 and 1 open
			// those cells even though their pictures were cleared, while images 2 and 3 do
			// nothing.
			viewHolder.itemOnClickListener.setData(martShow);
			return row;
		}
		String title = null;

		DailySale.DailySaleCell promotitem = ((DailySale.DailySaleCell) cells.get(0));
		// A DailyScaleRow supplies its own head text as the title; any other row uses the first
		// cell's resource name.
		if(DailySale.DailyScaleRow.class.isInstance(martShow)){
			title = ((DailySale.DailyScaleRow) martShow).getInternalHeadText();
		}else{
			title = promotitem.getResName();
		}
		viewHolder.dailyBuyTitle.setText(title);
		
		// The width is divided by 10 with integer division before scaling: on a 1080-pixel screen
		// this gives 108 * 4 = 432 here, 648 for image 1 and 324 for images 2 and 3.
		String url = UrlProvider.getImageUrl(context,promotitem.getImgUrl(), (DisplayUtils.getScreenWidthPixels(context) / 10) * 4);
		// Only the first image gets options built from the dailybuy drawable; the other three are
		// loaded without explicit options.
		DisplayImageOptions displayImageOptions2 = ImageLoaderHelper.getImageOptions(context.getResources().getDrawable(R.drawable.dailybuy), true);
		ImageLoader.getInstance().displayImage(url, viewHolder.imageView0, displayImageOptions2);

		promotitem = ((DailySale.DailySaleCell) cells.get(1));
		url = UrlProvider.getImageUrl(context,promotitem.getImgUrl(),(DisplayUtils.getScreenWidthPixels(context)/10)*6);
		ImageLoader.getInstance().displayImage(url, viewHolder.imageView1);

		promotitem = ((DailySale.DailySaleCell) cells.get(2));
		url = UrlProvider.getImageUrl(context,promotitem.getImgUrl(),(DisplayUtils.getScreenWidthPixels(context)/10)*3);
		ImageLoader.getInstance().displayImage(url, viewHolder.imageView2);

		promotitem = ((DailySale.DailySaleCell) cells.get(3));
		url = UrlProvider.getImageUrl(context,promotitem.getImgUrl(),(DisplayUtils.getScreenWidthPixels(context)/10)*3);
		ImageLoader.getInstance().displayImage(url, viewHolder.imageView3);

		viewHolder.itemOnClickListener.setData(martShow);
		return row;
	}

	private static class ViewHolder {
		TextView dailyBuyTitle;
		ImageView imageView0;
		ImageView imageView1;
		ImageView imageView2;
		ImageView imageView3;
		ItemOnClickListener itemOnClickListener;
	}

	class ItemOnClickListener extends SPMListener {
		private MartShowRow martShow;

		public void setData(MartShowRow m) {
			this.martShow = m;
		}

		@Override
		public void onClick(View v) {
			// The cast relies on the Integer tags set at inflation.
			int pos = (Integer) v.getTag();
			List<MartShowCell> cells = martShow.getMartShowCells();
			// A missing cell list, or an index at or past the cell count, ends the tap without
			// navigation.
			if (cells == null || pos >= cells.size()) {
				return;
			}
			String url = ((DailySale.DailySaleCell) martShow
					.getMartShowCells().get(pos)).getContentUrl();
			url = UrlProvider.getFullUrl(url);
			startActivity(context, url);
		}
	}
}
