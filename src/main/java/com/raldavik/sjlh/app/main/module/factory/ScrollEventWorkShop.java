/*
 * Builds one list row that scrolls goods sideways: a header with two titles and a "more" link
 * above a horizontal RecyclerView of goods cards, which always ends with a load-more card. getView
 * keeps a RecyclerViewHolder in the row view's tag, so it inflates and wires the RecyclerView,
 * adapter, divider and listeners only once, then rebinds the row's data on every call. The adapter
 * keeps its own copy of the cells plus a trailing LoadMoreCell. The plus and minus buttons on each
 * card carry their adapter position as a tag. The listeners use that position to find the cell,
 * change its count through CartManager and refresh the card's count controls.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.controller.CartManager;
import com.raldavik.sjlh.app.main.model.GoodsCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.ScrollEventShow;
import com.raldavik.sjlh.app.main.model.ScrollingRow;
import com.raldavik.sjlh.app.main.view.CornerImageView;
import com.raldavik.sjlh.app.main.view.DividerDecoration;
import com.raldavik.sjlh.app.main.view.HScrollMoreRecyclerView;
import com.raldavik.sjlh.app.main.view.MoneyTextView;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.STAgent;
import com.raldavik.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ScrollEventWorkShop extends HScrollWorkShop {
    /**
     * Divider settings read once in the constructor and applied to each new row's
     * DividerDecoration.
     */
    private int dividerColor;
    private int marginTop;
    private int marginBottom;

    public ScrollEventWorkShop(Context context, LayoutInflater inflater) {
        // init runs first because the lines below read resources, which this class never assigns
        // itself.
        init(context, inflater);

        dividerColor = resources.getColor(R.color.color_divider);
        marginTop = resources.getDimensionPixelSize(R.dimen.margin_top_scroll_cell);
        // Bottom margin is the height of a scrolling item minus the height of its image. For
        // example, a 120px item with a 90px image gives a 30px margin.
        marginBottom = resources.getDimensionPixelOffset(R.dimen.height_scrolling_item)
                - resources.getDimensionPixelOffset(R.dimen.height_scrolling_item_image);
    }

    @Override
    public View getView(MartShowRow item, View convertView) {
        // Any item that is not a ScrollingRow gets null instead of a view. The cast further down
        // expects a ScrollEventShow.ScrollEventRow.
        if (!ScrollingRow.class.isInstance(item)) {
            return null;
        }
        View contentView = convertView;
        RecyclerViewHolder recyclerHolder;
        // A recycled view is reused only if it carries a holder tag; otherwise a fresh layout is
        // inflated and fully wired.
        if (contentView != null && contentView.getTag() != null) {
            recyclerHolder = (RecyclerViewHolder) contentView.getTag();
        } else {
            contentView = inflater.inflate(R.layout.scroll_event_layout, null);

            recyclerHolder = new RecyclerViewHolder();
            HScrollMoreRecyclerView recyclerView = (HScrollMoreRecyclerView) contentView.findViewById(R.id.recycler_group);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ScrollMoreAdapter adapter = new ScrollMoreAdapter(context, inflater);
            // Two separate ClickListeners are used: this one handles the RecyclerView's load-more
            // action, and holder.listener handles the event_more header view. Each one later gets
            // its own spm suffix (d_1 and d_0).
            ClickListener loadMoreListener = new ClickListener();
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setLoadMoreListener(loadMoreListener);
            recyclerView.setSpm("a_lianhuajingxuan.b_index.c_jrfqzx.d_2");
            recyclerHolder.layoutManager = layoutManager;
            recyclerHolder.loadMoreListener = loadMoreListener;
            // The divider takes the layout manager's horizontal orientation, so it separates cards
            // side by side.
            DividerDecoration divider = new DividerDecoration(layoutManager.getOrientation());
            divider.setDividerColor(dividerColor);
            divider.setMarginTop(marginTop);
            divider.setMarginBottom(marginBottom);
            recyclerHolder.H1Title = (TextView) contentView.findViewById(R.id.group_title);
            recyclerHolder.H2Title = (TextView) contentView.findViewById(R.id.event_more_name);
            recyclerHolder.recyclerView = recyclerView;
            recyclerHolder.recyclerView.addItemDecoration(divider);
            recyclerHolder.divider = divider;
            recyclerHolder.scrollMoreAdapter = adapter;
            recyclerHolder.listener = new ClickListener();
            recyclerHolder.eventMore = contentView.findViewById(R.id.event_more);
            recyclerHolder.eventMore.setOnClickListener(recyclerHolder.listener);

            // Storing the holder as the tag is what lets the reuse branch above skip inflation
            // next time.
            contentView.setTag(recyclerHolder);
        }

        ScrollEventShow.ScrollEventRow scrollingRow = (ScrollEventShow.ScrollEventRow) item;

        // Everything from here runs on every call, because a reused view may now show a different
        // row. URLs, cells and titles must all be rebound.
        String tagName = UrlProvider.getMainPageReferrer();
        String spmContent = STAgent.spliceSpm(context, scrollingRow.getContentUrl(), "a_lianhuajingxuan.b_index.c_jrfqzx.d_1");
        recyclerHolder.loadMoreListener.setContentUrl(context, scrollingRow.getContentUrl(),
                spmContent, tagName);
        spmContent = STAgent.spliceSpm(context, scrollingRow.getContentUrl(), "a_lianhuajingxuan.b_index.c_jrfqzx.d_0");
        recyclerHolder.listener.setContentUrl(context, scrollingRow.getContentUrl(), spmContent, tagName);
        // Replaces the adapter's cells in place and appends a load-more cell that carries this
        // row's content URL.
        recyclerHolder.scrollMoreAdapter.setMartShowCells(scrollingRow.getItemList(), scrollingRow.getContentUrl());
        recyclerHolder.H1Title.setText(scrollingRow.getH1());
        recyclerHolder.H2Title.setText(scrollingRow.getH2());
        // Resets the horizontal scroll, so a reused view does not keep the offset left by the
        // previous row.
        recyclerHolder.layoutManager.scrollToPosition(0);
        return contentView;
    }

    /**
     * Receives the adapter's own list object. Because setMartShowCells refills that same list in
     * place, the plus and minus listeners always index the current cells rather than a stale copy.
     */
    private ScrollCellHolder initCellHolder(List<ScrollingRow.ScrollMoreCell> martShowCells, View contentView) {
        ScrollCellHolder contentHolder = new ScrollCellHolder(contentView);
        contentHolder.goodsImage = (CornerImageView) contentView.findViewById(R.id.scroll_goods_image);
        contentHolder.goodsName = (TextView) contentView.findViewById(R.id.scroll_goods_name);
        contentHolder.scrollGoodsBrand = (TextView) contentView.findViewById(R.id.scroll_goods_brand);
        contentHolder.cellTypeBtn = (TextView) contentView.findViewById(R.id.cell_type_btn);

        contentHolder.scroll_goods_weight = (TextView) contentView.findViewById(R.id.scroll_goods_desc);
        contentHolder.goodsPrice = (MoneyTextView) contentView.findViewById(R.id.scroll_goods_price);
        contentHolder.goodsOldPrice = (MoneyTextView) contentView.findViewById(R.id.scroll_goods_old_price);
        contentHolder.goodsNums = (TextView) contentView.findViewById(R.id.goods_num);
        contentHolder.goodsMinus = contentView.findViewById(R.id.goods_minus);
        contentHolder.goodsPlus = contentView.findViewById(R.id.goods_plus);
        contentHolder.goodsPlusOnly = contentView.findViewById(R.id.goods_plus_only);
        contentHolder.goodsCountContainer = contentView.findViewById(R.id.goods_count_container);

        // The image click target is created here, but its URL is only set in onBindViewHolder.
        contentHolder.clickListener = new HScrollWorkShop.ClickListener();
        contentHolder.goodsImage.setOnClickListener(contentHolder.clickListener);

        // One PlusListener serves both goodsPlus and goodsPlusOnly. Its onClick tells the two
        // apart by view identity.
        contentHolder.plusListener = new PlusListener(contentHolder, martShowCells);
        contentHolder.goodsPlus.setOnClickListener(contentHolder.plusListener);
        contentHolder.goodsPlusOnly.setOnClickListener(contentHolder.plusListener);
        contentHolder.minusListener = new MinusListener(contentHolder, martShowCells);
        contentHolder.goodsMinus.setOnClickListener(contentHolder.minusListener);

        return contentHolder;
    }

    /**
     * Cached views and helpers for one row view, built once in getView's inflate branch and read
     * on every later bind.
     */
    private static class RecyclerViewHolder {
        LinearLayoutManager layoutManager;
        DividerDecoration divider;
        HScrollWorkShop.ClickListener loadMoreListener;
        RecyclerView recyclerView;
        ScrollMoreAdapter scrollMoreAdapter;
        ClickListener listener;
        TextView H1Title;
        TextView H2Title;
        View eventMore;
    }

    /**
     * Views of one goods card plus its listeners. The listeners hold a reference back to this
     * holder so they can refresh the card after a count change.
     */
    private static class ScrollCellHolder extends RecyclerView.ViewHolder {
        private CornerImageView goodsImage;
        private TextView goodsName;
        private TextView scroll_goods_weight;
        private MoneyTextView goodsPrice;
        private MoneyTextView goodsOldPrice;
        private TextView goodsNums;
        private View goodsMinus;
        private View goodsPlus;
        private View goodsPlusOnly;

        private TextView scrollGoodsBrand;
        private TextView cellTypeBtn;

        private View.OnClickListener plusListener;
        private View.OnClickListener minusListener;
        private HScrollWorkShop.ClickListener clickListener;
        private View goodsCountContainer;

        public ScrollCellHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Switches the card between two states. With a positive count, the counter container shows the
     * number and the old price is hidden; with zero or less, only the plus button and the old
     * price show. For example, count 3 shows "3" and hides goodsPlusOnly. Exceptions are printed
     * and swallowed, which leaves the views as they were.
     */
    private void updateGoodsCount(ScrollCellHolder contentHolder, GoodsCell goodsCell) {
        try {
            int goodsCount = goodsCell.getGoodsCount();
            if (goodsCount > 0) {
                contentHolder.goodsPlusOnly.setVisibility(View.GONE);
                contentHolder.goodsCountContainer.setVisibility(View.VISIBLE);
                contentHolder.goodsNums.setText(String.valueOf(goodsCount));
                contentHolder.goodsOldPrice.setVisibility(View.GONE);
            } else {
                contentHolder.goodsPlusOnly.setVisibility(View.VISIBLE);
                contentHolder.goodsCountContainer.setVisibility(View.GONE);
                contentHolder.goodsOldPrice.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getViewType(MartShowRow item) {
        // Returns 16 for every item, whatever its class.
        return 16;
    }

    /**
     * Handles both plus buttons and also receives the cart callback, refreshing the card's count
     * controls in onFinish once the add completes.
     */
    private class PlusListener implements View.OnClickListener, CartManager.AddCartListener {
        ScrollCellHolder contentHolder;
        List<ScrollingRow.ScrollMoreCell> martShowCells;

        PlusListener(ScrollCellHolder contentHolder, List<ScrollingRow.ScrollMoreCell> martShowCells) {
            this.contentHolder = contentHolder;
            this.martShowCells = martShowCells;
        }

        @Override
        public void onClick(View v) {
            ScrollingRow.ScrollMoreCell goodsCell = null;
            // The tag is the adapter position set in onBindViewHolder, and it must be a valid
            // index into the current cells. A view without an Integer tag does nothing.
            if (v.getTag() instanceof Integer) {
                int cellPosition = (Integer) v.getTag();
                goodsCell = martShowCells.get(cellPosition);
            }

            if (goodsCell == null) {
                return;
            }

            // The view passed to addCart depends on which button was pressed: goodsPlusOnly
            // itself, or the counter container when the in-counter plus was used.
            if (v == contentHolder.goodsPlusOnly) {
                CartManager.getInstance(context).addCart(context, contentHolder.goodsPlusOnly, v, goodsCell, this);
            } else {
                CartManager.getInstance(context).addCart(context, contentHolder.goodsCountContainer, v, goodsCell, this);
            }
        }

        @Override
        public void onFinish(int[] location, GoodsCell goodsCell) {
            updateGoodsCount(contentHolder, goodsCell);
        }
    }

    /**
     * Decrements a cell's count locally, pushes the new count to CartManager, then refreshes the
     * card.
     */
    private class MinusListener implements View.OnClickListener {
        ScrollCellHolder contentHolder;
        List<ScrollingRow.ScrollMoreCell> martShowCells;

        MinusListener(ScrollCellHolder contentHolder, List<ScrollingRow.ScrollMoreCell> martShowCells) {
            this.contentHolder = contentHolder;
            this.martShowCells = martShowCells;
        }

        @Override
        public void onClick(View v) {
            ScrollingRow.ScrollMoreCell goodsCell = null;
            if (v.getTag() instanceof Integer) {
                int cellPosition = (Integer) v.getTag();
                goodsCell = martShowCells.get(cellPosition);
            }

            if (goodsCell == null) {
                return;
            }
            int goodsCount = goodsCell.getGoodsCount();
            // Nothing happens at zero, so the count never goes negative.
            if (goodsCount <= 0) {
                return;
            }
            long goodsId = goodsCell.getItemId();
            long shopId = goodsCell.getShopId();
            // Both ids must be positive before the cart is touched. Otherwise the click is ignored
            // and the count stays unchanged.
            if (goodsId <= 0 || shopId <= 0) {
                return;
            }
            // For example, a count of 2 becomes 1 and is sent as
            // setCartData(String.valueOf(goodsId), 1, shopId, ...). Going from 1 to 0 makes
            // updateGoodsCount switch back to the lone plus button.
            goodsCount = goodsCount - 1;
            goodsCell.setGoodsCount(goodsCount);
            CartManager cartManager = CartManager.getInstance(context);
            cartManager.setCartData(String.valueOf(goodsId), goodsCount, shopId, cartManager.getHomeListGoodsStateListener());
            updateGoodsCount(contentHolder, goodsCell);
        }
    }

    /**
     * Adapter whose list holds the row's goods cells followed by exactly one LoadMoreCell, which
     * gets its own view type and holder.
     */
    private class ScrollMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ScrollingRow.ScrollMoreCell> martShowCells = new ArrayList<>();
        private LayoutInflater inflater;
        private Context context;
        private Resources resources;

        /**
         * Pixel size of the corner badge drawn on each goods image, converted from 36 x 16 dp.
         */
        private int cornerWidth;
        private int cornerHeight;

        public ScrollMoreAdapter(Context context, LayoutInflater inflater) {
            this.inflater = inflater;
            this.context = context;
            this.resources = this.context.getResources();
            this.cornerWidth = DisplayUtils.dip2px(context, 36);
            this.cornerHeight = DisplayUtils.dip2px(context, 16);
        }

        /**
         * Clears and refills the existing list object instead of replacing it, because the card
         * listeners keep a reference to this list. An empty input leaves only the load-more cell;
         * a null input makes addAll throw.
         */
        public void setMartShowCells(List<ScrollingRow.ScrollMoreCell> martShowCells, String contentUrl) {
            this.martShowCells.clear();
            this.martShowCells.addAll(martShowCells);
            ScrollingRow.ScrollMoreCell moreCell = new LoadMoreCell();
            moreCell.setContentUrl(contentUrl);
            this.martShowCells.add(moreCell);
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            ScrollingRow.ScrollMoreCell martShowCell = martShowCells.get(position);
            // Only the appended LoadMoreCell maps to the "more" type; every other cell is a goods
            // card.
            if (martShowCell instanceof LoadMoreCell) {
                return ITEM_TYPE.ITEM_TYPE_MORE.ordinal();
            } else {
                return ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            if (viewType == ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()) {
                // Goods cards are built by the outer class, so the holder and its listeners share
                // the adapter's list.
                View contentView = inflater.inflate(R.layout.scroll_cell, null, false);
                return ScrollEventWorkShop.this.initCellHolder(martShowCells, contentView);
            } else {
                View contentView = inflater.inflate(R.layout.scroll_more, null, false);
                MoreHolder moreHolder = new MoreHolder(contentView);
                // textHeight is assigned before setupView runs, using the same image height the
                // constructor uses for the divider margin.
                moreHolder.textHeight = resources.getDimensionPixelSize(R.dimen.height_scrolling_item_image);
                moreHolder.setupView();
                return moreHolder;
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ScrollingRow.ScrollMoreCell martShowCell = martShowCells.get(position);

            // The load-more card only needs the row's content URL. It gets null for both the spm
            // and the tag name.
            if (holder instanceof MoreHolder) {
                ((MoreHolder) holder).listener.setContentUrl(this.context, martShowCell.getContentUrl(), null, null);
            } else {
                // Goods cards bind their trace data, image, prices, count controls, position tags
                // and texts in that order.
                AppTraceTool.bindTraceData(holder.itemView, martShowCell.getSpmContent());

                ScrollCellHolder contentHolder = (ScrollCellHolder) holder;
                String itemImgUrl = martShowCell.getImgUrl();

                // Requests an image URL sized to the image view's layout width.
                itemImgUrl = UrlProvider.getItemImageUrl(this.context, itemImgUrl, contentHolder.goodsImage.getLayoutParams().width);

                ImageLoader.getInstance().displayImage(itemImgUrl, contentHolder.goodsImage);

                contentHolder.goodsImage.setLeftCornerImg(martShowCell.getItemHotIcon(), cornerWidth, cornerHeight);
                // Prices are integers divided by 100 for display. For example, a discounted cell
                // with promotion price 1990 and price 2500 passes 19.9 as the price and 25.0 as
                // the old price. If the prices are equal, or the cell is not marked as discounted,
                // only the regular price shows and the old price is cleared.
                if (martShowCell.isDiscount() && martShowCell.getItemPromotionPrice() !=
                        martShowCell.getItemPrice()) {
                    contentHolder.goodsPrice.setTextValue(resources.getString(R.string.item_goods_price,
                            (double)martShowCell.getItemPromotionPrice() / 100));
                    contentHolder.goodsOldPrice.setOriginalValue(resources.getString(R.string.item_goods_price,
                            (double)martShowCell.getItemPrice() / 100));

                } else {
                    contentHolder.goodsPrice.setTextValue(resources.getString(R.string.item_goods_price,
                            (double)martShowCell.getItemPrice() / 100));
                    contentHolder.goodsOldPrice.setOriginalValue("");
                }

                // Runs after the prices are set, because a positive count hides the old price that
                // was just bound.
                updateGoodsCount(contentHolder, martShowCell);

                // Each button's position tag lets PlusListener and MinusListener find this cell in
                // martShowCells.
                if (contentHolder.goodsPlus != null) {
                    contentHolder.goodsPlus.setTag(position);
                }

                if (contentHolder.goodsMinus != null) {
                    contentHolder.goodsMinus.setTag(position);
                }

                if (contentHolder.goodsPlusOnly != null) {
                    contentHolder.goodsPlusOnly.setTag(position);
                }

                contentHolder.scroll_goods_weight.setText(martShowCell.getItemDesc());
                contentHolder.scrollGoodsBrand.setText(martShowCell.getItemBrand());
                // Name and property are joined with no separator.
                contentHolder.goodsName.setText(
                        martShowCell.getItemName() + martShowCell.getProperty());
                contentHolder.clickListener.setContentUrl(
                        this.context, martShowCell.getContentUrl(),
                        null, null);

                // The cell-type button is hidden on every goods card.
                contentHolder.cellTypeBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Includes the trailing load-more cell, so n goods cells give n + 1.
            return martShowCells.size();
        }
    }
}
