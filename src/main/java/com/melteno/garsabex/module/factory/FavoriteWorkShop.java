/*
 * Renders a favorites list row that shows two goods side by side, each with image, brand, name,
 * weight, price, promotion tag and cart controls. getView inflates the layout only for a new or
 * untagged view and keeps every widget in a two-slot ViewHolder built by getHolder. It then binds
 * the first two GoodsCells of the row. Each holder owns one click listener per slot; the listeners
 * are attached once at inflation and rebound to the current row on every getView. Cart adds go
 * through CartManager, which calls back onFinish, while minus taps change the count locally and
 * push it to CartManager. Both paths end in setGoodsNums, which switches a slot between the lone
 * plus button and the count controls.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;
import com.melteno.garsabex.controller.CartManager;
import com.melteno.garsabex.model.FavoriteShow;
import com.melteno.garsabex.model.GoodsCell;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.NewPageGenerator;
import com.melteno.garsabex.view.CornerImageView;
import com.melteno.garsabex.view.MoneyTextView;

public class FavoriteWorkShop extends AbstractViewWorkshop {

	/**
	 * One LayoutParams object is shared by both image slots of every inflated row.
	 */
	private RelativeLayout.LayoutParams itemGoodsViewLp;
	/**
	 * Size of the corner icon drawn on each image: 36 dp converted to pixels.
	 */
	private int width;
	/**
	 * Offset of that icon from the image edges: 5 dp converted to pixels.
	 */
	private int margins;

	public FavoriteWorkShop(Context context, LayoutInflater inflater) {
		init(context, inflater);
		int screenWidth = Utilities.getScreenWidthPixels(context);
		// Two square images fill the screen width less 46 dp of spacing. With a 1080 px screen and
		// 46 dp converting to 138 px, each image is (1080 - 138) / 2 = 471 px square.
		int picWidth = (screenWidth - Utilities.dip2px(context, 46)) / 2;
		itemGoodsViewLp = new RelativeLayout.LayoutParams(picWidth, picWidth);
		int lpMargins = Utilities.dip2px(context, 5);
		itemGoodsViewLp.setMargins(lpMargins, lpMargins, lpMargins, 0);
		this.margins = Utilities.dip2px(context, 5);
		this.width = Utilities.dip2px(context, 36);
	}

	@Override
	public int getViewType(MartShowRow martShowItem) {
		// A fixed type for every favorites row, so all such rows share one recycling pool.
		return 19;
	}

	@Override
	public View getView(MartShowRow martShowRow, View convertView) {
		ViewHolder holder = null;
		// A recycled view without a tag carries no holder, so it is inflated anew instead of being
		// cast.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.favorite_layout, null);
			holder = getHolder(convertView, itemGoodsViewLp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Assumes the row is a FavoriteShow.FavoriteRow; any other row type throws
		// ClassCastException.
		FavoriteShow.FavoriteRow happyLifeRow = (FavoriteShow.FavoriteRow) martShowRow;
		// Only rows with at least two items are bound. With a null row or a shorter list, the view
		// is returned as inflated or as recycled, and no widget or listener is updated. Items past
		// the second are ignored.
		if (happyLifeRow != null && happyLifeRow.getItemList() != null
				&& happyLifeRow.getItemList().size() >= 2) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			for (int i = 0; i < 2; i++) {
				GoodsCell goodsCell = happyLifeRow.getItemList().get(i);
				// The image URL is sized to the slot's layout width, which is the picWidth set on
				// both images in getHolder.
				String goodsImageUrl = UrlProvider.getItemImageUrl(context,
						goodsCell.getImgUrl(),
						holder.favoriteGoodsImage[i].getLayoutParams().width);
				imageLoader.displayImage(goodsImageUrl,
						holder.favoriteGoodsImage[i]);

				if (!TextUtils.isEmpty(goodsCell.getItemBrand())) {
					holder.favoriteGoodsBrand[i].setText(goodsCell
							.getItemBrand());
					holder.favoriteGoodsBrand[i].setVisibility(View.VISIBLE);
				} else {
					holder.favoriteGoodsBrand[i].setVisibility(View.GONE);
				}

				holder.favoriteGoodsName[i].setText(goodsCell.getItemName());
				holder.favoriteGoodsWeight[i].setText(goodsCell.getProperty());
				// Runs on every bind, so a recycled slot's icon is replaced; it passes the icon
				// size and margins computed in the constructor.
				holder.favoriteGoodsImage[i].setLeftCornerImg(
						goodsCell.getItemHotIcon(), width, width, margins,
						margins);
				// The struck-out old price is filled only when the item is on discount and its
				// promotion price differs from the regular price. Prices are divided by 100 before
				// formatting, so 1250 is passed to item_goods_price as 12.5.
				if (goodsCell.isDiscount()
						&& goodsCell.getItemPromotionPrice() != goodsCell
								.getItemPrice()) {
					holder.favoriteGoodsPrice[i].setTextValue(resources
							.getString(R.string.item_goods_price,
									(double) goodsCell
											.getItemPromotionPrice() / 100));
					holder.favoriteGoodsOldPrice[i].setOriginalValue(resources
							.getString(
									R.string.item_goods_price,
									(double) goodsCell.getItemPrice() / 100));
				} else {

					holder.favoriteGoodsPrice[i].setTextValue(resources
							.getString(R.string.item_goods_price,
									(double) goodsCell.getItemPrice() / 100));
					// Empty text clears an old price left behind by a discounted item that was
					// shown earlier in this recycled view.
					holder.favoriteGoodsOldPrice[i].setOriginalValue("");
				}

				if (TextUtils.isEmpty(goodsCell.getPromotionType())) {
					holder.favoriteGoodsType[i].setVisibility(View.GONE);
				} else {
					holder.favoriteGoodsType[i]
							.setBackgroundResource(R.drawable.remotion_type_shape);
					holder.favoriteGoodsType[i].setVisibility(View.VISIBLE);
					holder.favoriteGoodsType[i].setText(goodsCell
							.getPromotionType());
				}

				// Runs after the price code, so its choice about the old price's visibility wins:
				// the old price shows only while the count is 0.
				setGoodsNums(holder, i, goodsCell.getGoodsCount());
			}
			// Rebinding here points the slot listeners at this row and holder. Without it, taps on
			// a recycled view would act on the row it showed before.
			holder.favoriteClickListener.setData(holder, happyLifeRow);
			holder.favoriteClickListener2.setData(holder, happyLifeRow);
		}
		return convertView;
	}

	/**
	 * Switches slot i between two cart states. A count of 0 shows only the lone plus button and
	 * the old price. Any other count shows the count container with num as its text and hides the
	 * old price. A null holder does nothing.
	 */
	private void setGoodsNums(ViewHolder viewHolder, int i, int num) {
		if (viewHolder != null) {
			if (num == 0) {
				viewHolder.favoriteGoodsPlusOnly[i].setVisibility(View.VISIBLE);
				viewHolder.favoriteGoodsCountContainer[i]
						.setVisibility(View.GONE);
				viewHolder.favoriteGoodsOldPrice[i]
						.setVisibility(View.VISIBLE);
			} else {
				viewHolder.favoriteGoodsPlusOnly[i].setVisibility(View.GONE);
				viewHolder.favoriteGoodsCountContainer[i]
						.setVisibility(View.VISIBLE);
				viewHolder.favoriteGoodsNum[i].setText(num + "");
				viewHolder.favoriteGoodsOldPrice[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the holder for a freshly inflated favorite_layout. Every array has length 2: index 0
	 * holds the left item's widgets and index 1 the widgets whose ids end in 2. Both images get
	 * the shared square LayoutParams. In each slot, the image, lone plus, plus and minus views are
	 * wired to that slot's listener.
	 */
	private ViewHolder getHolder(View convertView,
			ViewGroup.LayoutParams itemGoodsViewLp) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.itemGoodsViewLp = itemGoodsViewLp;
		viewHolder.favoriteGoodsImage = new CornerImageView[2];
		viewHolder.favoriteGoodsBrand = new TextView[2];
		viewHolder.favoriteGoodsName = new TextView[2];
		viewHolder.favoriteGoodsType = new TextView[2];
		viewHolder.favoriteGoodsWeight = new TextView[2];
		viewHolder.favoriteGoodsPrice = new MoneyTextView[2];
		viewHolder.favoriteGoodsOldPrice = new MoneyTextView[2];
		viewHolder.favoriteGoodsPlusOnly = new View[2];
		viewHolder.favoriteGoodsCountContainer = new View[2];
		viewHolder.favoriteGoodsMinus = new View[2];
		viewHolder.favoriteGoodsNum = new TextView[2];
		viewHolder.favoriteGoodsPlus = new View[2];
		// New listeners for each holder, so each recycled view keeps its own pair. Their row and
		// holder stay null until getView calls setData.
		viewHolder.favoriteClickListener = new FavoriteClickListener();
		viewHolder.favoriteClickListener2 = new FavoriteClickListener2();

		viewHolder.favoriteGoodsImage[0] = (CornerImageView) convertView
				.findViewById(R.id.favorite_goods_image);
		viewHolder.favoriteGoodsImage[0].setLayoutParams(itemGoodsViewLp);
		viewHolder.favoriteGoodsBrand[0] = (TextView) convertView
				.findViewById(R.id.favorite_goods_brand);
		viewHolder.favoriteGoodsName[0] = (TextView) convertView
				.findViewById(R.id.favorite_goods_name);
		viewHolder.favoriteGoodsType[0] = (TextView) convertView
				.findViewById(R.id.favorite_goods_type);
		viewHolder.favoriteGoodsWeight[0] = (TextView) convertView
				.findViewById(R.id.favorite_goods_weight);
		viewHolder.favoriteGoodsPrice[0] = (MoneyTextView) convertView
				.findViewById(R.id.favorite_goods_price);
		viewHolder.favoriteGoodsOldPrice[0] = (MoneyTextView) convertView
				.findViewById(R.id.favorite_goods_old_price);
		viewHolder.favoriteGoodsPlusOnly[0] = convertView
				.findViewById(R.id.favorite_goods_plus_only);
		viewHolder.favoriteGoodsCountContainer[0] = convertView
				.findViewById(R.id.favorite_goods_count_container);
		viewHolder.favoriteGoodsMinus[0] = convertView
				.findViewById(R.id.favorite_goods_minus);
		viewHolder.favoriteGoodsNum[0] = (TextView) convertView
				.findViewById(R.id.favorite_goods_num);
		viewHolder.favoriteGoodsPlus[0] = convertView
				.findViewById(R.id.favorite_goods_plus);

		viewHolder.favoriteGoodsImage[0]
				.setOnClickListener(viewHolder.favoriteClickListener);
		viewHolder.favoriteGoodsPlusOnly[0]
				.setOnClickListener(viewHolder.favoriteClickListener);
		viewHolder.favoriteGoodsPlus[0]
				.setOnClickListener(viewHolder.favoriteClickListener);
		viewHolder.favoriteGoodsMinus[0]
				.setOnClickListener(viewHolder.favoriteClickListener);

		viewHolder.favoriteGoodsImage[1] = (CornerImageView) convertView
				.findViewById(R.id.favorite_goods_image2);
		viewHolder.favoriteGoodsImage[1].setLayoutParams(itemGoodsViewLp);
		viewHolder.favoriteGoodsBrand[1] = (TextView) convertView
				.findViewById(R.id.favorite_goods_brand2);
		viewHolder.favoriteGoodsName[1] = (TextView) convertView
				.findViewById(R.id.favorite_goods_name2);
		viewHolder.favoriteGoodsType[1] = (TextView) convertView
				.findViewById(R.id.favorite_goods_type2);
		viewHolder.favoriteGoodsWeight[1] = (TextView) convertView
				.findViewById(R.id.favorite_goods_weight2);
		viewHolder.favoriteGoodsPrice[1] = (MoneyTextView) convertView
				.findViewById(R.id.favorite_goods_price2);
		viewHolder.favoriteGoodsOldPrice[1] = (MoneyTextView) convertView
				.findViewById(R.id.favorite_goods_old_price2);
		viewHolder.favoriteGoodsPlusOnly[1] = convertView
				.findViewById(R.id.favorite_goods_plus_only2);
		viewHolder.favoriteGoodsCountContainer[1] = convertView
				.findViewById(R.id.favorite_goods_count_container2);
		viewHolder.favoriteGoodsMinus[1] = convertView
				.findViewById(R.id.favorite_goods_minus2);
		viewHolder.favoriteGoodsNum[1] = (TextView) convertView
				.findViewById(R.id.favorite_goods_num2);
		viewHolder.favoriteGoodsPlus[1] = convertView
				.findViewById(R.id.favorite_goods_plus2);

		viewHolder.favoriteGoodsImage[1].setOnClickListener(viewHolder.favoriteClickListener2);
		viewHolder.favoriteGoodsPlusOnly[1].setOnClickListener(viewHolder.favoriteClickListener2);
		viewHolder.favoriteGoodsPlus[1].setOnClickListener(viewHolder.favoriteClickListener2);
		viewHolder.favoriteGoodsMinus[1].setOnClickListener(viewHolder.favoriteClickListener2);

		return viewHolder;
	}

	/**
	 * In every array, index 0 is the first item of the row and index 1 the second.
	 */
	private static class ViewHolder {
		ViewGroup.LayoutParams itemGoodsViewLp;
		CornerImageView[] favoriteGoodsImage;
		TextView[] favoriteGoodsBrand;
		TextView[] favoriteGoodsName;
		TextView[] favoriteGoodsType;
		TextView[] favoriteGoodsWeight;
		MoneyTextView[] favoriteGoodsPrice;
		MoneyTextView[] favoriteGoodsOldPrice;
		View[] favoriteGoodsPlusOnly;
		View[] favoriteGoodsCountContainer;
		View[] favoriteGoodsMinus;
		TextView[] favoriteGoodsNum;
		View[] favoriteGoodsPlus;
		FavoriteClickListener favoriteClickListener;
		FavoriteClickListener2 favoriteClickListener2;
	}

	/**
	 * Handles taps and cart callbacks for slot 0 of one holder.
	 */
	private class FavoriteClickListener implements View.OnClickListener,
			CartManager.AddCartListener {

		ViewHolder viewHolder;
		FavoriteShow.FavoriteRow favoriteRow;

		/**
		 * Called on every bind, so the listener refers to the row its view currently shows.
		 */
		public void setData(ViewHolder viewHolder, FavoriteShow.FavoriteRow favoriteRow) {
			this.viewHolder = viewHolder;
			this.favoriteRow = favoriteRow;
		}

		@Override
		public void onClick(View v) {
			// The holder is null until the first setData, and taps before that are ignored.
			if (viewHolder != null) {
				if (v == viewHolder.favoriteGoodsImage[0]) {
					// Opens the first item's content URL as a new page.
					NewPageGenerator.startNewPage(context, favoriteRow
							.getItemList().get(0).getContentUrl());
				} else if (v == viewHolder.favoriteGoodsPlusOnly[0]) {
					// Adds the item to the cart with the lone plus view as anchor and passes this
					// listener for the onFinish callback. It then logs a click event tagged
					// "cart", using the spm taken from the item's content URL and the main page
					// referrer.
					CartManager.getInstance(v.getContext()).addCart(context,
							viewHolder.favoriteGoodsPlusOnly[0], v,
							favoriteRow.getItemList().get(0), this);
					String spm = STAgent.getSpm(favoriteRow.getItemList()
							.get(0).getContentUrl());
					String refer = UrlProvider.getMainPageReferrer();
					STAgent.onClickEvent(context, spm, refer, favoriteRow
							.getItemList().get(0).getId(), "cart");
				} else if (v == viewHolder.favoriteGoodsPlus[0]) {
					// Same add and logging as the lone plus, but anchored on the count container.
					CartManager.getInstance(v.getContext()).addCart(context,
							viewHolder.favoriteGoodsCountContainer[0], v,
							favoriteRow.getItemList().get(0), this);
					String spm = STAgent.getSpm(favoriteRow.getItemList()
							.get(0).getContentUrl());
					String refer = UrlProvider.getMainPageReferrer();
					STAgent.onClickEvent(context, spm, refer, favoriteRow
							.getItemList().get(0).getId(), "cart");
				}else if (v == viewHolder.favoriteGoodsMinus[0]) {
					// Decrements only while the count is above 0, so the count never goes
					// negative. For example, 1 becomes 0; that value is sent to CartManager under
					// the item id as a string, and setGoodsNums then switches back to the lone
					// plus button.
					if(favoriteRow.getItemList().get(0).getGoodsCount()>0){
						favoriteRow.getItemList().get(0).setGoodsCount(favoriteRow.getItemList().get(0).getGoodsCount()-1);
						CartManager.getInstance(context).setCartData(""+favoriteRow.getItemList().get(0).getItemId(),favoriteRow.getItemList().get(0).getGoodsCount(),favoriteRow.getItemList().get(0).getShopId(),CartManager.getInstance(context).getHomeListGoodsStateListener());
						setGoodsNums(viewHolder,0,favoriteRow.getItemList().get(0).getGoodsCount());
					}
				}
			}
		}

		/**
		 * Cart callback: shows in slot 0 the count carried by the returned cell.
		 */
		@Override
		public void onFinish(int[] startLocation, GoodsCell cell) {
			SLog.d("nyb", "onFinish:" + cell.getItemName() + ",数量:" + cell.getGoodsCount());
			setGoodsNums(viewHolder, 0, cell.getGoodsCount());
		}

	}

	/**
	 * Same logic as FavoriteClickListener, applied to slot 1 and the row's second item.
	 */
	private class FavoriteClickListener2 implements View.OnClickListener,
			CartManager.AddCartListener {

		ViewHolder viewHolder;
		FavoriteShow.FavoriteRow favoriteRow;

		public void setData(ViewHolder viewHolder, FavoriteShow.FavoriteRow favoriteRow) {
			this.viewHolder = viewHolder;
			this.favoriteRow = favoriteRow;
		}

		@Override
		public void onClick(View v) {
			if (viewHolder != null) {
				if (v == viewHolder.favoriteGoodsImage[1]) {
					NewPageGenerator.startNewPage(context, favoriteRow
							.getItemList().get(1).getContentUrl());
				} else if (v == viewHolder.favoriteGoodsPlusOnly[1]) {
					CartManager.getInstance(v.getContext()).addCart(context,
							viewHolder.favoriteGoodsPlusOnly[1], v,
							favoriteRow.getItemList().get(1), this);
					String spm = STAgent.getSpm(favoriteRow.getItemList()
							.get(1).getContentUrl());
					String refer = UrlProvider.getMainPageReferrer();
					STAgent.onClickEvent(context, spm, refer, favoriteRow
							.getItemList().get(1).getId(), "cart");
				} else if (v == viewHolder.favoriteGoodsPlus[1]) {
					CartManager.getInstance(v.getContext()).addCart(context,
							viewHolder.favoriteGoodsCountContainer[1], v,
							favoriteRow.getItemList().get(1), this);
					String spm = STAgent.getSpm(favoriteRow.getItemList()
							.get(1).getContentUrl());
					String refer = UrlProvider.getMainPageReferrer();
					STAgent.onClickEvent(context, spm, refer, favoriteRow
							.getItemList().get(1).getId(), "cart");
				}else if (v == viewHolder.favoriteGoodsMinus[1]) {
					// Same guarded decrement as slot 0; a count of 0 is left untouched.
					if(favoriteRow.getItemList().get(1).getGoodsCount()>0){
						favoriteRow.getItemList().get(1).setGoodsCount(favoriteRow.getItemList().get(1).getGoodsCount()-1);
						CartManager.getInstance(context).setCartData(""+favoriteRow.getItemList().get(1).getItemId(),favoriteRow.getItemList().get(1).getGoodsCount(),favoriteRow.getItemList().get(1).getShopId(),CartManager.getInstance(context).getHomeListGoodsStateListener());
						setGoodsNums(viewHolder,1,favoriteRow.getItemList().get(1).getGoodsCount());
					}
				}
			}
		}

		/**
		 * Shows in slot 1 the count carried by the returned cell.
		 */
		@Override
		public void onFinish(int[] startLocation, GoodsCell cell) {
			SLog.d("nyb", "onFinish:" + cell.getItemName() + ",数量:" + cell.getGoodsCount());
			setGoodsNums(viewHolder, 1, cell.getGoodsCount());
		}

	}

}
