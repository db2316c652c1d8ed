/*
 * Builds and fills a list row that shows one wide banner image above three item cards, each with
 * an image, a corner badge, name and brand or ad text, and prices, all taken from a PopularRowV4.
 * getView either inflates the layout and caches its child views in a ViewHolder stored as the root
 * view's tag, or reuses that holder from a recycled view. It binds data only when the row has at
 * least three items. Each image view carries an index tag that one shared click listener reads to
 * open the banner's or an item's content URL for the row last bound.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.PopularShowV4;
import com.raldavik.sjlh.app.main.model.ScrollingRow;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.util.ImageLoaderHelper;
import com.raldavik.sjlh.app.main.view.MoneyTextView;
import com.raldavik.sjlh.app.main.view.RectangleImageView;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;

import java.util.List;

public class PopularWorkshopV4 extends AbstractViewWorkshop {

	/**
	 * Display options applied only to the banner image; the three item images are loaded without
	 * explicit options.
	 */
	private DisplayImageOptions options;

	/**
	 * Shared by every view this workshop creates and reassigned on each inflation; they set the
	 * pixel width passed to UrlProvider when requesting the banner and item images.
	 */
	int mealBigWidth;
	int mealSmallWidth;
	/**
	 * Corner badge size and inset in pixels, converted once from 36 by 16 dp and 4 dp.
	 */
	private int cornerWidth;
	private int cornerHeight;
	private int paddingTop;

	public PopularWorkshopV4(Context context, LayoutInflater inflater) {
		init(context, inflater);
		options = ImageLoaderHelper.getItemDefaultImageOptions();
		cornerWidth = DisplayUtils.dip2px(context,36f);
		cornerHeight = DisplayUtils.dip2px(context,16f);
		paddingTop = DisplayUtils.dip2px(context,4f);
	}

	@Override
	public View getView(MartShowRow martShow, View convertView) {
		ViewHolder holder = null;
		View rootView = null;
		// A fresh view is inflated when there is no recycled view, when it has no holder tag, or
		// when the row has fewer than three items. In that last case binding is skipped, so a
		// reused view would keep the previous row's images and texts. The cast throws if the row
		// is not a PopularRowV4.
		if (convertView == null || convertView.getTag() == null
				|| ((PopularShowV4.PopularRowV4) martShow).getItemList().size() < 3) {
			rootView = inflater.inflate(R.layout.view_popular, null);
			holder = new ViewHolder();
			holder.itemOnClickListener = new ItemOnClickListener();


			holder.mealBig = (ImageView) rootView.findViewById(R.id.item_image_0);
			// The tag is the index onClick reads: -1 means the banner and 0 to 2 mean the item
			// cards.
			holder.mealBig.setTag(-1);
			holder.mealBig.setOnClickListener(holder.itemOnClickListener);

			holder.mealFirst = (RectangleImageView) rootView.findViewById(R.id.item_image_1);
			holder.mealFirst.setTag(0);
			holder.mealFirst.setOnClickListener(holder.itemOnClickListener);
			holder.itemName1 = (TextView) rootView.findViewById(R.id.item_name_1);
			holder.itemBrand1 = (TextView) rootView.findViewById(R.id.item_brand_1);
			holder.itemGoodsAd1 = (TextView) rootView.findViewById(R.id.item_ad_1);
			holder.itemPrice1 = (MoneyTextView) rootView.findViewById(R.id.item_price_1);
			holder.itemCheapPrice1 = (MoneyTextView) rootView.findViewById(R.id.item_cheap_price_1);

			holder.mealSecond = (RectangleImageView) rootView.findViewById(R.id.item_image_2);
			holder.mealSecond.setTag(1);
			holder.mealSecond.setOnClickListener(holder.itemOnClickListener);
			holder.itemName2 = (TextView) rootView.findViewById(R.id.item_name_2);
			holder.itemBrand2 = (TextView) rootView.findViewById(R.id.item_brand_2);
			holder.itemGoodsAd2 = (TextView) rootView.findViewById(R.id.item_ad_2);
			holder.itemPrice2 = (MoneyTextView)rootView.findViewById(R.id.item_price_2);
			holder.itemCheapPrice2 = (MoneyTextView)rootView.findViewById(R.id.item_cheap_price_2);

			holder.mealThird = (RectangleImageView) rootView.findViewById(R.id.item_image_3);
			holder.mealThird.setTag(2);
			holder.mealThird.setOnClickListener(holder.itemOnClickListener);
			holder.itemName3 = (TextView) rootView.findViewById(R.id.item_name_3);

			holder.itemBrand3 = (TextView) rootView.findViewById(R.id.item_brand_3);
			holder.itemGoodsAd3 = (TextView) rootView.findViewById(R.id.item_ad_3);
			holder.itemPrice3 = (MoneyTextView) rootView.findViewById(R.id.item_price_3);
			holder.itemCheapPrice3 = (MoneyTextView) rootView.findViewById(R.id.item_cheap_price_3);

			// The banner is requested at full screen width, and the item images at the width the
			// layout params give the first item image.
			mealBigWidth = DisplayUtils.getScreenWidthPixels(context);
			mealSmallWidth = holder.mealFirst.getLayoutParams().width;
			// Storing the holder lets later calls with this view skip the findViewById lookups.
			rootView.setTag(holder);
		} else {
			rootView = convertView;
			holder = (ViewHolder) rootView.getTag();
		}
		PopularShowV4.PopularRowV4 popularRow = (PopularShowV4.PopularRowV4) martShow;

		// Only the first three items are shown; with fewer, the cards stay as inflated from the
		// layout.
		if(popularRow.getItemList().size() >= 3){

			ImageLoader imageLoader = ImageLoader.getInstance();
			List<ScrollingRow.ScrollMoreCell> itemList = popularRow.getItemList();

			//大图
			imageLoader.displayImage(UrlProvider.getImageUrl(context, popularRow.getImgUrl(), mealBigWidth),
					holder.mealBig, options);

			//第一个猜你喜欢
			imageLoader.displayImage(UrlProvider.getImageUrl(context, itemList.get(0).getImgUrl(), mealSmallWidth), holder.mealFirst);
			holder.mealFirst.setLeftCornerImg(itemList.get(0).getItemHotIcon(), cornerWidth, cornerHeight,
					paddingTop, paddingTop);
			// Both values are divided by 100 before formatting. For example, promotion 1990 and
			// price 2990 show 19.9 as the current price and 29.9 as the visible original price.
			// When the promotion is 0 or not below the price, the regular price alone is shown and
			// the original-price view is hidden.
			float cheapVal = itemList.get(0).getItemPromotionPrice(); //优惠价格
			float priceVal = itemList.get(0).getItemPrice(); //原价格
			if(cheapVal != 0 && priceVal > cheapVal){
				String cheapPrice = resources.getString(R.string.item_goods_price, cheapVal / 100);
				String price = resources.getString(R.string.item_goods_price, priceVal / 100);
				holder.itemCheapPrice1.setTextValue(cheapPrice);
				holder.itemPrice1.setOriginalValue(price);
				holder.itemPrice1.setVisibility(View.VISIBLE);
			}else {
				String cheapPrice = resources.getString(R.string.item_goods_price, priceVal / 100);
				holder.itemCheapPrice1.setTextValue(cheapPrice);
				holder.itemPrice1.setVisibility(View.GONE);
			}
			// Empty ad text shows brand and name; otherwise the ad text replaces both. Every
			// visibility is set in both branches because the view may be recycled from a row in
			// the other state.
			if(TextUtils.isEmpty(itemList.get(0).getItemAdText())){
				holder.itemBrand1.setText(itemList.get(0).getItemBrand());
				holder.itemName1.setText(itemList.get(0).getItemName());
				holder.itemBrand1.setVisibility(View.VISIBLE);
				holder.itemName1.setVisibility(View.VISIBLE);
				holder.itemGoodsAd1.setVisibility(View.GONE);
			}
			else {
				holder.itemGoodsAd1.setText(itemList.get(0).getItemAdText());
				holder.itemBrand1.setVisibility(View.GONE);
				holder.itemName1.setVisibility(View.GONE);
				holder.itemGoodsAd1.setVisibility(View.VISIBLE);
			}

			//第二个猜你喜欢
			imageLoader.displayImage(UrlProvider.getImageUrl(context, itemList.get(1).getImgUrl(), mealSmallWidth), holder.mealSecond);
			// Second card follows the same badge, price and text rules as the first.
			holder.mealSecond.setLeftCornerImg(itemList.get(1).getItemHotIcon(), cornerWidth, cornerHeight,
					paddingTop, paddingTop);
			cheapVal = itemList.get(1).getItemPromotionPrice(); //优惠价格
			priceVal = itemList.get(1).getItemPrice(); //原价格
			if(cheapVal != 0 && priceVal > cheapVal){
				String cheapPrice = resources.getString(R.string.item_goods_price, cheapVal / 100);
				String price = resources.getString(R.string.item_goods_price, priceVal / 100);
				holder.itemCheapPrice2.setTextValue(cheapPrice);
				holder.itemPrice2.setOriginalValue(price);
				holder.itemPrice2.setVisibility(View.VISIBLE);
			}else {
				String cheapPrice = resources.getString(R.string.item_goods_price, priceVal / 100);
				holder.itemCheapPrice2.setTextValue(cheapPrice);
				holder.itemPrice2.setVisibility(View.GONE);
			}
			if(TextUtils.isEmpty(itemList.get(1).getItemAdText())){
				holder.itemBrand2.setText(itemList.get(1).getItemBrand());
				holder.itemName2.setText(itemList.get(1).getItemName());
				holder.itemBrand2.setVisibility(View.VISIBLE);
				holder.itemName2.setVisibility(View.VISIBLE);
				holder.itemGoodsAd2.setVisibility(View.GONE);
			}
			else {
				holder.itemGoodsAd2.setText(itemList.get(1).getItemAdText());
				holder.itemBrand2.setVisibility(View.GONE);
				holder.itemName2.setVisibility(View.GONE);
				holder.itemGoodsAd2.setVisibility(View.VISIBLE);
			}

			//第三个猜你喜欢
			imageLoader.displayImage(UrlProvider.getImageUrl(context, itemList.get(2).getImgUrl(), mealSmallWidth), holder.mealThird);
			// Third card follows the same rules as the first two.
			holder.mealThird.setLeftCornerImg(itemList.get(2).getItemHotIcon(), cornerWidth, cornerHeight,
					paddingTop, paddingTop);
			cheapVal = itemList.get(2).getItemPromotionPrice(); //优惠价格
			priceVal = itemList.get(2).getItemPrice(); //原价格
			if(cheapVal != 0 && priceVal > cheapVal){
				String cheapPrice = resources.getString(R.string.item_goods_price, cheapVal / 100);
				String price = resources.getString(R.string.item_goods_price, priceVal / 100);
				holder.itemCheapPrice3.setTextValue(cheapPrice);
				holder.itemPrice3.setOriginalValue(price);
				holder.itemPrice3.setVisibility(View.VISIBLE);
			}else {
				String cheapPrice = resources.getString(R.string.item_goods_price, priceVal / 100);
				holder.itemCheapPrice3.setTextValue(cheapPrice);
				holder.itemPrice3.setVisibility(View.GONE);
			}
			if(TextUtils.isEmpty(itemList.get(2).getItemAdText())){
				holder.itemBrand3.setText(itemList.get(2).getItemBrand());
				holder.itemName3.setText(itemList.get(2).getItemName());
				holder.itemBrand3.setVisibility(View.VISIBLE);
				holder.itemName3.setVisibility(View.VISIBLE);
				holder.itemGoodsAd3.setVisibility(View.GONE);
			}
			else {
				holder.itemGoodsAd3.setText(itemList.get(2).getItemAdText());
				holder.itemBrand3.setVisibility(View.GONE);
				holder.itemName3.setVisibility(View.GONE);
				holder.itemGoodsAd3.setVisibility(View.VISIBLE);
			}

		}
		// Runs for new and recycled views alike, so clicks always resolve against the row most
		// recently bound to this view.
		holder.itemOnClickListener.setData(martShow);
		return rootView;
	}

	@Override
	public int getViewType(MartShowRow martShow) {
		// Returns the fixed type 14 for every row, whatever its content.
		return 14;
	}

	/**
	 * Caches the child views of one inflated row; field groups 1 to 3 match the item indexes 0 to
	 * 2 used in getView.
	 */
	private static class ViewHolder {
		ImageView mealBig;

		RectangleImageView mealFirst;
		TextView itemName1;
		TextView itemBrand1;
		MoneyTextView itemPrice1;
		MoneyTextView itemCheapPrice1;
		TextView itemGoodsAd1;


		RectangleImageView mealSecond;
		TextView itemName2;
		TextView itemBrand2;
		MoneyTextView itemPrice2;
		MoneyTextView itemCheapPrice2;
		TextView itemGoodsAd2;

		RectangleImageView mealThird;
		TextView itemName3;
		TextView itemBrand3;
		MoneyTextView itemPrice3;
		MoneyTextView itemCheapPrice3;
		TextView itemGoodsAd3;

		ItemOnClickListener itemOnClickListener;
	}

	/**
	 * One instance per inflated view, shared by all four image views; it must receive a row
	 * through setData before a click.
	 */
	class ItemOnClickListener extends SPMListener {
		private MartShowRow martShow;

		public void setData(MartShowRow martShow) {
			this.martShow = martShow;
		}

		@Override
		public void onClick(View view) {
			PopularShowV4.PopularRowV4 popularRow = (PopularShowV4.PopularRowV4) martShow;
			// An index at or past the item count is ignored; for example, tag 2 on a row with two
			// items returns without opening anything. The banner's -1 always passes this check.
			int index = (Integer) view.getTag();
			if(index >= popularRow.getItemList().size()){
				return;
			}
			// The banner opens the row's own content URL; a card opens the content URL of the item
			// at its index.
			String url = index == -1 ? UrlProvider.getFullUrl(popularRow.getContentUrl()) : UrlProvider.getFullUrl(popularRow.getItemList().get(index).getContentUrl());
			// Opens the URL with the workshop's context through the startActivity inherited from
			// SPMListener.
			startActivity(PopularWorkshopV4.this.context, url);

		}
	}
}
