/*
 * Builds and refreshes a three-column group-buy row from a MartShowRow whose cells are all treated
 * as GroupBuyCell. On first use, getView inflates the layout and stores the left, middle and right
 * views in index-aligned lists inside a ViewHolder, which it keeps as the view's tag. One click
 * listener is shared by every clickable part of the row. Each call rebinds that listener to the
 * current row and then fills the columns by index. A click reads the column index from the clicked
 * view's tag and opens that cell's content URL.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.GroupBuy.GroupBuyCell;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.view.RoundImageView;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.util.ArrayList;
import java.util.List;

public class GroupWorkshop extends AbstractViewWorkshop {

	GroupWorkshop(Context context, LayoutInflater inflater) {
		init(context, inflater);
	}

	@Override
	public int getViewType(MartShowRow martRow) {
		return martRow.getViewType();
	}

	@Override
	public View getView(MartShowRow martShow, View convertView) {
		ViewHolder vh = null;
		// Rows with fewer than three cells are not bound. The passed convertView is returned
		// unchanged, so a null argument comes back as null.
		if (martShow.getMartShowCells().size() < 3) {
			return convertView;
		}
		
		// A view with no tag was not built here, so it is inflated anew rather than cast to a
		// ViewHolder.
		if (null == convertView || null == convertView.getTag()) {
			convertView = inflater.inflate(R.layout.group_buy_layout, null);
			vh = new ViewHolder();
			vh.itemOnClickListener = new ItemOnClickListener();
			
			RelativeLayout leftCell = (RelativeLayout) convertView.findViewById(R.id.group_buy_left);
			ImageView leftMark = (ImageView) convertView.findViewById(R.id.group_buy_left_mark);
			ImageView leftItem = (ImageView) convertView.findViewById(R.id.group_buy_left_item);
			TextView leftName = (TextView) convertView.findViewById(R.id.group_buy_left_name);
			TextView leftNumPrice = (TextView) convertView.findViewById(R.id.group_buy_left_num_price);
			TextView leftBtn = (TextView) convertView.findViewById(R.id.group_buy_left_btn);
			
			RelativeLayout middleCell = (RelativeLayout) convertView.findViewById(R.id.group_buy_middle);
			ImageView middleMark = (ImageView) convertView.findViewById(R.id.group_buy_middle_mark);
			ImageView middleItem = (ImageView) convertView.findViewById(R.id.group_buy_middle_item);
			TextView middleName = (TextView) convertView.findViewById(R.id.group_buy_middle_name);
			TextView middleNumPrice = (TextView) convertView.findViewById(R.id.group_buy_middle_num_price);
			TextView middleBtn = (TextView) convertView.findViewById(R.id.group_buy_middle_btn);
			
			RelativeLayout rightCell = (RelativeLayout) convertView.findViewById(R.id.group_buy_right);
			ImageView rightMark = (ImageView) convertView.findViewById(R.id.group_buy_right_mark);
			ImageView rightItem = (ImageView) convertView.findViewById(R.id.group_buy_right_item);
			TextView rightName = (TextView) convertView.findViewById(R.id.group_buy_right_name);
			TextView rightNumPrice = (TextView) convertView.findViewById(R.id.group_buy_right_num_price);
			TextView rightBtn = (TextView) convertView.findViewById(R.id.group_buy_right_btn);
			
			// Tags 0, 1 and 2 are column indices that onClick uses to pick a cell. They must
			// follow the same left, middle, right order that the holder lists use when binding.
			leftCell.setTag(0);
			leftItem.setTag(0);
			leftBtn.setTag(0);
			
			leftCell.setOnClickListener(vh.itemOnClickListener);
			leftItem.setOnClickListener(vh.itemOnClickListener);
			leftBtn.setOnClickListener(vh.itemOnClickListener);
			
			middleCell.setTag(1);
			middleItem.setTag(1);
			middleBtn.setTag(1);
			
			middleCell.setOnClickListener(vh.itemOnClickListener);
			middleItem.setOnClickListener(vh.itemOnClickListener);
			middleBtn.setOnClickListener(vh.itemOnClickListener);
			
			rightCell.setTag(2);
			rightItem.setTag(2);
			rightBtn.setTag(2);
			
			rightCell.setOnClickListener(vh.itemOnClickListener);
			rightItem.setOnClickListener(vh.itemOnClickListener);
			rightBtn.setOnClickListener(vh.itemOnClickListener);
			
			// The overlay is made non-clickable so that it does not take clicks meant for the
			// columns.
			RoundImageView overlay = (RoundImageView) convertView.findViewById(R.id.group_overlay);
			overlay.setCanClick(false);
			overlay.setBackgroundColor(resources.getColor(R.color.color_group_buy_overlay));
			overlay.loadDefaultCorner();
			
			vh.cells.add(leftCell);
			vh.cells.add(middleCell);
			vh.cells.add(rightCell);
			vh.marks.add(leftMark);
			vh.marks.add(middleMark);
			vh.marks.add(rightMark);
			vh.images.add(leftItem);
			vh.images.add(middleItem);
			vh.images.add(rightItem);
			vh.names.add(leftName);
			vh.names.add(middleName);
			vh.names.add(rightName);
			vh.nums_prices.add(leftNumPrice);
			vh.nums_prices.add(middleNumPrice);
			vh.nums_prices.add(rightNumPrice);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// A recycled view still holds the listener bound to the row it showed before. Without this
		// call, clicks would open the previous row's items.
		vh.itemOnClickListener.setData(martShow);
		
		List<MartShowCell> items = martShow.getMartShowCells();
		// The loop is bounded by both sizes, so at most three cells are shown and any extra cells
		// are ignored.
		for (int i = 0; i < items.size() && i < vh.images.size(); i++) {
			String hotUrl = ((GroupBuyCell)items.get(i)).getItemHotIcon();
			// A mark image is loaded only when the cell has a hot icon URL; otherwise it is cleared.
			if (!TextUtils.isEmpty(hotUrl)) {
				ImageLoader.getInstance().displayImage(hotUrl, vh.marks.get(i));
			} else {
				// The pending load is cancelled before the image is cleared. Otherwise an earlier
				// hot-icon request for this recycled view could finish later and bring the icon
				// back.
				ImageLoader.getInstance().cancelDisplayTask(vh.marks.get(i));
				vh.marks.get(i).setImageDrawable(null);
			}
			ImageLoader.getInstance().displayImage(
					UrlProvider.getImageUrl(((GroupBuyCell)items.get(i)).getImgUrl()), vh.images.get(i));
			vh.names.get(i).setText(((GroupBuyCell)items.get(i)).getItemName());
			StringBuilder sbuilder = new StringBuilder();
			int numLeft = ((GroupBuyCell)items.get(i)).getItemPeopleCount();
			// Counts above 1000 are capped. For example, 1500 renders as "1000+人团 ￥" plus the
			// price, and 12 renders as "12人团 ￥" plus the price. The price is appended exactly as
			// the getter returns it.
			if (numLeft > 1000) {
				sbuilder.append("1000+");
			} else {
				sbuilder.append(numLeft);
			}
			vh.nums_prices.get(i).setText(
					sbuilder.append("人团 ￥").append(((GroupBuyCell)items.get(i)).getItemPromotionPrice()).toString());
		}
		return convertView;
	}
	
	/**
	 * Holds whichever row was last bound to its holder, so the clicked column always refers to
	 * that row's cells.
	 */
	class ItemOnClickListener extends SPMListener {

		private MartShowRow martShow;
		
		public void setData(MartShowRow martShow) {
			this.martShow = martShow;
		}
		
		@Override
		public void onClick(View view) {
			// The cast relies on the Integer tags set in getView. A view without such a tag would
			// throw here.
			int tag = (Integer)view.getTag();
			String contentUrl = UrlProvider.getFullUrl(((GroupBuyCell)martShow.getMartShowCells().get(tag)).getContentUrl());
			startActivity(GroupWorkshop.this.context, contentUrl);
		}
	}
	
	/**
	 * The lists are index-aligned: index 0 is left, 1 is middle and 2 is right.
	 */
	private static class ViewHolder {
		List<RelativeLayout> cells;
		List<ImageView> marks;
		List<ImageView> images;
		List<TextView> names;
		List<TextView> nums_prices;
		ItemOnClickListener itemOnClickListener;
		
		public ViewHolder() {
			cells = new ArrayList<RelativeLayout>();
			marks = new ArrayList<ImageView>();
			images = new ArrayList<ImageView>();
			names = new ArrayList<TextView>();
			nums_prices = new ArrayList<TextView>();
		}
	}
}
