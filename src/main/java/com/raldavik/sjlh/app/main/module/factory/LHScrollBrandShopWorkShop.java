/*
 * Renders a brand-shop row as a horizontally scrolling strip. getView inflates
 * lh_scroll_daily_layout once and gives its recycler view a horizontal LinearLayoutManager and a
 * ScrollMoreAdapter. It registers a ClickListener as the strip's load-more listener and keeps the
 * adapter in a RecyclerViewHolder tag. Every later call only pushes the row's cells into that
 * adapter. The adapter shows LoadMoreCell entries as a more cell and every other cell as a rounded
 * brand image. Tapping an image opens that cell's content URL, and each image cell's spm content
 * is attached to its item view through AppTraceTool.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.ScrollBrandShopShow;
import com.raldavik.sjlh.app.main.util.ImageLoaderHelper;
import com.raldavik.sjlh.app.main.view.CornerImageView;
import com.raldavik.sjlh.app.main.view.HScrollMoreRecyclerView;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 品牌专区
 */

public class LHScrollBrandShopWorkShop extends HScrollWorkShop {


    public LHScrollBrandShopWorkShop(Context context, LayoutInflater inflater) {
        this.init(context, inflater);
    }

    @Override
    public View getView(MartShowRow row, View convertView) {
        RecyclerViewHolder recyclerViewHolder = null;
        // A view with no tag has no adapter attached, so the whole strip is built. A tagged view
        // keeps its recycler view and adapter and only receives new cells.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lh_scroll_daily_layout, null);
            //分配空间
            recyclerViewHolder = new RecyclerViewHolder();
            HScrollMoreRecyclerView recyclerView = (HScrollMoreRecyclerView) convertView.findViewById(R.id.recycler_daily);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            // Horizontal orientation lays the cells out side by side in one scrolling line instead
            // of a vertical list.
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ScrollMoreAdapter scrollMoreAdapter = new ScrollMoreAdapter(context, inflater);
            ClickListener clickListener = new ClickListener();
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(scrollMoreAdapter);
            recyclerView.setLoadMoreListener(clickListener);
            recyclerViewHolder.recyclerView = recyclerView;
            recyclerViewHolder.scrollMoreAdapter = scrollMoreAdapter;
            convertView.setTag(recyclerViewHolder);
        } else {
            recyclerViewHolder = (RecyclerViewHolder) convertView.getTag();
        }
        // The cast requires every row routed here to be a ScrollingBrandShopRow; any other row
        // type throws ClassCastException.
        ScrollBrandShopShow.ScrollingBrandShopRow scrollingDailyRow = (ScrollBrandShopShow.ScrollingBrandShopRow) row;
        // Handing over the cells replaces the adapter's whole content, so a recycled strip drops
        // the cells of the row it showed before.
        recyclerViewHolder.scrollMoreAdapter.setMartShowCells(scrollingDailyRow.getMartShowCells());
        return convertView;
    }

    @Override
    public int getViewType(MartShowRow row) {
        return 29;
    }

    /**
     * The tag object that lets getView reach the adapter of a reused strip without rebuilding it.
     */
    private static class RecyclerViewHolder {
        RecyclerView recyclerView;
        ScrollMoreAdapter scrollMoreAdapter;
    }

    private static class ScrollMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * This is the adapter's own list: setMartShowCells copies the references into it instead
         * of keeping the caller's list object.
         */
        private List<MartShowCell> martShowCells = new ArrayList<>();
        private LayoutInflater inflater;
        private Context context;

        private Resources resources;
        private DisplayImageOptions options;

        public ScrollMoreAdapter(Context context, LayoutInflater inflater) {
            this.inflater = inflater;
            this.context = context;
            this.resources = context.getResources();
            // It uses the same scrolling-daily image options as the adapter in
            // LHScrollDailyWorkShop.
            this.options = ImageLoaderHelper.getScrollingDailyShowImageOptions();
        }

        /**
         * This replaces the whole content and refreshes every item. For example, five brand cells
         * plus one LoadMoreCell make getItemCount() return 6. A null list makes addAll throw
         * NullPointerException.
         */
        public void setMartShowCells(List<MartShowCell> martShowCells) {
            this.martShowCells.clear();
            this.martShowCells.addAll(martShowCells);
            notifyDataSetChanged();
        }

        /**
         * The type depends on the cell's class, not its position: LoadMoreCell entries map to the
         * more type's ordinal, and all other cells map to the image type's ordinal.
         */
        @Override
        public int getItemViewType(int position) {
            MartShowCell martShowCell = martShowCells.get(position);
            if (martShowCell instanceof LoadMoreCell) {
                return ITEM_TYPE.ITEM_TYPE_MORE.ordinal();
            } else {
                return ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than the image ordinal gets the more layout.
            if (viewType == ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()) {
                View view = inflater.inflate(R.layout.lh_scroll_brand_shop_cell, null, false);
                return new ScrollCellHolder(view);
            }

            View view = inflater.inflate(R.layout.scroll_popular_more, null, false);
            MoreHolder moreHolder = new MoreHolder(view);
            // The pixel height comes from the height_scrolling_daily_image dimension and is
            // assigned before setupView() is called.
            int height = resources.getDimensionPixelSize(R.dimen.height_scrolling_daily_image);
            moreHolder.textHeight = height;
            moreHolder.setupView();
            return moreHolder;
        }

        /**
         * The more cell and the image cell both take their tap target from the cell's content URL,
         * passing null for the last two arguments.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MartShowCell martShowCell = martShowCells.get(position);
            // Dispatch follows the holder's class, which onCreateViewHolder chose from the same
            // cell's type, so the casts below rely on getItemViewType and the list agreeing.
            if (holder instanceof MoreHolder) {
                MoreHolder moreHolder = (MoreHolder) holder;
                moreHolder.listener.setContentUrl(context, martShowCell.getContentUrl(), null, null);
            } else {
                ScrollCellHolder scrollCellHolder = (ScrollCellHolder) holder;
                // Every cell that is not a LoadMoreCell must be a ScrollingBrandShopCell, or this
                // cast throws.
                ScrollBrandShopShow.ScrollingBrandShopCell cell = (ScrollBrandShopShow.ScrollingBrandShopCell) martShowCell;
                final String rawImgUrl = cell.getImgUrl();
                // getWidth() returns 0 on a holder that has not been laid out yet, so a freshly
                // created cell can pass a width of 0 here.
                final String imageUrl = UrlProvider.getItemImageUrl(context, rawImgUrl, scrollCellHolder.goodsImage.getWidth());
                ImageLoader.getInstance().displayImage(imageUrl, scrollCellHolder.goodsImage, options);
                // The holder's listener is pointed at this cell's URL on every bind, so a recycled
                // holder opens the page of the cell it now shows.
                scrollCellHolder.clickListener.setContentUrl(context, martShowCell.getContentUrl(), null, null);
                AppTraceTool.bindTraceData(holder.itemView, martShowCell.getSpmContent());
            }
        }

        @Override
        public int getItemCount() {
            return martShowCells.size();
        }
    }

    /**
     * Holds the rounded image view and its own click listener. The listener is attached to the
     * whole item view once, when the holder is created.
     */
    public static class ScrollCellHolder extends RecyclerView.ViewHolder {

        private CornerImageView goodsImage;
        private ClickListener clickListener;

        public ScrollCellHolder(View itemView) {
            super(itemView);
            initHolder(itemView);
        }

        private void initHolder(View itemView) {
            goodsImage = (CornerImageView) itemView.findViewById(R.id.scroll_goods_image);
            clickListener = new ClickListener();
            itemView.setOnClickListener(clickListener);
        }
    }
}
