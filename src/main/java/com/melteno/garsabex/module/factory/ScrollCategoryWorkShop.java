/*
 * Builds a list row with a clickable image above a horizontal RecyclerView of goods cells,
 * followed by a load-more cell, and each goods cell shows its prices, a promotion tag and a cart
 * quantity stepper. getView wires a row view once and keeps that wiring in a RecyclerViewHolder
 * tag, then rebinds the urls, the spm tracking strings and the cell list on every call.
 * ScrollMoreAdapter copies the cells into its own list and appends a LoadMoreCell. The plus and
 * minus listeners of each cell read the cell's position from the tapped button's tag. Plus goes
 * through CartManager and refreshes the stepper in onFinish, while minus lowers the count locally
 * and pushes the new count to CartManager.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;
import com.melteno.garsabex.controller.CartManager;
import com.melteno.garsabex.controller.CartManager.AddCartListener;
import com.melteno.garsabex.model.GoodsCell;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.model.ScrollCategoryShow.ScrollCategoryRow;
import com.melteno.garsabex.model.ScrollingRow;
import com.melteno.garsabex.model.ScrollingRow.ScrollMoreCell;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.util.ImageLoaderHelper;
import com.melteno.garsabex.view.CornerImageView;
import com.melteno.garsabex.view.DividerDecoration;
import com.melteno.garsabex.view.HScrollMoreRecyclerView;
import com.melteno.garsabex.view.MoneyTextView;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.List;

public class ScrollCategoryWorkShop extends HScrollWorkShop {
    /**
     * Divider styling is computed once in the constructor and applied to every row view this
     * workshop inflates.
     */
    private int dividerColor;
    private int marginTop;
    private int marginBottom;
    private int maxWidth;

    public ScrollCategoryWorkShop(Context context, LayoutInflater inflater) {
        init(context, inflater);
        dividerColor = resources.getColor(R.color.color_divider);
        marginTop = resources.getDimensionPixelSize(R.dimen.margin_top_scroll_cell);
        int height = resources.getDimensionPixelOffset(R.dimen.height_scrolling_item);
        int imgHeight = resources.getDimensionPixelOffset(R.dimen.height_scrolling_item_image);
        // The bottom margin is the part of the item height below the image; for example, a 240 px
        // item with a 180 px image gives 60.
        marginBottom = height - imgHeight;
        // Screen width in pixels, used as the requested width of the row image.
        maxWidth = Utilities.getScreenWidthPixels(context);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    public int getViewType(MartShowRow martShowItem) {
        // Returns the same type for every row, whatever the row's own view type is.
        return 17;
    }

    @Override
    public View getView(MartShowRow row, View convertView) {
        // Rows that are not ScrollingRow get null instead of a view; the cast further down also
        // needs the row to be a ScrollCategoryRow.
        if (!ScrollingRow.class.isInstance(row)) return null;
        RecyclerViewHolder holder;
        // A view without a holder tag is inflated and fully wired; a tagged view reuses the
        // adapter, listeners and decoration it already has.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.scroll_category_layout, null);
            holder = new RecyclerViewHolder();
            HScrollMoreRecyclerView recyclerView = (HScrollMoreRecyclerView) convertView.findViewById(R.id.recycler_group);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ScrollMoreAdapter adapter = new ScrollMoreAdapter(context, inflater);
            // This listener handles load-more; the image gets a separate ClickListener at
            // holder.listener, so the two can carry different spm values (d_3 and d_2).
            ClickListener listener = new ClickListener();
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setLoadMoreListener(listener);
            recyclerView.setSpm("a_garsabex.b_index.c_jxll.d_1");
            holder.layoutManager = layoutManager;
            holder.loadMoreListener = listener;

            // The divider takes the horizontal orientation from the layout manager.
            holder.divider = new DividerDecoration(layoutManager.getOrientation());
            holder.divider.setDividerColor(dividerColor);
            holder.divider.setMarginTop(marginTop);
            holder.divider.setMarginBottom(marginBottom);
            holder.scrollImage = (ImageView) convertView.findViewById(R.id.scroll_group_image);
            holder.recyclerView = recyclerView;

            // The decoration is added only when the view is inflated, so recycled rows do not
            // collect a duplicate divider on each bind.
            holder.recyclerView.addItemDecoration(holder.divider);
            holder.scrollMoreAdapter = adapter;
            holder.listener = new ClickListener();
            holder.scrollImage.setOnClickListener(holder.listener);
            convertView.setTag(holder);
        } else {
            holder = (RecyclerViewHolder) convertView.getTag();
        }
        ScrollCategoryRow categoryRow = (ScrollCategoryRow) row;
        // Each spm is spliced from the row's content url; the load-more target gets the d_3
        // suffix, and the image click below gets d_2.
        String spm = STAgent.spliceSpm(context, categoryRow.getContentUrl(), "a_garsabex.b_index.c_jxll.d_3");
        String refer = UrlProvider.getMainPageReferrer();
        holder.loadMoreListener.setContentUrl(context, categoryRow.getContentUrl(), spm, refer);
        spm = STAgent.spliceSpm(context, categoryRow.getContentUrl(), "a_garsabex.b_index.c_jxll.d_2");
        holder.listener.setContentUrl(context, categoryRow.getContentUrl(), spm, refer);
        // The adapter copies these cells and appends a load-more cell that points at the same
        // content url.
        holder.scrollMoreAdapter.setMartShowCells(categoryRow.getItemList(), categoryRow.getContentUrl());
        // The image is requested at screen width and shows the default category drawable as its
        // placeholder.
        String url = UrlProvider.getImageUrl(context, categoryRow.getImgUrl(), maxWidth);
        DisplayImageOptions options;
        Drawable drawable = context.getResources().getDrawable(R.drawable.defalut_scroll_category);
        options = ImageLoaderHelper.getImageOptions(drawable, true);
        ImageLoader.getInstance().displayImage(url, holder.scrollImage, options);
        // Resets the horizontal scroll so a recycled row does not keep the offset of the row it
        // showed before.
        holder.layoutManager.scrollToPosition(0);
        return convertView;
    }
    /**
     * Looks up every cell subview once and attaches listeners to them. The plus and minus
     * listeners keep the adapter's list itself and resolve their cell at click time from the
     * position tag set in onBindViewHolder. One PlusListener serves both plus buttons and tells
     * them apart by the clicked view.
     */
    private  ScrollCellHolder initCellHolder(final List<ScrollMoreCell> martShowCells, View view) {
        ScrollCellHolder holder = new ScrollCellHolder(view);
        holder.goodsImage = (CornerImageView) view.findViewById(R.id.scroll_goods_image);
        holder.goodsName =  (TextView) view.findViewById(R.id.scroll_goods_name);
        holder.scrollGoodsBrand = (TextView) view.findViewById(R.id.scroll_goods_brand);
        holder.scroll_goods_weight = (TextView) view.findViewById(R.id.scroll_goods_weight);
        holder.cellTypeBtn = (TextView) view.findViewById(R.id.cell_type_btn);
        holder.goodsPrice = (MoneyTextView) view.findViewById(R.id.scroll_goods_price);
        holder.goodsOldPrice = (MoneyTextView) view.findViewById(R.id.scroll_goods_old_price);
        holder.goodsNums = (TextView) view.findViewById(R.id.goods_num);
        holder.goodsMinus = view.findViewById(R.id.goods_minus);
        holder.goodsPlus = view.findViewById(R.id.goods_plus);
        holder.goodsPlusOnly = view.findViewById(R.id.goods_plus_only);
        holder.goodsCountContainer = view.findViewById(R.id.goods_count_container);
        holder.clickListener = new ClickListener();
        holder.goodsImage.setOnClickListener(holder.clickListener);
        holder.plusListener = new PlusListener(holder, martShowCells);
        holder.goodsPlus.setOnClickListener(holder.plusListener);
        holder.goodsPlusOnly.setOnClickListener(holder.plusListener);
        holder.minusListener = new MinusListener(holder, martShowCells);
        holder.goodsMinus.setOnClickListener(holder.minusListener);
        return holder;
    }
    /**
     * Adapter for the goods strip. Its list is always the row's cells followed by exactly one
     * LoadMoreCell, so with 5 goods getItemCount is 6 and position 5 is the load-more cell.
     */
    private class ScrollMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ScrollMoreCell> martShowCells = new ArrayList<>();
        private LayoutInflater inflater;
        private Resources resources;
        private Context context;
        private int cornerHeight;
        private int cornerWidth;

        public ScrollMoreAdapter(Context context, LayoutInflater inflater) {
            this.inflater = inflater;
            this.context = context;
            resources = context.getResources();
            // Size of the hot-icon badge, 36 converted by dip2px, used for both width and height.
            cornerHeight = Utilities.dip2px(context, 36);
            cornerWidth = cornerHeight;
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        public void setMartShowCells(List<ScrollMoreCell> list, String url) {
            // The list is cleared and refilled in place rather than replaced, so the listeners
            // that hold this list reference see the new cells.
            martShowCells.clear();
            martShowCells.addAll(list);
            ScrollMoreCell moreCell = new HScrollWorkShop.LoadMoreCell();
            moreCell.setContentUrl(url);
            martShowCells.add(moreCell);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            ScrollMoreCell moreCell = martShowCells.get(position);
            // Only a LoadMoreCell maps to the more type; every other cell uses the image type.
            int type = (moreCell instanceof HScrollWorkShop.LoadMoreCell) ? HScrollWorkShop.ITEM_TYPE.ITEM_TYPE_MORE.ordinal() : HScrollWorkShop.ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
            return type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder;
            View view;
            // Any view type other than the image type gets the more layout.
            if (viewType == HScrollWorkShop.ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()) {

                view = inflater.inflate(R.layout.scroll_cell, null, false);
                holder = initCellHolder(martShowCells, view);

            } else {
                view = inflater.inflate(R.layout.scroll_more, null, false);
                MoreHolder moreHolder = new MoreHolder(view);
                holder = moreHolder;
                // The text height uses the same dimension as the cell image height.
                moreHolder.textHeight = resources.getDimensionPixelSize(R.dimen.height_scrolling_item_image);
                moreHolder.setupView(context.getString(R.string.string_enter_more_2));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ScrollMoreCell moreCell = martShowCells.get(position);
            // The holder's class decides the branch, matching the type that onCreateViewHolder
            // chose for this position.
            if (holder instanceof MoreHolder) {
                MoreHolder moreHolder = (MoreHolder) holder;
                // Clicks on the more cell open its content url with no spm or referrer.
                moreHolder.listener.setContentUrl(context, moreCell.getContentUrl(), null, null);
            } else {
                ScrollCellHolder cellholder = (ScrollCellHolder) holder;

                String goodsImageUrl = moreCell.getImgUrl();

                // The item image is requested at the image view's layout width, so the layout must
                // give that width in its params.
                goodsImageUrl = UrlProvider.getItemImageUrl(context, goodsImageUrl, cellholder.goodsImage.getLayoutParams().width);

                ImageLoader.getInstance().displayImage(goodsImageUrl, cellholder.goodsImage);

                // Draws the cell's hot icon in the left corner inside the 36-unit square badge.
                cellholder.goodsImage.setLeftCornerImg(moreCell.getItemHotIcon(), cornerWidth, cornerHeight);

                moreCell.getItemPromotionPrice();

                moreCell.getItemPrice();

                moreCell.getGoodsCount();

                // Prices are stored in hundredths and divided by 100.0 before formatting; for
                // example, a promotion price of 1990 against 2590 shows 19.9 with 25.9 as the old
                // price. A discount whose two prices are equal shows a single price.
                if (moreCell.isDiscount() && moreCell.getItemPromotionPrice() != moreCell.getItemPrice()) {
                    cellholder.goodsPrice.setTextValue(resources.getString(R.string.item_goods_price, moreCell.getItemPromotionPrice() / 100.0));
                    cellholder.goodsOldPrice.setOriginalValue(resources.getString(R.string.item_goods_price, moreCell.getItemPrice() / 100.0));
                } else {
                    cellholder.goodsPrice.setTextValue(resources.getString(R.string.item_goods_price, moreCell.getItemPrice() / 100.0));
                    cellholder.goodsOldPrice.setOriginalValue("");
                }
                // Runs after the prices are set because it may hide the old price when the cell
                // already has a count in the cart.
                updateGoodsCount(cellholder, moreCell);
                // Each button's tag holds the bound position, which the plus and minus listeners
                // use to find this cell in the list.
                if(cellholder.goodsPlus!=null) {
                    cellholder.goodsPlus.setTag(position);
                }
                if(cellholder.goodsMinus!=null) {
                    cellholder.goodsMinus.setTag(position);
                }
                if(cellholder.goodsPlusOnly!=null){
                    cellholder.goodsPlusOnly.setTag(position);
                }
                cellholder.scroll_goods_weight.setText(moreCell.getProperty());
                cellholder.scrollGoodsBrand.setText(moreCell.getItemBrand());
                cellholder.goodsName.setText(moreCell.getItemName());
                // The promotion tag is hidden when the type is null or empty.
                if (TextUtils.isEmpty(moreCell.getPromotionType())) {
                    cellholder.cellTypeBtn.setVisibility(View.GONE);
                } else {
                    cellholder.cellTypeBtn.setBackgroundResource(R.drawable.remotion_type_shape);
                    cellholder.cellTypeBtn.setVisibility(View.VISIBLE);
                    cellholder.cellTypeBtn.setText(moreCell.getPromotionType());
                }
                // Tapping the goods image opens the cell's content url, with no spm or referrer.
                cellholder.clickListener.setContentUrl(context, moreCell.getContentUrl(), null, null);
            }
        }

        @Override
        public int getItemCount() {
            return martShowCells.size();
        }
    }

    /**
     * With a count above zero it shows the stepper container with the number and hides the
     * plus-only button and the old price. With a count of zero or less it shows the plus-only
     * button and the old price and hides the container. Any exception, such as one from a missing
     * view, is printed and ignored, which can leave the visibility partly updated.
     */
    private static void updateGoodsCount(ScrollCellHolder holder, final GoodsCell cell){
        try {
            int count = cell.getGoodsCount();

            if(count > 0){
                holder.goodsPlusOnly.setVisibility(View.GONE);
                holder.goodsCountContainer.setVisibility(View.VISIBLE);
                holder.goodsNums.setText(String.valueOf(count));
                holder.goodsOldPrice.setVisibility(View.GONE);
            }else{
                holder.goodsPlusOnly.setVisibility(View.VISIBLE);
                holder.goodsCountContainer.setVisibility(View.GONE);
                holder.goodsOldPrice.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Per-row wiring that is stored as the row view's tag and reused on every getView call for
     * that view.
     */
    private static class RecyclerViewHolder {
        private ScrollMoreAdapter scrollMoreAdapter;
        private LinearLayoutManager layoutManager;
        private DividerDecoration divider;
        private RecyclerView recyclerView;
        private ImageView scrollImage;
        /**
         * The image click listener, kept separate from loadMoreListener so each can have its own
         * spm.
         */
        private ClickListener listener;
        private ClickListener loadMoreListener;

        RecyclerViewHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }
    /**
     * Holds a goods cell's subviews and the listeners built for them in initCellHolder.
     */
    private static class ScrollCellHolder extends RecyclerView.ViewHolder{
        private CornerImageView goodsImage;
        private TextView goodsName;
        private MoneyTextView goodsPrice;// 折扣价格
        private MoneyTextView goodsOldPrice;//商品原价
        private TextView scrollGoodsBrand;
        private TextView scroll_goods_weight;
        private TextView cellTypeBtn;
        private TextView goodsNums;
        private View goodsPlus;
        private View goodsPlusOnly;
        private View goodsMinus;
        /**
         * Parent of the minus button, count text and plus button; it is shown only while the count
         * is above zero.
         */
        private View goodsCountContainer;
        private PlusListener plusListener;
        private MinusListener minusListener;
        private ClickListener clickListener;
        public ScrollCellHolder(View itemView) {
            super(itemView);
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }

    /**
     * Adds one unit of the tapped cell to the cart through CartManager. As the AddCartListener for
     * that call, it refreshes its holder's stepper when onFinish is called.
     */
    private class PlusListener implements View.OnClickListener, AddCartListener {
        ScrollCellHolder contentHolder;
        List<ScrollMoreCell> martShowCells;
        PlusListener(ScrollCellHolder holder, List<ScrollMoreCell> martShowCells){
            contentHolder  = holder;
            this.martShowCells = martShowCells;
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
        @Override
        public void onClick(View v) {
            if(martShowCells!=null){
                ScrollMoreCell moreCell = null;
                Object obj = v.getTag();
                // Without an Integer position tag, no cell is found and the click does nothing.
                if (obj instanceof Integer) {
                    int position = (Integer) obj;
                     moreCell = martShowCells.get(position);
                }
                final ScrollMoreCell cell = moreCell;
                if(cell!=null){
                    // The plus-only button passes itself to addCart; the stepper's plus passes the
                    // count container. Both paths log a "cart" click event using the spm taken
                    // from the cell's url.
                    if(v == contentHolder.goodsPlusOnly){
                        CartManager.getInstance(context).addCart(context, contentHolder.goodsPlusOnly, v, cell, this);
                        String spm = STAgent.getSpm(cell.getContentUrl());
                        String refer = UrlProvider.getMainPageReferrer();
                        STAgent.onClickEvent(context, spm, refer, cell.getId(), "cart");
                    }else {
                        CartManager.getInstance(context).addCart(context, contentHolder.goodsCountContainer, v, cell, this);
                        String spm = STAgent.getSpm(cell.getContentUrl());
                        String refer = UrlProvider.getMainPageReferrer();
                        STAgent.onClickEvent(context, spm, refer, cell.getId(), "cart");
                    }
                }
            }
        }

        /**
         * Redraws the stepper from the goods object that CartManager returns.
         */
        @Override
        public void onFinish(int[] startLocation, GoodsCell goods) {
            updateGoodsCount(contentHolder, goods);
        }
    }

    /**
     * Removes one unit of the tapped cell from the cart by updating the local count and sending it
     * to CartManager.
     */
    private class MinusListener implements View.OnClickListener{
        ScrollCellHolder contentHolder;
        List<ScrollMoreCell> martShowCells;
        MinusListener(ScrollCellHolder holder, List<ScrollMoreCell> martShowCells){
            contentHolder  = holder;
            this.martShowCells = martShowCells;
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        @Override
        public void onClick(View v) {
            ScrollMoreCell moreCell = null;
            Object obj = v.getTag();
            if (obj instanceof Integer) {
                int position = (Integer) obj;
                moreCell = martShowCells.get(position);
            }
            final ScrollMoreCell cell = moreCell;
            if(cell!=null) {
                int count = cell.getGoodsCount();
                // Only a positive count with a positive item id and shop id is changed. For
                // example, a count of 1 becomes 0, which sends 0 to the cart and switches the cell
                // back to the plus-only button.
                if(count > 0){
                    long itemId = cell.getItemId();
                    long shopId = cell.getShopId();
                    if(itemId > 0 && shopId > 0) {
                        // The cell's count is set before updateGoodsCount runs, so the redraw
                        // reads the new value.
                        cell.setGoodsCount(count - 1);
                        CartManager cartController = CartManager.getInstance(context);
                        cartController.setCartData(String.valueOf(itemId), count - 1, shopId, cartController.getHomeListGoodsStateListener());
                        updateGoodsCount(contentHolder, cell);
                    }
                }
            }
        }
    }
}
