/*
 * Builds one list row that shows a titled event section with a horizontally scrolling strip of
 * goods, where each goods cell can add to or take from the cart. getView inflates the row once,
 * caches its views and listeners in a RecyclerViewHolder kept in the view's tag, then rebinds
 * titles, click URLs and the strip's items on every call. ScrollMoreAdapter owns the list of cells
 * and always appends a load-more cell after the row's items. Each goods cell's plus and minus
 * listeners share that same list object and find their cell through the position tag set in
 * onBindViewHolder. Cart changes go through CartManager, and updateGoodsCount then switches the
 * cell between its add-only and count-editing controls.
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
import com.melteno.garsabex.controller.CartManager;
import com.melteno.garsabex.model.GoodsCell;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.model.ScrollEventShow;
import com.melteno.garsabex.model.ScrollingRow;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.view.CornerImageView;
import com.melteno.garsabex.view.DividerDecoration;
import com.melteno.garsabex.view.HScrollMoreRecyclerView;
import com.melteno.garsabex.view.MoneyTextView;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.List;

/**
 * Row factory for scrolling event sections; the shared context, inflater and resources fields it
 * uses come from HScrollWorkShop.
 */
public class ScrollEventWorkShop extends HScrollWorkShop {

    /**
     * Divider styling values read once in the constructor and applied to the divider of every row
     * this factory creates.
     */
    private int dividerColor;
    private int marginTop;
    private int marginBottom;

    /**
     * The resource reads below come after init(context, inflater), which receives the context and
     * inflater.
     */
    public ScrollEventWorkShop(Context context, LayoutInflater inflater) {
        super();
        init(context, inflater);
        dividerColor = resources.getColor(R.color.color_divider);
        marginTop = resources.getDimensionPixelSize(R.dimen.margin_top_scroll_cell);
        int itemHeight = resources.getDimensionPixelOffset(R.dimen.height_scrolling_item);
        int itemImgHeight = resources.getDimensionPixelOffset(R.dimen.height_scrolling_item_image);
        // Bottom margin is the part of an item below its image, e.g. 200px item and 150px image
        // give 50px, so the divider stops at the image's bottom edge.
        marginBottom = itemHeight - itemImgHeight;
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    public int getViewType(MartShowRow martShowItem) {
        // The argument is ignored, so every row from this factory reports view type 16 and can be
        // recycled into any other row from it.
        return 16;
    }

    @Override
    public View getView(MartShowRow martShowRow, View convertView) {
        // Rows that are not ScrollingRow instances get no view, and the method returns null.
        if(ScrollingRow.class.isInstance(martShowRow)) {
            RecyclerViewHolder recyclerViewHolder;
            // A convertView without a holder tag is treated as unusable, so a new row is inflated
            // and fully wired; otherwise the cached holder is reused.
            if(convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.scroll_event_layout, null);
                recyclerViewHolder = new RecyclerViewHolder();
                HScrollMoreRecyclerView recyclerView = (HScrollMoreRecyclerView) convertView.findViewById(R.id.recycler_group);
                final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ScrollMoreAdapter moreAdapter = new ScrollMoreAdapter(context, inflater);
                // This listener serves the strip's load-more gesture; a second ClickListener is
                // created below for the "more" view, and each later gets its own spm string.
                ClickListener loadMoreListener = new ClickListener();
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(moreAdapter);
                recyclerView.setLoadMoreListener(loadMoreListener);
                // The strip's spm is set only once at creation, since it does not depend on the
                // bound row.
                recyclerView.setSpm("a_garsabex.b_index.c_jrfqzx.d_2");
                recyclerViewHolder.layoutManager = layoutManager;
                recyclerViewHolder.loadMoreListener = loadMoreListener;
                recyclerViewHolder.divider = new DividerDecoration(layoutManager.getOrientation());
                recyclerViewHolder.divider.setDividerColor(dividerColor);
                recyclerViewHolder.divider.setMarginTop(marginTop);
                recyclerViewHolder.divider.setMarginBottom(marginBottom);
                recyclerViewHolder.H1Title = (TextView)convertView.findViewById(R.id.group_title);
                recyclerViewHolder.H2Title = (TextView)convertView.findViewById(R.id.event_more_name);
                recyclerViewHolder.recyclerView = recyclerView;
                // The decoration is added only when the row is created, because calling
                // addItemDecoration again on each rebind would stack extra dividers.
                recyclerViewHolder.recyclerView.addItemDecoration(recyclerViewHolder.divider);
                recyclerViewHolder.scrollMoreAdapter = moreAdapter;
                recyclerViewHolder.listener = new ClickListener();
                View view = convertView.findViewById(R.id.event_more);
                recyclerViewHolder.eventMore = view;
                view.setOnClickListener(recyclerViewHolder.listener);
                // Caching the holder in the tag lets later calls skip inflation and findViewById.
                convertView.setTag(recyclerViewHolder);
            } else {
                recyclerViewHolder = (RecyclerViewHolder)convertView.getTag();
            }

            // Binding runs for both new and recycled rows, so every value below must be reset here
            // rather than in the creation branch.
            ScrollEventShow.ScrollEventRow eventRow = (ScrollEventShow.ScrollEventRow)martShowRow;
            String refer = UrlProvider.getMainPageReferrer();
            // The load-more listener and the "more" view listener open the same content URL but
            // record different spm strings built from it.
            String spm = STAgent.spliceSpm(context, eventRow.getContentUrl(), "a_garsabex.b_index.c_jrfqzx.d_1");
            recyclerViewHolder.loadMoreListener.setContentUrl(context, eventRow.getContentUrl(), spm, refer);
            spm = STAgent.spliceSpm(context, eventRow.getContentUrl(), "a_garsabex.b_index.c_jrfqzx.d_0");
            recyclerViewHolder.listener.setContentUrl(context, eventRow.getContentUrl(), spm, refer);
            // Replaces the strip's contents with this row's items plus a trailing load-more cell.
            recyclerViewHolder.scrollMoreAdapter.setMartShowCells(eventRow.getItemList(), eventRow.getContentUrl());
            recyclerViewHolder.H1Title.setText(eventRow.getH1());
            recyclerViewHolder.H2Title.setText(eventRow.getH2());
            // Resets the horizontal scroll so a recycled row does not keep the previous row's
            // offset.
            recyclerViewHolder.layoutManager.scrollToPosition(0);
            return convertView;
        }
        return null;
    }

    /**
     * Finds the cell views and wires their listeners once per holder. The plus and minus listeners
     * keep a reference to the adapter's own list and resolve their cell at click time from the
     * view's position tag. The image's ClickListener gets its URL later in onBindViewHolder.
     */
    private ScrollCellHolder initCellHolder(List<ScrollingRow.ScrollMoreCell> martShowCells, View containerView) {
        ScrollCellHolder viewHolder = new ScrollCellHolder(containerView);

        viewHolder.goodsImage = (CornerImageView)containerView.findViewById(R.id.scroll_goods_image);
        viewHolder.goodsName = (TextView)containerView.findViewById(R.id.scroll_goods_name);
        viewHolder.scrollGoodsBrand = (TextView)containerView.findViewById(R.id.scroll_goods_brand);
        viewHolder.cellTypeBtn = (TextView) containerView.findViewById(R.id.cell_type_btn);
        viewHolder.scroll_goods_weight = (TextView)containerView.findViewById(R.id.scroll_goods_weight);
        viewHolder.goodsPrice = (MoneyTextView)containerView.findViewById(R.id.scroll_goods_price);
        viewHolder.goodsOldPrice = (MoneyTextView)containerView.findViewById(R.id.scroll_goods_old_price);
        viewHolder.goodsNums =(TextView)containerView.findViewById(R.id.goods_num);
        viewHolder.goodsMinus = containerView.findViewById(R.id.goods_minus);
        viewHolder.goodsPlus = containerView.findViewById(R.id.goods_plus);
        viewHolder.goodsPlusOnly = containerView.findViewById(R.id.goods_plus_only);
        viewHolder.goodsCountContainer = containerView.findViewById(R.id.goods_count_container);

        viewHolder.clickListener = new ClickListener();
        viewHolder.goodsImage.setOnClickListener(viewHolder.clickListener);
        viewHolder.plusListener = new PlusListener(viewHolder, martShowCells);
        viewHolder.goodsPlus.setOnClickListener(viewHolder.plusListener);
        viewHolder.goodsPlusOnly.setOnClickListener(viewHolder.plusListener);
        viewHolder.minusListener = new MinusListener(viewHolder, martShowCells);
        viewHolder.goodsMinus.setOnClickListener(viewHolder.minusListener);

        return viewHolder;
    }
    /**
     * Shows either the single add button or the count controls. For count 3, the count container
     * shows "3" and the add button and old price are hidden; for count 0 or less, the add button
     * and old price show and the container is hidden. Any exception is printed and swallowed,
     * which can leave the cell partly updated.
     */
    private void updateGoodsCount(ScrollCellHolder contentHolder, GoodsCell cell) {
        try {
            int goodsNum = cell.getGoodsCount();
            if(goodsNum > 0) {
                contentHolder.goodsPlusOnly.setVisibility(View.GONE);
                contentHolder.goodsCountContainer.setVisibility(View.VISIBLE);
                contentHolder.goodsNums.setText(String.valueOf(goodsNum));
                contentHolder.goodsOldPrice.setVisibility(View.GONE);
            } else {
                contentHolder.goodsPlusOnly.setVisibility(View.VISIBLE);
                contentHolder.goodsCountContainer.setVisibility(View.GONE);
                contentHolder.goodsOldPrice.setVisibility(View.VISIBLE);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-row cache of views and listeners, stored as the row view's tag by getView.
     */
    private static class RecyclerViewHolder {
        RecyclerView recyclerView;
        ScrollMoreAdapter scrollMoreAdapter;
        LinearLayoutManager layoutManager;
        ClickListener loadMoreListener;
        DividerDecoration divider;
        View eventMore;
        ClickListener listener;
        TextView H1Title;
        TextView H2Title;

        private RecyclerViewHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }

    /**
     * Views and listeners for one goods cell in the strip, built by initCellHolder.
     */
    private static class ScrollCellHolder extends RecyclerView.ViewHolder {
        private CornerImageView goodsImage;
        private TextView goodsName;
        private TextView scrollGoodsBrand;
        private TextView cellTypeBtn;
        private TextView scroll_goods_weight;
        private MoneyTextView goodsPrice;
        private MoneyTextView goodsOldPrice;
        private TextView goodsNums;
        private View goodsMinus;
        private View goodsPlus;
        private View goodsPlusOnly;
        private View goodsCountContainer;
        private View.OnClickListener plusListener;
        private View.OnClickListener minusListener;
        private ClickListener clickListener;
        public ScrollCellHolder(View containerView) {
            super(containerView);
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }

    /**
     * One instance is shared by both add buttons of a cell. It is also the callback CartManager
     * uses when an add finishes, and it then refreshes that cell's count controls.
     */
    private class PlusListener implements View.OnClickListener, CartManager.AddCartListener {
        ScrollCellHolder contentHolder;
        List<ScrollingRow.ScrollMoreCell> martShowCells;
        PlusListener(ScrollEventWorkShop.ScrollCellHolder contentHolder, List<ScrollingRow.ScrollMoreCell> martShowCells) {
            this.contentHolder = contentHolder;
            this.martShowCells = martShowCells;
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
        @Override
        public void onClick(View v) {
            ScrollingRow.ScrollMoreCell cell = null;
            // The tag is the adapter position set in onBindViewHolder; a view without an Integer
            // tag leaves cell null and the click does nothing.
            if(v.getTag() instanceof Integer) {
                int position = (Integer)v.getTag();
                cell = martShowCells.get(position);
            }
            if(cell != null) {
                // The add-only button passes itself to addCart, and the plus inside the count
                // controls passes the whole count container, matching whichever control is on
                // screen.
                if(v == contentHolder.goodsPlusOnly) {
                    CartManager.getInstance(context).addCart(context, contentHolder.goodsPlusOnly, v, cell, this);
                } else {
                    CartManager.getInstance(context).addCart(context, contentHolder.goodsCountContainer, v, cell, this);
                }

                // The cart click event is recorded right after addCart is called, before the add
                // reports completion.
                String spm = STAgent.getSpm(cell.getContentUrl());
                String refer = UrlProvider.getMainPageReferrer();
                STAgent.onClickEvent(context, spm, refer, cell.getId(), "cart");
            }
        }

        @Override
        public void onFinish(int[] animEndLoc, GoodsCell cell) {
            updateGoodsCount(contentHolder, cell);
        }
    }

    /**
     * Decrements locally, pushes the new count to CartManager, then refreshes the controls. For
     * example, count 2 becomes 1 in the cell, setCartData gets 1, and the view shows 1.
     */
    private class MinusListener implements View.OnClickListener {
        ScrollCellHolder contentHolder;
        List<ScrollingRow.ScrollMoreCell> martShowCells;
        MinusListener(ScrollCellHolder contentHolder, List<ScrollingRow.ScrollMoreCell> martShowCells) {
            this.contentHolder = contentHolder;
            this.martShowCells = martShowCells;
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
        @Override
        public void onClick(View v) {
            ScrollingRow.ScrollMoreCell cell = null;
            if(v.getTag() instanceof Integer) {
                int position = (Integer)v.getTag();
                cell = martShowCells.get(position);
            }
            if(cell != null) {
                int count = cell.getGoodsCount();
                // A count of zero or less, or a missing itemId or shopId (zero or less), leaves
                // the cell and cart unchanged.
                if(count > 0) {
                    long itemId = cell.getItemId();
                    long shopId = cell.getShopId();
                    if(itemId > 0 && shopId > 0) {
                        cell.setGoodsCount(count - 1);
                        CartManager controller = CartManager.getInstance(context);
                        controller.setCartData(String.valueOf(itemId), count - 1, shopId, controller.getHomeListGoodsStateListener());
                        updateGoodsCount(contentHolder, cell);
                    }
                }
            }
        }
    }

    /**
     * Adapter for one row's strip; after setMartShowCells its last item is always a LoadMoreCell.
     */
    private class ScrollMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The list object is never reassigned, only cleared and refilled, so listeners built with
         * a reference to it see the current cells.
         */
        private List<ScrollingRow.ScrollMoreCell> martShowCells = new ArrayList<>();
        private LayoutInflater inflater;
        private Resources resources;
        private int cornerHeight;
        private int cornerWidth;
        private Context context;

        public ScrollMoreAdapter(Context context, LayoutInflater inflater) {
            super();
            this.inflater = inflater;
            this.context = context;
            resources = context.getResources();
            // Hot icon corner size is a 36dp square converted to pixels.
            cornerHeight = Utilities.dip2px(context, 36);
            cornerWidth = cornerHeight;
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        /**
         * Five cells become six items, the sixth a LoadMoreCell carrying loadMoreUrl; an empty
         * input gives only the load-more item. notifyDataSetChanged rebinds every visible cell.
         */
        public void setMartShowCells(List<ScrollingRow.ScrollMoreCell> cells, String loadMoreUrl) {
            martShowCells.clear();
            martShowCells.addAll(cells);
            ScrollingRow.ScrollMoreCell item = new LoadMoreCell();
            item.setContentUrl(loadMoreUrl);
            martShowCells.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            ScrollingRow.ScrollMoreCell martShowCell = martShowCells.get(position);
            if(martShowCell instanceof LoadMoreCell) {
                return ITEM_TYPE.ITEM_TYPE_MORE.ordinal();
            }
            return ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            RecyclerView.ViewHolder viewHolder;
            if (i == ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()) {
                View inflatView = inflater.inflate(R.layout.scroll_cell, null, false);
                viewHolder = initCellHolder(martShowCells, inflatView);
            } else {
                View inflatView = inflater.inflate(R.layout.scroll_more, null, false);
                viewHolder = new MoreHolder(inflatView);
                ((MoreHolder)viewHolder).textHeight = resources.getDimensionPixelSize(R.dimen.height_scrolling_item_image);
                ((MoreHolder)viewHolder).setupView();
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Positions index the list directly, so the load-more cell is always at the last
            // position.
            ScrollingRow.ScrollMoreCell scrollMoreCell = martShowCells.get(position);
            if (viewHolder instanceof MoreHolder) {
                MoreHolder contentHolder = (MoreHolder) viewHolder;
                contentHolder.listener.setContentUrl(context, scrollMoreCell.getContentUrl(), null, null);
            } else {
                ScrollCellHolder contentHolder = (ScrollCellHolder) viewHolder;
                String imgUrl = scrollMoreCell.getImgUrl();
                // Requests an image sized to the image view's layout width.
                imgUrl = UrlProvider.getItemImageUrl(context, imgUrl, contentHolder.goodsImage.getLayoutParams().width);
                ImageLoader.getInstance().displayImage(imgUrl, contentHolder.goodsImage);
                contentHolder.goodsImage.setLeftCornerImg(scrollMoreCell.getItemHotIcon(), cornerWidth, cornerHeight);
                // Prices are divided by 100 for display, e.g. 990 and 1290 give 9.9 and 12.9. A
                // second, old price is filled in only when the cell is discounted and the two
                // prices differ; otherwise it is cleared.
                if(scrollMoreCell.isDiscount() && scrollMoreCell.getItemPromotionPrice() != scrollMoreCell.getItemPrice()) {
                    contentHolder.goodsPrice.setTextValue(resources.getString(R.string.item_goods_price, scrollMoreCell.getItemPromotionPrice() / 100d));
                    contentHolder.goodsOldPrice.setOriginalValue(resources.getString(R.string.item_goods_price, scrollMoreCell.getItemPrice() / 100d));
                } else {
                    contentHolder.goodsPrice.setTextValue(resources.getString(R.string.item_goods_price, scrollMoreCell.getItemPrice() / 100d));
                    contentHolder.goodsOldPrice.setOriginalValue("");
                }
                // This runs after the prices are set because it decides whether the old price is
                // visible, hiding it whenever the count is above zero.
                updateGoodsCount(contentHolder, scrollMoreCell);
                // Position tags are reset on every bind, so a recycled holder's listeners resolve
                // the cell at its new position.
                if(contentHolder.goodsPlus != null) {
                    contentHolder.goodsPlus.setTag(position);
                }
                if(contentHolder.goodsMinus != null) {
                    contentHolder.goodsMinus.setTag(position);
                }
                if(contentHolder.goodsPlusOnly != null) {
                    contentHolder.goodsPlusOnly.setTag(position);
                }
                contentHolder.scroll_goods_weight.setText(scrollMoreCell.getProperty());
                contentHolder.scrollGoodsBrand.setText(scrollMoreCell.getItemBrand());
                contentHolder.goodsName.setText(scrollMoreCell.getItemName());
                contentHolder.clickListener.setContentUrl(context, scrollMoreCell.getContentUrl(), null, null);
                // The promotion badge appears only for a non-empty promotion type.
                if (TextUtils.isEmpty(scrollMoreCell.getPromotionType())) {
                    contentHolder.cellTypeBtn.setVisibility(View.GONE);
                } else {
                    contentHolder.cellTypeBtn.setBackgroundResource(R.drawable.remotion_type_shape);
                    contentHolder.cellTypeBtn.setVisibility(View.VISIBLE);
                    contentHolder.cellTypeBtn.setText(scrollMoreCell.getPromotionType());
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count includes the trailing load-more cell.
            return martShowCells.size();
        }
    }
}
