/*
 * Builds one list row for a daily-deal strip: a title, a countdown with a state label, a "more"
 * link and a horizontally scrolling list of goods that ends in a load-more tile. getView either
 * inflates the row and wires an HScrollMoreRecyclerView (horizontal LinearLayoutManager,
 * DividerDecoration, ScrollMoreAdapter) into a RecyclerViewHolder kept as the view's tag, or takes
 * that holder back from a reused view, and then binds the row's data in both cases. The adapter
 * copies the row's items and appends one LoadMoreCell, which it renders with the inherited
 * MoreHolder while every other cell gets a ScrollCellHolder.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.model.ScrollDailyShow;
import com.melteno.garsabex.model.ScrollingRow;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.view.CornerImageView;
import com.melteno.garsabex.view.CountdownView;
import com.melteno.garsabex.view.DividerDecoration;
import com.melteno.garsabex.view.HScrollMoreRecyclerView;
import com.melteno.garsabex.view.MoneyTextView;

import java.util.ArrayList;
import java.util.List;

public class ScrollDailyWorkShop extends HScrollWorkShop{

    /**
     * Read once in the constructor and applied to the DividerDecoration of every row this instance
     * builds.
     */
    private int marginTop;
    private int marginBottom;
    private int dividerColor;

    /**
     * Stored as the row view's tag so a reused row skips inflation and lookups; both listeners are
     * kept so each bind can point them at the current row's content URL.
     */
    private static class RecyclerViewHolder{
        RecyclerView recyclerView;
        DividerDecoration divider;
        HScrollWorkShop.ClickListener loadMoreListener;
        HScrollWorkShop.ClickListener listener;
        ScrollDailyWorkShop.ScrollMoreAdapter scrollMoreAdapter;
        TextView titleName;
        View goodsMore;
        CountdownView countdownView;
        TextView scrollDailyState;
    }

    /**
     * The click listener is created once per holder; onBindViewHolder resets its URL on every bind
     * because a holder moves between positions.
     */
    public static class ScrollCellHolder extends RecyclerView.ViewHolder {
        private CornerImageView goodsImage;
        private TextView goodsName;
        private TextView scrollGoodsBrand;
        private TextView scrollGoodsAd;
        private MoneyTextView goodsPrice;
        private MoneyTextView goodsOldPrice;
        private ClickListener clickListener;

        public ScrollCellHolder(View itemView) {
            super(itemView);
            initHolder(itemView);
        }

        private void initHolder(View itemView) {
            goodsImage = (CornerImageView) itemView.findViewById(R.id.scroll_goods_image);
            goodsName = (TextView) itemView.findViewById(R.id.scroll_goods_name);
            // A bare float passed to setTextSize is taken as sp, so the name is drawn at 12sp
            // whatever the layout set.
            goodsName.setTextSize(12);
            scrollGoodsBrand = (TextView) itemView.findViewById(R.id.scroll_goods_brand);
            scrollGoodsAd = (TextView) itemView.findViewById(R.id.scroll_goods_ad);
            goodsPrice = (MoneyTextView) itemView.findViewById(R.id.scroll_goods_price);
            goodsOldPrice = (MoneyTextView) itemView.findViewById(R.id.scroll_goods_old_price);
            clickListener = new ClickListener();
            itemView.setOnClickListener(clickListener);
        }
    }

    public ScrollDailyWorkShop(Context context, LayoutInflater factory) {
        // init runs before the resource lookups below, which read the inherited resources field.
        init(context, factory);
        dividerColor = resources.getColor(R.color.color_divider);
        marginTop = resources.getDimensionPixelSize(R.dimen.margin_top_scroll_cell);
        // The bottom margin is the row height minus the image height, e.g. 200px and 150px give
        // 50px, the space under the image.
        marginBottom = resources.getDimensionPixelOffset(R.dimen.height_scrolling_daily) -
                resources.getDimensionPixelOffset(R.dimen.height_scrolling_daily_image);
    }

    @Override
    public int getViewType(MartShowRow cell) {
        return 10;
    }

    @Override
    public View getView(MartShowRow cell, View recyclerView) {
        View view = null;
        if (!ScrollingRow.class.isInstance(cell)) {
            return null;
        }

        RecyclerViewHolder viewHolder = null;
        // A view is reused only if it carries a holder tag; a null view or an untagged one gets a
        // fresh inflation.
        if (recyclerView != null && recyclerView.getTag() != null) {
            view = recyclerView;
            viewHolder = (RecyclerViewHolder) recyclerView.getTag();
        } else {
            view = inflater.inflate(R.layout.scroll_daily_layout, null);
            viewHolder = new RecyclerViewHolder();
            HScrollMoreRecyclerView hScrollMoreRecyclerView = (HScrollMoreRecyclerView) view.findViewById(R.id.recycler_daily);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ScrollMoreAdapter scrollMoreAdapter = new ScrollMoreAdapter(context, inflater);
            ClickListener goodsMore = new ClickListener();
            hScrollMoreRecyclerView.setLayoutManager(layoutManager);
            hScrollMoreRecyclerView.setAdapter(scrollMoreAdapter);
            // The same listener object is kept in the holder, so the binding below can give it the
            // row's URL on every call.
            hScrollMoreRecyclerView.setLoadMoreListener(goodsMore);
            viewHolder.loadMoreListener = goodsMore;

            // Built with the layout manager's orientation, which was just set to HORIZONTAL.
            viewHolder.divider = new DividerDecoration(layoutManager.getOrientation());
            viewHolder.divider.setDividerColor(dividerColor);
            viewHolder.divider.setMarginTop(marginTop);
            viewHolder.divider.setMarginBottom(marginBottom);
            viewHolder.titleName = (TextView) view.findViewById(R.id.scroll_daily_title);

            viewHolder.recyclerView = hScrollMoreRecyclerView;
            // Decorations accumulate on a RecyclerView, so this is added only when the row is
            // created; adding it on each bind would draw the divider again and again.
            viewHolder.recyclerView.addItemDecoration(viewHolder.divider);
            viewHolder.scrollMoreAdapter = scrollMoreAdapter;
            viewHolder.goodsMore = view.findViewById(R.id.scroll_more_container);
            viewHolder.listener = new HScrollWorkShop.ClickListener();
            viewHolder.goodsMore.setOnClickListener(viewHolder.listener);
            viewHolder.countdownView = (CountdownView) view.findViewById(R.id.scroll_daily_countdown);
            viewHolder.scrollDailyState = (TextView) view.findViewById(R.id.scroll_daily_state);
            // Tagged only after every field is filled, so a later reuse finds a complete holder.
            view.setTag(viewHolder);
        }

        ScrollDailyShow.ScrollingDailyRow openCell = (ScrollDailyShow.ScrollingDailyRow) cell;
        // The same content URL goes to the load-more listener, the adapter (for its trailing tile)
        // and the "more" link.
        viewHolder.loadMoreListener.setContentUrl(context, openCell.getContentUrl(), null, null);
        viewHolder.scrollMoreAdapter.setMartShowCells(openCell.getItemList(), openCell.getContentUrl());
        viewHolder.titleName.setText(openCell.getActName());
        viewHolder.listener.setContentUrl(context, openCell.getContentUrl(), null, null);
        // The start time is set first, then start and end together, before the countdown is handed
        // the state label and its two texts.
        viewHolder.countdownView.setStartTime(openCell.getActStartTime());
        viewHolder.countdownView.setEndTime(openCell.getActStartTime(), openCell.getActEndTime());
        viewHolder.countdownView.setTextContent(viewHolder.scrollDailyState, openCell.getBugText(), openCell.getWaitText());
        // The label is set at once from the countdown's current mode: the buy text while it shows
        // the end time, the wait text otherwise.
        if (viewHolder.countdownView.isShowingEndTime()) {
            viewHolder.scrollDailyState.setText(openCell.getBugText());
        } else {
            viewHolder.scrollDailyState.setText(openCell.getWaitText());
        }
        return view;
    }

    private static class ScrollMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        /**
         * Empty until the first setMartShowCells; after that it always ends with exactly one
         * LoadMoreCell.
         */
        private List<ScrollingRow.ScrollMoreCell> martShowCells = new ArrayList<>();
        private LayoutInflater inflater;
        private Context context;
        private Resources resources;
        private int cornerHeight;
        private int cornerWidth;

        public ScrollMoreAdapter(Context context, LayoutInflater inflater) {
            this.inflater = inflater;
            this.context = context;
            resources = context.getResources();
            // 36dp converted to pixels; the hot-icon badge is square.
            cornerHeight = Utilities.dip2px(context, 36);
            cornerWidth = cornerHeight;
        }

        /**
         * Replaces the list rather than merging, e.g. five items give six entries with the
         * load-more tile at position 5; cells must be non-null, since ArrayList.addAll throws on
         * null.
         */
        public void setMartShowCells(List<ScrollingRow.ScrollMoreCell> cells, String contentUrl) {
            martShowCells.clear();
            martShowCells.addAll(cells);
            ScrollingRow.ScrollMoreCell cell = new LoadMoreCell();
            cell.setContentUrl(contentUrl);
            martShowCells.add(cell);
            // Rebinds every position, as the whole list may have changed.
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            ScrollingRow.ScrollMoreCell cell = martShowCells.get(position);
            // The view type follows the cell's class, which keeps it in step with the holder class
            // checked in onBindViewHolder.
            return cell instanceof LoadMoreCell ? ITEM_TYPE.ITEM_TYPE_MORE.ordinal()
                    : ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            RecyclerView.ViewHolder result = null;
            // Any type other than the image type gets the more tile.
            if (type == ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()) {
                View childView = inflater.inflate(R.layout.scroll_daily_cell, null, false);
                result = new ScrollCellHolder(childView);
            } else {
                View childMore = inflater.inflate(R.layout.scroll_popular_more, null, false);
                HScrollWorkShop.MoreHolder moreHolder = new HScrollWorkShop.MoreHolder(childMore);
                moreHolder.textHeight = resources.getDimensionPixelSize(R.dimen.height_scrolling_daily_image);
                moreHolder.setupView();
                result = moreHolder;
            }
            return result;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
            ScrollingRow.ScrollMoreCell cell = martShowCells.get(position);
            // Branches on the holder class, which matches the cell kind because onCreateViewHolder
            // chose the holder from getItemViewType.
            if (recyclerViewHolder instanceof HScrollWorkShop.MoreHolder) {
                HScrollWorkShop.MoreHolder moreHolder = (HScrollWorkShop.MoreHolder) recyclerViewHolder;
                moreHolder.listener.setContentUrl(context, cell.getContentUrl(), null, null);
            } else {
                ScrollCellHolder holder = (ScrollCellHolder) recyclerViewHolder;
                String imgUrl = cell.getImgUrl();
                // getWidth is 0 until the view has been laid out, so a first bind can pass width 0
                // to UrlProvider.
                int width = holder.goodsImage.getWidth();
                imgUrl = UrlProvider.getItemImageUrl(context, imgUrl, width);
                ImageLoader.getInstance().displayImage(imgUrl, holder.goodsImage);
                holder.goodsImage.setLeftCornerImg(cell.getItemHotIcon(), cornerWidth, cornerHeight);

                float promotionPrice = cell.getItemPromotionPrice();
                float price = cell.getItemPrice();
                // The old price is shown, struck through by MoneyTextView, only when the price is
                // strictly above the promotion price; if they are equal or the promotion is
                // higher, only the plain price appears.
                if (price > promotionPrice) {
                    String promotionText = resources.getString(
                            R.string.item_goods_price, promotionPrice / 100);
                    String priceText = resources.getString(
                            R.string.item_goods_price, price / 100);
                    holder.goodsPrice.setTextValue(promotionText);
                    holder.goodsOldPrice.setOriginalValue(priceText);
                    holder.goodsOldPrice.setVisibility(View.VISIBLE);
                } else {
                    String promotionText = resources.getString(
                            R.string.item_goods_price, price / 100);
                    holder.goodsPrice.setTextValue(promotionText);
                    holder.goodsOldPrice.setVisibility(View.GONE);
                }
                
                // TextUtils.isEmpty is true for null as well as "", and in either case brand and
                // name are shown instead of the ad text.
                if (TextUtils.isEmpty(cell.getItemAdText())) {
                    holder.scrollGoodsBrand.setText(cell.getItemBrand());
                    holder.goodsName.setText(cell.getItemName());
                    holder.scrollGoodsBrand.setVisibility(View.VISIBLE);
                    holder.goodsName.setVisibility(View.VISIBLE);
                    holder.scrollGoodsAd.setVisibility(View.GONE);
                } else {
                    holder.scrollGoodsAd.setText(cell.getItemAdText());
                    holder.scrollGoodsBrand.setVisibility(View.GONE);
                    holder.goodsName.setVisibility(View.GONE);
                    holder.scrollGoodsAd.setVisibility(View.VISIBLE);
                }
                // Reset on every bind, since the holder may have last shown a different item.
                holder.clickListener.setContentUrl(context, cell.getContentUrl(), null, null);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the appended load-more tile, so it is one more than the row's item list.
            return martShowCells.size();
        }
    }
}
