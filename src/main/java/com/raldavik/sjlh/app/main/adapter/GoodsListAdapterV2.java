/*
 * Backs a goods list that shows either one commodity per row or two per row in a grid, keeping its
 * own list of commodity cells and a separate count. bindGoodsList replaces the data, addGoodsList
 * inserts or appends pages, setSortBy reorders the list, and goodsStateChanged refreshes per-item
 * counts from a map on the UI thread. getCount and getView turn row positions into commodity
 * indices according to the style, and list style hands row rendering to the parent adapter. mCount
 * is set by setCount, bindGoodsList and resetCount but not by addGoodsList, so resetCount
 * re-derives it from the list.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.CategoryBean;
import com.raldavik.sjlh.app.main.model.Commodity;
import com.raldavik.sjlh.app.main.model.GoodsInfo;
import com.raldavik.sjlh.app.main.view.CornerImageView;
import com.raldavik.sjlh.app.main.view.MoneyTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GoodsListAdapterV2 extends GoodsListAdapter {
    private List<Commodity.CommodityCell> mCommodityList = null;
    /**
     * Commodity count used by getCount; it can differ from mCommodityList.size().
     */
    private int mCount = 0;
    /**
     * Starts at 0, which is STYLE_GOODS_LIST.
     */
    private int mGoodsListStyle;

    public static final int STYLE_GOODS_LIST = 0;
    public static final int STYLE_GOODS_GRID = 1;

    public GoodsListAdapterV2(Context context,
            LayoutInflater inflater) {
        super(context, inflater);
    }

    @Override
    public void setCount(int count) {
        // The list starts empty while getCount reports count, so positions past the list size come
        // back null from getCommodity and grid rows ask listListener for them.
        mCommodityList = new ArrayList<>(count);
        mCount = count;
        notifyDataSetChanged();
    }

    /**
     * 商品排序对比函数, 以后如果有其他排序方式, 这里后续需要继续扩展
     */
    protected Comparator comparator = new Comparator<Commodity.CommodityCell>() {
        @Override
        public int compare(Commodity.CommodityCell c1, Commodity.CommodityCell c2) {
            if (c1 == null || c2 == null) {
                return 0;
            }
            if (mSortBy == 0) {
                return c1.getSortedKey() < c2.getSortedKey() ? -1
                        : (c1.getSortedKey() == c2.getSortedKey() ? 0 : 1);

            } else if (mSortBy == 2) {
                return c1.getPrice() > c2.getPrice() ? -1
                        : (c1.getPrice() == c2.getPrice() ? 0 : 1);

            } else if (mSortBy == 3) {
                return c1.getPrice() < c2.getPrice() ? -1
                        : (c1.getPrice() == c2.getPrice() ? 0 : 1);

            } else {
                return 0;
            }
        }
    };

    /**
     * 商品排序函数, 以后如果有其他排序方式, 这里后续需要继续扩展
     */
    private long mSortBy = -1;
    /**
     * Setting the same value again does nothing. Only 0, 2 and 3 sort and refresh; other values
     * are stored but leave the current order. Because mSortBy starts at -1, a first call with 0
     * still sorts.
     */
    public void setSortBy(long by) {
        if(mSortBy == by) {
            return;
        }
        mSortBy = by;
        if(mSortBy == 0 || mSortBy == 2 || mSortBy == 3) {
            // Collections.sort is stable, so cells that compare equal keep their relative order.
            Collections.sort(mCommodityList, comparator);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // In grid style each row holds two commodities, so rows are the count rounded up by half.
        // For example, 5 commodities give 5/2 + 1 = 3 rows. A style other than list or grid falls
        // back to the parent count.
        if (mGoodsListStyle == STYLE_GOODS_LIST) {
            return mCommodityList != null ? mCount : 0;
        } else if (mGoodsListStyle == STYLE_GOODS_GRID) {
            int count = mCommodityList == null ? 0 : mCount;
            return count / 2 + (count % 2 == 0 ? 0 : 1);
        } else {
            return super.getCount();
        }
    }

    /**
     * Returns the raw commodity count, not the row count that getCount reports in grid style.
     */
    public int getCommodityCount() {
        return mCount;
    }

    @Override
    public Commodity.CommodityCell getCommodity(int position) {
        // Out-of-range positions yield null instead of throwing. Grid rows rely on this when the
        // last row has only one commodity.
        if(mCommodityList != null && (position < 0 ||  position >= mCommodityList.size() )){
            return  null;
        }
        if(mCommodityList == null){
            return  null;
        }
        return mCommodityList.get(position);
    }

    @Override
    public void bindGoodsList(CategoryBean category) {
        if (category == null) {
            return;
        }

        // The category is stored even when its entry has no item list, in which case the earlier
        // list and count stay as they were.
        categoryBean = category;
        final CategoryBean.CategoryEntry entry = category.getEntry();
        if (entry == null || entry.getItemPage() == null || entry.getItemPage().getCatItemList() == null) {
            return;
        }
        int size = entry.getItemPage().getCatItemList().size();
        mCount = size;
        // Copying the items into a new list keeps later inserts and sorts from touching the
        // category's own list.
        mCommodityList = new ArrayList<>(size);
        mCommodityList.clear();
        mCommodityList.addAll(entry.getItemPage().getCatItemList());
        notifyDataSetChanged();
    }

    @Override
    public void addGoodsList(CategoryBean.ItemPage itemPage) {
        // A null page hides the footer, while an empty page shows it without changing the data.
        if (itemPage == null || itemPage.getCatItemList() == null) {
            displayFooterView(false);
            return;
        }

        List<Commodity.CommodityCell> dataList = itemPage.getCatItemList();
        if (dataList.isEmpty()) {
            displayFooterView(true);
            return;
        }

        // An offset inside [0, size) inserts the page at that index and shifts later cells down.
        // For example, with size 10 and offset 4, the new cells start at index 4. Any other
        // offset, including one equal to size, appends the page.
        if(itemPage.getNativeOffset() >= 0 && itemPage.getNativeOffset() < mCommodityList.size()) {
            mCommodityList.addAll(itemPage.getNativeOffset(), itemPage.getCatItemList());
        }else {
            mCommodityList.addAll(itemPage.getCatItemList());
        }
        displayFooterView(true);
        notifyDataSetChanged();

    }

    /**
     * Drops null cells and sets mCount to the number that remain, so the count matches the list
     * again.
     */
    public void resetCount() {
        List<Commodity.CommodityCell> resultList = new ArrayList<>();

        for(int i = 0; i < mCommodityList.size(); i++) {
            Commodity.CommodityCell cell = mCommodityList.get(i);
            if(cell != null) {
                resultList.add(cell);
            }
        }

        mCount = resultList.size();
        mCommodityList = resultList;
        notifyDataSetChanged();
    }

    @Override
    public void goodsStateChanged(final Map<String, GoodsInfo> goodsMap) {
        // move to ui thread.
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // update commodity item
                if (mCommodityList == null) {
                    return;
                }
                StringBuilder keyBuilder = new StringBuilder();
                for (Commodity.CommodityCell cell : mCommodityList) {
                    if (cell == null) {
                        continue;
                    }
                    // The map key is the cell id as a string. The builder is emptied after each
                    // cell so every key is built fresh.
                    keyBuilder.append(cell.getId());
                    final String key = keyBuilder.toString();
                    if (goodsMap.get(key) != null) {
                        cell.setGoodsCount(goodsMap.get(key).getCount());
                    } else {
                        // Cells with no entry in the map are reset to a count of 0.
                        cell.setGoodsCount(0);
                    }

                    keyBuilder.delete(0, keyBuilder.length());
                }

                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void clear() {
        // Neither mCount nor the view is refreshed here.
        mCommodityList.clear();
        displayFooterView(false);
    }

    public void setListStyle(int listStyle) {
        mGoodsListStyle = listStyle;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mGoodsListStyle == STYLE_GOODS_GRID) {

            GridViewHolder holder;
            // A new row is inflated when there is no recycled view, when it has no tag, or when it
            // is tagged with a list-style ViewHolder, since grid rows need a GridViewHolder.
            if (convertView == null || convertView.getTag() == null
                    || convertView.getTag() instanceof ViewHolder) {

                convertView = inflater.inflate(R.layout.category_goods_grid_item,
                        null);

                holder = instanceHolder(convertView);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }


            final int firstPosition = position * 2;
            final int secondPosition = firstPosition + 1;

            final Commodity.CommodityCell commodity1 = getCommodity(firstPosition);
            final Commodity.CommodityCell commodity2 = getCommodity(secondPosition);

            onBindHolder(holder.viewHolder1, commodity1 , firstPosition , true);
            onBindHolder(holder.viewHolder2, commodity2 , secondPosition , true);

            // Both cells are made visible first because a recycled row may have had a cell hidden.
            if (holder != null && holder.viewHolder1 != null && holder.viewHolder1.parent1 != null) {
                holder.viewHolder1.parent1.setVisibility(View.VISIBLE);
            }

            if (holder != null && holder.viewHolder2 != null && holder.viewHolder2.parent2 != null) {
                holder.viewHolder2.parent2.setVisibility(View.VISIBLE);
            }

            // A null commodity past the end is hidden with INVISIBLE so the row keeps its layout.
            // A null within the count means data is not yet loaded, so listListener is told the
            // position.
            if (commodity1 == null) {
                if (mCommodityList != null && (firstPosition < 0 || firstPosition >= getCommodityCount())) {
                    if (holder != null && holder.viewHolder1 != null && holder.viewHolder1.parent1 != null) {
                        holder.viewHolder1.parent1.setVisibility(View.INVISIBLE);
                    }
                } else if (listListener != null) {
                    listListener.onCommodityNotFound(firstPosition);
                }
                holder.viewHolder1.divider.setVisibility(View.GONE);
            } else {
                holder.viewHolder1.divider.setVisibility(View.VISIBLE);
            }

            if (commodity2 == null) {
                if (mCommodityList != null && (secondPosition < 0 || secondPosition >= getCommodityCount())) {
                    if (holder != null && holder.viewHolder2 != null && holder.viewHolder2.parent2 != null) {
                        holder.viewHolder2.parent2.setVisibility(View.INVISIBLE);
                    }
                } else if (listListener != null) {
                    listListener.onCommodityNotFound(secondPosition);
                }
                holder.viewHolder2.divider.setVisibility(View.GONE);
            } else {
                holder.viewHolder2.divider.setVisibility(View.VISIBLE);
            }
            return convertView;

        } else {
            return super.getView(position, convertView, parent);
        }
    }

    /**
     * Holds the view holders for the left and right cells of one grid row.
     */
    protected static class GridViewHolder {
        ViewHolder viewHolder1;
        ViewHolder viewHolder2;
    }

    private GridViewHolder instanceHolder(View convertView) {
        GridViewHolder holder = new GridViewHolder();
        holder.viewHolder1 = new ViewHolder();
        holder.viewHolder2 = new ViewHolder();

        // The tag is set before the children are bound so getView can reuse this row later.
        convertView.setTag(holder);

        ViewGroup container = (ViewGroup) convertView;

        // Child 0 is bound as the left cell and child 1 as the right cell, only when the row has
        // exactly two children.
        if (container.getChildCount() == 2) {
            initHolder(holder.viewHolder1, container.getChildAt(0));
            initHolder(holder.viewHolder2, container.getChildAt(1));
        }
        return holder;
    }

    /**
     * Looks up the cell's views and attaches click listeners. The plus and plus-only buttons share
     * one listener.
     */
    private void initHolder(ViewHolder holder, View convertView) {
        holder.parentView = convertView;

        holder.goodsImage = (CornerImageView) convertView
                .findViewById(R.id.goods_image);
        holder.goodsPrice = (MoneyTextView) convertView
                .findViewById(R.id.goods_price);
        holder.goodsName = (TextView) convertView
                .findViewById(R.id.goods_name);
        holder.goodsWeight = (TextView) convertView
                .findViewById(R.id.goods_weight);
        holder.oldGoodsPrice = (MoneyTextView) convertView
                .findViewById(R.id.goods_old_price);
        holder.goodsTags = (ViewGroup) convertView
                .findViewById(R.id.goods_price_container);
        holder.goodsNums = (TextView) convertView
                .findViewById(R.id.goods_num);
        holder.goodsMinus = convertView
                .findViewById(R.id.goods_minus);
        holder.goodsPlus = convertView
                .findViewById(R.id.goods_plus);
        holder.goodsPlusOnly = convertView
                .findViewById(R.id.goods_plus_only);
        holder.soldOutImage = (ImageView) convertView
                .findViewById(R.id.goods_sold_out);
        holder.goodsCountContainer = convertView
                .findViewById(R.id.goods_count_container);
        holder.goodsBrandName = (TextView) convertView
                .findViewById(R.id.goods_brand_name);

        holder.plusListener = new PlusListener(holder);
        holder.goodsPlus.setOnClickListener(holder.plusListener);
        holder.goodsPlusOnly.setOnClickListener(holder.plusListener);

        holder.minusListener = new MinusListener(holder);
        holder.goodsMinus.setOnClickListener(holder.minusListener);

        // set the click event
        holder.parentListener = new ParentListener();
        holder.parent1 = convertView
                .findViewById(R.id.goods_parent_1);
        // Either parent view may be absent from a cell, so each is wired only when found. getView
        // likewise checks parent1 on the left cell and parent2 on the right.
        if (holder.parent1 != null) {
            holder.parent1.setOnClickListener(holder.parentListener);
        }

        holder.parent2 = convertView
                .findViewById(R.id.goods_parent_2);
        if (holder.parent2 != null) {
            holder.parent2.setOnClickListener(holder.parentListener);
        }

        holder.divider = convertView.findViewById(R.id.divider);
    }

}
