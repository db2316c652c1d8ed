/*
 * Builds one list row that pairs a category banner image with a horizontal strip of goods cards
 * ending in a "more" tile, and lets the user add or remove goods from the cart inline. getView
 * creates or reuses a row holder, wires the banner and load-more listeners with content-URL-based
 * tracking values, and hands the row's items to ScrollMoreAdapter. The adapter binds price, name,
 * badge and cart count for each card and stores the adapter position in the plus/minus buttons'
 * tags. The shared PlusListener and MinusListener use that tag to find the cell, change its count
 * through CartManager, and redraw the count area with updateGoodsCount.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.controller.CartManager;
import com.raldavik.sjlh.app.main.model.GoodsCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.ScrollCategoryShow;
import com.raldavik.sjlh.app.main.model.ScrollingRow;
import com.raldavik.sjlh.app.main.util.ImageLoaderHelper;
import com.raldavik.sjlh.app.main.view.CornerImageView;
import com.raldavik.sjlh.app.main.view.DividerDecoration;
import com.raldavik.sjlh.app.main.view.HScrollMoreRecyclerView;
import com.raldavik.sjlh.app.main.view.MoneyTextView;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.STAgent;
import com.raldavik.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Row factory for scrolling category rows; one instance serves every such row, and per-row state
 * lives in RecyclerViewHolder.
 */
public class ScrollCategoryWorkShop extends HScrollWorkShop {

    /**
     * init runs before the resource lookups below, which read the inherited resources and context.
     */
    public ScrollCategoryWorkShop(Context context, LayoutInflater inflater) {
        this.init(context, inflater);
        dividerColor = resources.getColor(R.color.color_divider);
        marginTop = resources.getDimensionPixelSize(R.dimen.margin_top_scroll_cell);
        // Bottom divider inset is the item height minus the image height, so for an item of 200 px
        // and an image of 160 px the divider stops 40 px short of the bottom.
        marginBottom = resources.getDimensionPixelOffset(R.dimen.height_scrolling_item) - resources.getDimensionPixelOffset(R.dimen.height_scrolling_item_image);
        maxWidth = DisplayUtils.getScreenWidthPixels(context);
    }

    /**
     * Decoration values are computed once here and copied into each new row's DividerDecoration.
     */
    private int dividerColor;
    private int marginTop;
    private int marginBottom;
    /**
     * Screen width in pixels, used as the requested width for the banner image URL.
     */
    private int maxWidth;

    /**
     * Returns null for rows that are not ScrollingRow; any accepted row must also be a
     * ScrollCategoryShow.ScrollCategoryRow, or the cast further down throws.
     */
    @Override
    public View getView(MartShowRow row, View convertView) {
        if (!ScrollingRow.class.isInstance(row)) {
            return null;
        }
        RecyclerViewHolder holder = null;
        // A recycled view without a holder tag is treated like no view and inflated afresh, so the
        // tag check is what makes reuse work.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.scroll_category_layout, null);
            holder = new RecyclerViewHolder();
            HScrollMoreRecyclerView recyclerView = (HScrollMoreRecyclerView) convertView.findViewById(R.id.recycler_group);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ScrollMoreAdapter adapter = new ScrollMoreAdapter(context, inflater);
            // The load-more listener goes to the RecyclerView, and a second ClickListener is made
            // for the banner image, so each can carry its own tracking value.
            ClickListener loadMoreListener = new ClickListener();
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setLoadMoreListener(loadMoreListener);

            recyclerView.setSpm("a_lianhuajingxuan.b_index.c_jxll.d_1");

            holder.layoutManager = layoutManager;
            holder.loadMoreListener = loadMoreListener;
            // The divider follows the layout manager's horizontal orientation and is added once
            // per inflated row, not on every bind, so decorations do not pile up on reuse.
            holder.divider = new DividerDecoration(layoutManager.getOrientation());
            holder.divider.setDividerColor(dividerColor);
            holder.divider.setMarginTop(marginTop);
            holder.divider.setMarginBottom(marginBottom);
            recyclerView.addItemDecoration(holder.divider);
            holder.scrollImage = (ImageView) convertView.findViewById(R.id.scroll_group_image);
            holder.scrollImageParent = convertView.findViewById(R.id.scroll_group_image_parent);
            holder.recyclerView = recyclerView;
            holder.scrollMoreAdapter = adapter;
            holder.listener = new ClickListener();
            holder.scrollImage.setOnClickListener(holder.listener);
            convertView.setTag(holder);
        } else {
            holder = (RecyclerViewHolder) convertView.getTag();
        }
        ScrollCategoryShow.ScrollCategoryRow cRow = (ScrollCategoryShow.ScrollCategoryRow) row;
        // Everything from here runs on every bind, including reuse, so all listeners, adapter data
        // and the image are overwritten with this row's values.
        AppTraceTool.bindTraceData(holder.scrollImageParent, cRow.getSpmContent());

        // The load-more and banner listeners get different tracking values, each spliced with the
        // row's content URL, but share the same referrer.
        String spmLoadMore = STAgent.spliceSpm(context, cRow.getContentUrl(), "a_lianhuajingxuan.b_index.c_jxll.d_3");
        String nextReferee = UrlProvider.getMainPageReferrer();
        holder.loadMoreListener.setContentUrl(context, cRow.getContentUrl(), spmLoadMore, nextReferee);
        String spmImage = STAgent.spliceSpm(context, cRow.getContentUrl(), "a_lianhuajingxuan.b_index.c_jxll.d_2");
        holder.listener.setContentUrl(context, cRow.getContentUrl(), spmImage, nextReferee);
        // Replacing the adapter data also appends the trailing "more" tile for this content URL.
        holder.scrollMoreAdapter.setMartShowCells(cRow.getItemList(), cRow.getContentUrl());
        String itemUrl = cRow.getImgUrl();
        String imageUrl = UrlProvider.getImageUrl(context, itemUrl, maxWidth);
        DisplayImageOptions bannerOpts = ImageLoaderHelper.getItemDefaultImageOptions();
        ImageLoader.getInstance().displayImage(imageUrl, holder.scrollImage, bannerOpts);
        // Reset to the first card so a reused row does not keep the scroll offset of the row it
        // showed before.
        holder.layoutManager.scrollToPosition(0);
        return convertView;
    }

    @Override
    public int getViewType(MartShowRow row) {
        // Constant type for every row, whatever its content.
        return 17;
    }


    /**
     * Adapter for the horizontal strip: goods cards first, then exactly one load-more tile in last
     * position after each setMartShowCells.
     */
    private class ScrollMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ScrollMoreAdapter(Context context, LayoutInflater inflater) {
            this.inflater = inflater;
            this.context = context;
            this.resources = context.getResources();
            // Corner badge size handed to setLeftCornerImg on every card bind.
            cornerWidth = DisplayUtils.dip2px(context, 36);
            cornerHeight = DisplayUtils.dip2px(context, 16);
        }

        private int cornerWidth;
        private int cornerHeight;
        /**
         * The same list object is passed to every Plus/MinusListener, so it is cleared and
         * refilled in place instead of being replaced, keeping those listeners on current data.
         */
        private List<ScrollingRow.ScrollMoreCell> martShowCells = new ArrayList<ScrollingRow.ScrollMoreCell>();
        private LayoutInflater inflater;
        private Context context;
        private Resources resources;

        /**
         * For 5 goods the list ends with 6 entries, and position 5 is the LoadMoreCell carrying
         * contentUrl.
         */
        public void setMartShowCells(List<ScrollingRow.ScrollMoreCell> cells, String contentUrl) {
            martShowCells.clear();
            martShowCells.addAll(cells);
            ScrollingRow.ScrollMoreCell more = new LoadMoreCell();
            more.setContentUrl(contentUrl);
            martShowCells.add(more);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            GoodsCell cell = martShowCells.get(position);
            if (cell instanceof LoadMoreCell) {
                return ITEM_TYPE.ITEM_TYPE_MORE.ordinal();
            }
            return ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            if (position == ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()) {
                View imageView = inflater.inflate(R.layout.scroll_cell, null, false);
                return initCellHolder(martShowCells, imageView);
            }

            View imageView = inflater.inflate(R.layout.scroll_more, null, false);
            MoreHolder holder = new MoreHolder(imageView);
            // The "more" tile's text height matches the card image height so the tile lines up
            // with the goods images.
            holder.textHeight = resources.getDimensionPixelSize(R.dimen.height_scrolling_item_image);
            holder.setupView(context.getString(R.string.string_enter_more_2));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            GoodsCell goodsCell = martShowCells.get(position);
            // The "more" tile only needs its listener's URL updated; the rest of the bind applies
            // to goods cards.
            if (viewHolder instanceof MoreHolder) {
                MoreHolder holder = (MoreHolder) viewHolder;
                holder.listener.setContentUrl(context, goodsCell.getContentUrl(), null, null);
                return;
            }

            AppTraceTool.bindTraceData(viewHolder.itemView, goodsCell.getSpmContent());
            ScrollCellHolder holder = (ScrollCellHolder) viewHolder;
            String itemUrl = goodsCell.getImgUrl();
            // The image URL is requested at the card image's layout width.
            itemUrl = UrlProvider.getItemImageUrl(context, itemUrl, holder.goodsImage.getLayoutParams().width);
            ImageLoader.getInstance().displayImage(itemUrl, holder.goodsImage);

            //角标
            holder.goodsImage.setLeftCornerImg(goodsCell.getItemHotIcon(), cornerWidth, cornerHeight);

            long promotionPrice = goodsCell.getItemPromotionPrice();
            long price = goodsCell.getItemPrice();
            int count = goodsCell.getGoodsCount();
            // The old price is filled in only when the cell is discounted and the promotion price
            // differs; e.g. promotion 1590 and price 1990 show 15.9 as price and 19.9 as old
            // price, both formatted with item_goods_price.
            if (goodsCell.isDiscount() && goodsCell.getItemPromotionPrice() != goodsCell.getItemPrice()) {
                holder.goodsPrice.setTextValue(resources.getString(R.string.item_goods_price, goodsCell.getItemPromotionPrice() / 100.0));
                holder.goodsOldPrice.setOriginalValue(resources.getString(R.string.item_goods_price, goodsCell.getItemPrice() / 100.0));
            } else {
                holder.goodsPrice.setTextValue(resources.getString(R.string.item_goods_price, goodsCell.getItemPrice() / 100.0));
                holder.goodsOldPrice.setOriginalValue("");
            }
            // Called after the price text is set because it decides whether the old-price view is
            // visible: hidden whenever the cart count is above zero.
            updateGoodsCount(holder, goodsCell);
            if (holder.goodsPlus != null) {
                // The adapter position is kept in the button tags so the shared plus/minus
                // listeners can look up the bound cell on click; it is rewritten on every bind as
                // holders are reused.
                holder.goodsPlus.setTag(position);
            }

            if (holder.goodsMinus != null) {
                holder.goodsMinus.setTag(position);
            }

            if (holder.goodsPlusOnly != null) {
                holder.goodsPlusOnly.setTag(position);
            }

            holder.scroll_goods_desc.setText(goodsCell.getItemDesc());

            holder.scrollGoodsBrand.setText(goodsCell.getItemBrand());
            // The brand and type button are always hidden on these cards, even though the brand
            // text is still set.
            holder.scrollGoodsBrand.setVisibility(View.GONE);
            // Name and property are joined with no separator, e.g. "Milk" and "250ml" give
            // "Milk250ml".
            holder.goodsName.setText(goodsCell.getItemName() + goodsCell.getProperty());
            holder.cellTypeBtn.setVisibility(View.GONE);

            holder.clickListener.setContentUrl(context, goodsCell.getContentUrl(), null, null);
        }

        @Override
        public int getItemCount() {
            return martShowCells.size();
        }

    }

    /**
     * Shows the count stepper with the number when count is above zero, otherwise the single plus
     * button; the old price shows only in the zero case.
     */
    private static void updateGoodsCount(ScrollCellHolder holder, GoodsCell goodsCell) {
        // Any exception here is printed and swallowed, which can leave the views partly updated.
        try {
            int count = goodsCell.getGoodsCount();
            if (count > 0) {//足够
                holder.goodsPlusOnly.setVisibility(View.GONE);
                holder.goodsCountContainer.setVisibility(View.VISIBLE);
                holder.goodsNums.setText(String.valueOf(count));
                holder.goodsOldPrice.setVisibility(View.GONE);
            } else {
                holder.goodsPlusOnly.setVisibility(View.VISIBLE);
                holder.goodsCountContainer.setVisibility(View.GONE);
                holder.goodsOldPrice.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a card holder and attaches one plus and one minus listener per holder; both listeners
     * keep the adapter's live cell list.
     */
    private ScrollCellHolder initCellHolder(List<ScrollingRow.ScrollMoreCell> martShowCells, View imageView) {
        ScrollCellHolder holder = new ScrollCellHolder(imageView);
        holder.goodsImage = (CornerImageView) imageView.findViewById(R.id.scroll_goods_image);
        holder.goodsName = (TextView) imageView.findViewById(R.id.scroll_goods_name);
        holder.scrollGoodsBrand = (TextView) imageView.findViewById(R.id.scroll_goods_brand);
        holder.scroll_goods_desc = (TextView) imageView.findViewById(R.id.scroll_goods_desc);
        holder.cellTypeBtn = (TextView) imageView.findViewById(R.id.cell_type_btn);
        holder.goodsPrice = (MoneyTextView) imageView.findViewById(R.id.scroll_goods_price);
        holder.goodsOldPrice = (MoneyTextView) imageView.findViewById(R.id.scroll_goods_old_price);
        holder.goodsNums = (TextView) imageView.findViewById(R.id.goods_num);

        holder.goodsMinus = imageView.findViewById(R.id.goods_minus);
        holder.goodsPlus = imageView.findViewById(R.id.goods_plus);
        holder.goodsPlusOnly = imageView.findViewById(R.id.goods_plus_only);
        holder.goodsCountContainer = imageView.findViewById(R.id.goods_count_container);
        holder.clickListener = new ClickListener();
        holder.goodsImage.setOnClickListener(holder.clickListener);

        holder.plusListener = new PlusListener(holder, martShowCells);
        holder.goodsPlus.setOnClickListener(holder.plusListener);
        // goodsPlus and goodsPlusOnly share one PlusListener, which tells them apart by the
        // clicked view.
        holder.goodsPlusOnly.setOnClickListener(holder.plusListener);

        holder.minusListener = new MinusListener(holder, martShowCells);
        holder.goodsMinus.setOnClickListener(holder.minusListener);
        return holder;
    }

    /**
     * Per-row views and listeners kept in the convert view's tag so rebinding reuses them.
     */
    private static class RecyclerViewHolder {
        DividerDecoration divider;
        LinearLayoutManager layoutManager;
        ClickListener listener;
        ClickListener loadMoreListener;
        ScrollMoreAdapter scrollMoreAdapter;
        View scrollImageParent;
        RecyclerView recyclerView;
        ImageView scrollImage;

    }

    private static class ScrollCellHolder extends RecyclerView.ViewHolder {

        private CornerImageView goodsImage;
        private TextView goodsName;
        private TextView scroll_goods_desc;
        private MoneyTextView goodsPrice;
        private MoneyTextView goodsOldPrice;
        private TextView goodsNums;
        private ClickListener clickListener;
        private TextView scrollGoodsBrand;
        private TextView cellTypeBtn;

        private View goodsPlusOnly;
        private View goodsPlus;
        private View goodsMinus;
        private View goodsCountContainer;

        private PlusListener plusListener;
        private MinusListener minusListener;

        public ScrollCellHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adds the clicked card's cell to the cart and, when CartManager reports back through
     * onFinish, redraws the holder's count area.
     */
    private class PlusListener implements View.OnClickListener, CartManager.AddCartListener {

        ScrollCellHolder contentHolder;
        List<ScrollingRow.ScrollMoreCell> martShowCells;

        PlusListener(ScrollCellHolder hotSellHolder, List<ScrollingRow.ScrollMoreCell> martShowCells) {
            this.contentHolder = hotSellHolder;
            this.martShowCells = martShowCells;
        }

        @Override
        public void onClick(View v) {
            if (martShowCells == null) {
                return;
            }
            ScrollingRow.ScrollMoreCell scrollCell = null;
            // A missing or non-integer tag leaves the cell null and the click is ignored.
            if (v.getTag() instanceof Integer) {
                int position = (Integer) v.getTag();
                scrollCell = martShowCells.get(position);
            }
            if (scrollCell == null) {
                return;
            }

            // The view passed to addCart is the visible control: goodsPlusOnly when the count was
            // zero, otherwise the count container.
            if (v == contentHolder.goodsPlusOnly) {
                CartManager.getInstance(context).addCart(context, contentHolder.goodsPlusOnly, v, scrollCell, this);
            } else {
                CartManager.getInstance(context).addCart(context, contentHolder.goodsCountContainer, v, scrollCell, this);
            }
        }

        @Override
        public void onFinish(int[] location, GoodsCell goodsCell) {
            updateGoodsCount(contentHolder, goodsCell);
        }
    }

    /**
     * Lowers the clicked cell's cart count by one and pushes the new count to CartManager.
     */
    private class MinusListener implements View.OnClickListener {
        ScrollCellHolder contentHolder;
        List<ScrollingRow.ScrollMoreCell> martShowCells;

        MinusListener(ScrollCellHolder hotSellHolder, List<ScrollingRow.ScrollMoreCell> martShowCells) {
            this.contentHolder = hotSellHolder;
            this.martShowCells = martShowCells;
        }

        @Override
        public void onClick(View v) {

            ScrollingRow.ScrollMoreCell scrollCell = null;
            if (v.getTag() instanceof Integer) {
                int position = (Integer) v.getTag();
                scrollCell = martShowCells.get(position);
            }

            if (scrollCell == null) {
                return;
            }
            // Nothing changes at zero, and the count is only lowered when both the goods and shop
            // ids are positive.
            int count = scrollCell.getGoodsCount();
            if (count > 0) {
                long goodsId = scrollCell.getItemId();
                long storeId = scrollCell.getShopId();
                if (goodsId > 0 && storeId > 0) {
                    // The cell is updated before CartManager, so a count of 1 becomes 0 and
                    // updateGoodsCount then swaps back to the single plus button.
                    count--;
                    scrollCell.setGoodsCount(count);
                    CartManager cartManager = CartManager.getInstance(context);
                    String selectionToken = String.valueOf(goodsId);
                    // The goods id as a string is the key under which the new count is stored for
                    // this shop.
                    cartManager.setCartData(selectionToken, count, storeId, cartManager.getHomeListGoodsStateListener());
                    updateGoodsCount(contentHolder, scrollCell);
                }
            }
        }
    }
}
