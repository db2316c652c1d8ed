/*
 * Renders one horizontally scrolling product strip: a header image on top and a row of product
 * cards ending in a "more" card. getView builds the row view once per recycled view, keeping a
 * ViewHolder in its tag, and then binds a ScrollingRow into it. Binding sizes the list, feeds the
 * row's cells and load-more URL to ScrollMoreAdapter, loads the header image and points the shared
 * ClickListener at the row's content URL. Group rows and other rows differ in list height, divider
 * margin, price scaling and whether the people-count badge shows.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.model.ScrollGroupShow;
import com.melteno.garsabex.model.ScrollingRow;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.util.ImageLoaderHelper;
import com.melteno.garsabex.view.CornerImageView;
import com.melteno.garsabex.view.DividerDecoration;
import com.melteno.garsabex.view.HScrollMoreRecyclerView;
import com.melteno.garsabex.view.MoneyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pixel sizes and colour are read once in the constructor and reused for every bound row.
 */
public class ScrollPopularWorkShop extends HScrollWorkShop {

	private int heightGroupBuyList;
	private int heightPopularList;
	private int heightPopularImage;
	private int marginTop;
	private int dividerColor;
	private int dividerTop;
	private int maxWidth;

	public ScrollPopularWorkShop(Context context, LayoutInflater inflater) {
		// Called before the lookups below, which read the inherited resources field.
		init(context, inflater);
		heightGroupBuyList = resources.getDimensionPixelSize(R.dimen.height_scrolling_group_buy);
		heightPopularList = resources.getDimensionPixelSize(R.dimen.height_scrolling_popular);
		heightPopularImage = resources.getDimensionPixelSize(R.dimen.height_scrolling_popular_image);
		marginTop = resources.getDimensionPixelSize(R.dimen.margin_top_scroll_cell);
		dividerColor = resources.getColor(R.color.color_divider);
		dividerTop = resources.getDimensionPixelSize(R.dimen.margin_top_scroll_cell);
		// The divider's top inset is twice the cell top margin, although marginTop keeps the
		// single value.
		dividerTop *= 2;
		maxWidth = Utilities.getScreenWidthPixels(context);
	}

	/**
	 * The same type value is returned for every row, whatever row is passed.
	 */
	@Override
	public int getViewType(MartShowRow martShowItem) {
		return 11;
	}

	@Override
	public View getView(MartShowRow martShowRow, View convertView) {
		// A view without a tag is treated as not built here, so it is inflated again rather than
		// cast.
		if(null == convertView || null == convertView.getTag()){
			convertView = inflater.inflate(R.layout.scroll_popular_layout, null);
			ViewHolder holder = new ViewHolder();

			HScrollMoreRecyclerView recyclerView = (HScrollMoreRecyclerView) convertView.findViewById(R.id.recycler_group);
			LinearLayoutManager layoutManager = new LinearLayoutManager(context);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			ScrollMoreAdapter adapter = new ScrollMoreAdapter(context, inflater);
			// One ClickListener serves both the load-more callback of the list and taps on the
			// header image, so both lead to the row's content URL.
			ClickListener clickListener = new ClickListener();
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(adapter);
			recyclerView.setLoadMoreListener(clickListener);
			holder.spmListener = clickListener;
			holder.divider = new DividerDecoration(layoutManager.getOrientation());
			holder.divider.setDividerColor(dividerColor);
			holder.divider.setMarginTop(dividerTop);
			holder.scrollImage = (ImageView) convertView.findViewById(R.id.scroll_group_image);
			holder.recyclerView = recyclerView;
			holder.recyclerView.addItemDecoration(holder.divider);
			holder.scrollMoreAdapter = adapter;
			holder.scrollImage.setOnClickListener(holder.spmListener);
			convertView.setTag(holder);
		}

		int height;
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Group rows get the taller or shorter group height. The divider's bottom inset fills the
		// list height left below the image and top margin. For example, a 200 px list with a 120
		// px image and a 10 px margin gives a 70 px inset.
		if(ScrollGroupShow.ScrollingGroupRow.class.isInstance(martShowRow)){
			height = heightGroupBuyList;
			holder.divider.setMarginBottom(heightGroupBuyList - heightPopularImage - marginTop);
		}else{
			height = heightPopularList;
			holder.divider.setMarginBottom(heightPopularList - heightPopularImage - marginTop);
		}
		// The cast requires the list's parent to be a LinearLayout. When no params exist yet, new
		// ones are created, and the height is then forced on either object.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.recyclerView.getLayoutParams();
		if(null == params){
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		}
		params.height = height;

		holder = (ViewHolder) convertView.getTag();
		holder.recyclerView.setLayoutParams(params);

		// Every row given to this workshop must be a ScrollingRow, or this cast throws.
		ScrollingRow row = (ScrollingRow) martShowRow;
		holder.scrollMoreAdapter.setMartShowCells(row.getItemList(), row.getContentUrl());

		// The header image is requested at the screen width. The scrollpopular drawable is handed
		// to the image options for display while it loads.
		String url = UrlProvider.getImageUrl(context, row.getImgUrl(), maxWidth);
		DisplayImageOptions displayImageOptions = ImageLoaderHelper.getImageOptions(
				context.getResources().getDrawable(R.drawable.scrollpopular), true);
		ImageLoader.getInstance().displayImage(url, holder.scrollImage, displayImageOptions);
		holder.spmListener.setContentUrl(context, row.getContentUrl(), null, null);

		// Group mode controls the price divisor and badge visibility used the next time cards are
		// bound.
		holder.scrollMoreAdapter.setGroup(martShowRow instanceof ScrollGroupShow.ScrollingGroupRow);
		return convertView;
	}

	private static class ViewHolder {
		ScrollMoreAdapter scrollMoreAdapter;
		RecyclerView recyclerView;
		ImageView scrollImage;
		DividerDecoration divider;
		ClickListener spmListener;
	}

	/**
	 * Adapts a row's product cells plus one trailing load-more cell. The trailing cell is
	 * identified purely by being last in the list.
	 */
	public static class ScrollMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
		private Resources resources;
		private List<ScrollingRow.ScrollMoreCell> martShowCells;
		private LayoutInflater inflater;
		private Context context;
		/**
		 * When true, prices are shown unscaled and the people-count badge is visible. When false,
		 * prices are divided by 100.
		 */
		private boolean isGroup;
		private int cornerWidth;
		private int cornerHeight;
		private int imageWidth;

		public ScrollMoreAdapter(Context context, LayoutInflater inflater) {
			martShowCells = new ArrayList<>();
			isGroup = false;
			this.inflater = inflater;
			resources = context.getResources();
			this.context = context;
			// Corner badge drawn on each product image is a 36 dp square.
			cornerHeight = Utilities.dip2px(context, 36);
			cornerWidth = cornerHeight;
			imageWidth = resources.getDimensionPixelSize(R.dimen.height_scrolling_popular_image);
		}

		public void setGroup(boolean group) {
			isGroup = group;
		}

		/**
		 * Input is copied into the adapter's own list, so later changes to the caller's list are
		 * not seen. An empty input leaves the adapter empty with no load-more cell. A null input
		 * throws on size().
		 */
		public void setMartShowCells(List<ScrollingRow.ScrollMoreCell> martShowCells, String loadMoreUrl) {
			this.martShowCells.clear();
			if(martShowCells.size() > 0){
				this.martShowCells.addAll(martShowCells);
				LoadMoreCell martShowCell = new LoadMoreCell();
				martShowCell.setContentUrl(loadMoreUrl);
				this.martShowCells.add(martShowCell);
			}
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			RecyclerView.ViewHolder holder;
			if(viewType == ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()){
				View cell = inflater.inflate(R.layout.scroll_popular_cell, null, false);
				holder = new ScrollMoreHolder(resources, cell);
			}else{
				View cell = inflater.inflate(R.layout.scroll_popular_more, null, false);
				MoreHolder moreHolder  = new MoreHolder(cell);
				holder = moreHolder;
				// Spacing is assigned before setupView, which lays out the more card using these
				// values.
				moreHolder.marginTop = resources.getDimensionPixelSize(R.dimen.margin_top_scroll_popular_cell);
				moreHolder.textHeight = resources.getDimensionPixelSize(R.dimen.height_scrolling_popular_image);
				moreHolder.setupView();
			}
			return holder;
		}

		@Override
		public int getItemViewType(int position) {
			// Relies on setMartShowCells always appending the LoadMoreCell last. With 3 products
			// the list has 4 entries, and only position 3 gets the more type.
			return position == martShowCells.size() - 1 ? ITEM_TYPE.ITEM_TYPE_MORE.ordinal() : ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ScrollingRow.ScrollMoreCell cell = martShowCells.get(position);
			if(holder instanceof ScrollMoreHolder) {
				ScrollMoreHolder scrollMoreHolder = (ScrollMoreHolder) holder;
				String goodsImageUrl = cell.getImgUrl();
				goodsImageUrl = UrlProvider.getItemImageUrl(context, goodsImageUrl, imageWidth);
				ImageLoader.getInstance().displayImage(goodsImageUrl, scrollMoreHolder.goodsImage);

				float promotionPrice = cell.getItemPromotionPrice();
				float price = cell.getItemPrice();
				// Divisor used to scale stored prices for display.
				float denominator; //分母
				if (isGroup) {
					denominator = 1;
				} else {
					denominator = 100;
				}
				// A strike-through old price is shown only when the regular price exceeds the
				// promotion price. For example, non-group values of 1990 and 1590 render 15.90
				// with 19.90 as the old price, in the format given by item_goods_price. Otherwise
				// only the regular price appears and the old-price view is removed.
				if (price > promotionPrice) {
					String goodsPrice = resources.getString(R.string.item_goods_price, promotionPrice / denominator);
					String oldPrice = resources.getString(R.string.item_goods_price, price / denominator);
					scrollMoreHolder.goodsPrice.setTextValue(goodsPrice);
					scrollMoreHolder.goodsOldPrice.setOriginalValue(oldPrice);
					scrollMoreHolder.goodsOldPrice.setVisibility(View.VISIBLE);
				} else {
					String goodsPrice = resources.getString(R.string.item_goods_price, price / denominator);
					scrollMoreHolder.goodsPrice.setTextValue(goodsPrice);
					scrollMoreHolder.goodsOldPrice.setVisibility(View.GONE);
				}
				// Ad text, when present, replaces brand and name. Both branches set all three
				// visibilities because holders are reused across cells.
				if (TextUtils.isEmpty(cell.getItemAdText())) {
					scrollMoreHolder.scrollGoodsBrand.setText(cell.getItemBrand());
					scrollMoreHolder.goodsName.setText(cell.getItemName());
					scrollMoreHolder.scrollGoodsBrand.setVisibility(View.VISIBLE);
					scrollMoreHolder.goodsName.setVisibility(View.VISIBLE);
					scrollMoreHolder.scrollGoodsAd.setVisibility(View.GONE);
				} else {
					scrollMoreHolder.scrollGoodsAd.setText(cell.getItemAdText());
					scrollMoreHolder.scrollGoodsBrand.setVisibility(View.GONE);
					scrollMoreHolder.goodsName.setVisibility(View.GONE);
					scrollMoreHolder.scrollGoodsAd.setVisibility(View.VISIBLE);
				}
				scrollMoreHolder.clickListener.setContentUrl(context, cell.getContentUrl(), null, null);
				// The count text is set for every cell but only shown for group rows.
				String groupCountText = resources.getString(R.string.string_group_count, cell.getItemPeopleCount());
				scrollMoreHolder.groupText.setText(groupCountText);
				scrollMoreHolder.goodsImage.setLeftCornerImg(cell.getItemHotIcon(), cornerWidth, cornerHeight);
				int groupVisibility = isGroup ? View.VISIBLE : View.GONE;
				scrollMoreHolder.groupView.setVisibility(groupVisibility);
			}else{
				// Only the trailing more cell reaches here, and its click opens the row's
				// load-more URL.
				MoreHolder moreHolder = (MoreHolder) holder;
				moreHolder.listener.setContentUrl(context, cell.getContentUrl(), null, null);
			}
		}

		@Override
		public int getItemCount() {
			return martShowCells.size();
		}
	}

	/**
	 * Holds the views of one product card. Its click listener is created once and re-targeted on
	 * each bind.
	 */
	public static class ScrollMoreHolder extends RecyclerView.ViewHolder{
		private CornerImageView goodsImage;
		private TextView scrollGoodsBrand;
		private TextView goodsName;
		private TextView scrollGoodsAd;
		private MoneyTextView goodsPrice;
		private MoneyTextView goodsOldPrice;
		private TextView groupText;
		private View groupView;
		private ClickListener clickListener;
		private int priceMarginTop;

		public ScrollMoreHolder(Resources res, View itemView) {
			super(itemView);
			// Read before initHolder, which applies it to the price views.
			priceMarginTop = res.getDimensionPixelSize(R.dimen.margin_top_scroll_goods_price);
			initHolder(itemView);
		}

		private void initHolder(View itemView){
			goodsImage = (CornerImageView) itemView.findViewById(R.id.scroll_goods_image);
			scrollGoodsBrand = (TextView) itemView.findViewById(R.id.scroll_goods_brand);
			goodsName = (TextView) itemView.findViewById(R.id.scroll_goods_name);
			scrollGoodsAd = (TextView) itemView.findViewById(R.id.scroll_goods_ad);
			goodsPrice = (MoneyTextView) itemView.findViewById(R.id.scroll_goods_price);
			goodsOldPrice = (MoneyTextView) itemView.findViewById(R.id.scroll_goods_old_price);
			groupText = (TextView) itemView.findViewById(R.id.group_count);
			groupView = itemView.findViewById(R.id.group_text_container);
			clickListener = new ClickListener();
			itemView.setOnClickListener(clickListener);
			// The params cast requires the price views to sit in a LinearLayout. The same params
			// object is then assigned to both price views, so both share one top margin.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) goodsPrice.getLayoutParams();
			if (null != params) {
				params.topMargin = priceMarginTop;
				goodsPrice.setLayoutParams(params);
				goodsOldPrice.setLayoutParams(params);
			}
		}
	}

}
