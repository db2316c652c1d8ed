/*
 * Adapts a list of commodity cells for a list view in one of two styles: one cell per row, or a
 * grid row holding two cells side by side. Data enters through bindGoodsList (replaces the list
 * from a category), addGoodsList (inserts or appends a page) or setCount (an empty list of a given
 * count). setSortBy reorders the list in place, and goodsStateChanged writes goods counts into the
 * cells. getCount reports rows from mCount, not the list size, and resetCount brings the two back
 * together. getView fills grid rows itself and hands list rows to the parent class.
 */
package com.melteno.garsabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melteno.garsabex.R;
import com.melteno.garsabex.model.CategoryBean;
import com.melteno.garsabex.model.Commodity;
import com.melteno.garsabex.model.GoodsInfo;
import com.melteno.garsabex.view.CornerImageView;
import com.melteno.garsabex.view.MoneyTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 商品列表展示，按照给定商品列表进行放置
 */
public class GoodsListAdapterV2 extends GoodsListAdapter {

  public static final int STYLE_GOODS_LIST = 0; // 由图片/价格/描述等文字组成的条目
  public static final int STYLE_GOODS_GRID = 1; // 由图片+文字组成的格子，以图片为主
  /**
   * One of the two STYLE_ values; it starts at 0, so list style is the default, and any other
   * value makes getCount fall through to the parent class.
   */
  private int mGoodsListStyle;

  private List<Commodity.CommodityCell> mCommodityList = null;

  /**
   * Number of items the view reports; only setCount, bindGoodsList and resetCount set it, so it
   * can differ from mCommodityList.size() after addGoodsList or clear.
   */
  private int mCount = 0;
  // 0: 默认排序; 2: 价格从高到低; 3: 价格从低到高
  protected Comparator comparator = new Comparator<Commodity.CommodityCell>() {
    @Override
    public int compare(Commodity.CommodityCell lhs, Commodity.CommodityCell rhs) {
      if (lhs == null || rhs == null) {
        return lhs == rhs ? 0 : (lhs == null ? 1 : -1);
      }
      // mSortBy is read on each call, so the order follows the value set before Collections.sort
      // runs. Null cells sort after all others.
      if (mSortBy == 0L) {
        return lhs.getSortedKey() < rhs.getSortedKey() ? -1 : (lhs.getSortedKey() > rhs.getSortedKey() ? 1 : 0);
      } else if (mSortBy == 2L) {
        // Reversed comparison: with shown prices 500 and 300, lhs 500 returns -1, so dearer goods
        // come first.
        return shownPrice(lhs) < shownPrice(rhs) ? 1 : (shownPrice(lhs) > shownPrice(rhs) ? -1 : 0);
      } else if (mSortBy == 3L) {
        return shownPrice(lhs) < shownPrice(rhs) ? -1 : (shownPrice(lhs) > shownPrice(rhs) ? 1 : 0);
      } else {
        // Any other mode treats all cells as equal; Collections.sort is stable, so the order would
        // stay as it was.
        return 0;
      }
    }
  };
  /**
   * Starts at -1 so the first setSortBy call with 0, 2 or 3 differs from it and triggers a sort.
   */
  private long mSortBy = -1;

  /** The price the row shows: the promotion price for promotion goods (GoodsListAdapter.onBindHolder). */
  private static int shownPrice(Commodity.CommodityCell cell) {
    return cell.isPromotionGoods() ? cell.getPromotionPrice() : cell.getPrice();
  }

  public GoodsListAdapterV2(Context context, LayoutInflater inflater) {
    super(context, inflater);
  }

  @Override
  public void setCount(int count) {
    // The new list is empty and count only sizes its capacity, yet getCount reports count items,
    // so getCommodity returns null for each of them and grid-style getView passes each such index
    // to onCommodityNotFound.
    this.mCommodityList = new ArrayList<Commodity.CommodityCell>(count);
    this.mCount = count;

    notifyDataSetChanged();
  }

  public void setSortBy(long sortBy) {
    // Repeating the current mode does nothing; a value other than 0, 2 or 3 is stored, but the
    // list keeps its order.
    if (mSortBy != sortBy) {
      this.mSortBy = sortBy;
      if (this.mSortBy == 0L || this.mSortBy == 2L || this.mSortBy == 3L) {
        // Sorts the backing list in place, so a position passed to getCommodity may name a
        // different cell after this call.
        Collections.sort(mCommodityList, comparator);
        notifyDataSetChanged();
      }
    }
  }

  @Override
  public int getCount() {
    if (mGoodsListStyle == STYLE_GOODS_LIST) {
      return mCommodityList == null ? 0 : mCount;
    } else if (mGoodsListStyle == STYLE_GOODS_GRID) {
      int len = mCommodityList == null ? 0 : mCount;
      // Two cells per row, rounding up: 5 items give 5/2 + 1 = 3 rows, and 4 items give 2.
      return len / 2 + (len % 2 == 0 ? 0 : 1);
    }
    return super.getCount();
  }

  public int getCommodityCount() {
    // Counts items, while getCount in grid style counts rows.
    return mCount;
  }

  @Override
  public Commodity.CommodityCell getCommodity(int position) {
    // Positions outside the list, such as index 5 of a five-item list in the last grid row, return
    // null instead of throwing.
    if (mCommodityList != null && (position < 0 || position >= mCommodityList.size())) {
      return null;
    }
    return mCommodityList == null ? null : mCommodityList.get(position);
  }

  @Override
  public void bindGoodsList(CategoryBean bean) {
    if (bean == null) {
      return;
    }
    // Stored even when the entry below lacks items; in that case the current list and count stay
    // as they were.
    this.categoryBean = bean;
    CategoryBean.CategoryEntry entry = bean.getEntry();
    if (entry == null || entry.getItemPage() == null || entry.getItemPage().getCatItemList() == null) {
      return;
    }
    this.mCount = entry.getItemPage().getCatItemList().size();
    // Copies the cells into a list this adapter owns, so later inserts and sorts leave the bean's
    // own list unchanged.
    this.mCommodityList = new ArrayList<Commodity.CommodityCell>(this.mCount);
    this.mCommodityList.clear();
    this.mCommodityList.addAll(entry.getItemPage().getCatItemList());

    notifyDataSetChanged();
  }

  @Override
  public void addGoodsList(CategoryBean.ItemPage itemPage) {
    if (itemPage == null || itemPage.getCatItemList() == null) {
      // A missing page calls displayFooterView(false); an empty page calls it with true; both
      // leave the list unchanged.
      displayFooterView(false);
      return;
    }
    if (itemPage.getCatItemList().isEmpty()) {
      displayFooterView(true);
      return;
    }
    int offset = itemPage.getNativeOffset();
    // An offset inside the list inserts the page before that index: with 10 cells and offset 3,
    // the new cells start at position 3. A negative offset or one equal to the size appends, and
    // mCount is not updated here.
    if (offset >= 0 && offset < mCommodityList.size()) {
      mCommodityList.addAll(itemPage.getNativeOffset(), itemPage.getCatItemList());
    } else {
      mCommodityList.addAll(itemPage.getCatItemList());
    }

    displayFooterView(true);
    notifyDataSetChanged();
  }

  public void resetCount() {
    // Builds a new list without null cells and takes its size as mCount, so getCount matches the
    // real items again.
    List<Commodity.CommodityCell> mCommodities = new ArrayList<Commodity.CommodityCell>();
    for (int i = 0; i < mCommodityList.size(); i++) {
      Commodity.CommodityCell c = mCommodityList.get(i);
      if (c != null) {
        mCommodities.add(c);
      }
    }
    this.mCount = mCommodities.size();
    this.mCommodityList = mCommodities;

    notifyDataSetChanged();
  }

  @Override
  public void goodsStateChanged(final Map<String, GoodsInfo> goodsMap) {
    ((Activity)context).runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mCommodityList != null) {
            // One builder serves every cell; it is emptied at the end of each pass so each key
            // holds only the current id.
            StringBuilder builder = new StringBuilder();
            for (Commodity.CommodityCell commodity : mCommodityList) {
                if (commodity == null) {
                    continue;
                }
                // Keys are the cell id as a string; cells whose id is absent from the map get a
                // count of 0.
                if (goodsMap.get(builder.append(commodity.getId()).toString()) != null) {
                    commodity.setGoodsCount(goodsMap.get(builder.toString()).getCount());
                } else {
                    commodity.setGoodsCount(0);
                }
                builder.delete(0, builder.length());
            }
            notifyDataSetChanged();
        }
      }
    });
  }

  @Override
  public void clear() {
    // Empties the list but leaves mCount and does not notify, so getCount keeps its old value
    // until setCount, bindGoodsList or resetCount runs.
    mCommodityList.clear();
    displayFooterView(false);
  }

  public void setListStyle(int style) {
    this.mGoodsListStyle = style;
    // Switching style changes what getCount counts, items or pairs, so the view is refreshed.
    notifyDataSetChanged();
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    if (mGoodsListStyle == STYLE_GOODS_GRID) {
      GridViewHolder gridViewHolder = null;
      // A recycled view tagged with a list-style ViewHolder cannot hold a pair, so a fresh grid
      // row is inflated.
      if (convertView == null || convertView.getTag() == null || convertView.getTag() instanceof ViewHolder) {
        convertView = inflater.inflate(R.layout.category_goods_grid_item, null);
        gridViewHolder = instanceHolder(convertView);
      } else {
        gridViewHolder = (GridViewHolder) convertView.getTag();
      }

      // Grid row n shows items 2n and 2n+1: row 2 shows items 4 and 5.
      int index1 = position * 2;
      int index2 = position * 2 + 1;
      Commodity.CommodityCell c1 = getCommodity(index1);
      Commodity.CommodityCell c2 = getCommodity(index2);
      onBindHolder(gridViewHolder.viewHolder1, c1, index1);
      onBindHolder(gridViewHolder.viewHolder2, c2, index2);

      // Both halves are made visible first, because a recycled row may have hidden one half when
      // it last showed the final, odd row.
      if (gridViewHolder != null && gridViewHolder.viewHolder1 != null && gridViewHolder.viewHolder1.parent1 != null) {
        gridViewHolder.viewHolder1.parent1.setVisibility(View.VISIBLE);
      }

      if (gridViewHolder != null && gridViewHolder.viewHolder2 != null && gridViewHolder.viewHolder2.parent2 != null) {
        gridViewHolder.viewHolder2.parent2.setVisibility(View.VISIBLE);
      }

      if (c1 == null) {
        // A missing cell inside the reported count, or any cell when there is no list, is
        // requested through the listener; beyond the count the half is hidden, as for index 5 of
        // five items.
        if (mCommodityList == null || (index1 >= 0 && index1 < getCommodityCount())) {
          if (listListener != null) {
            listListener.onCommodityNotFound(index1);
          }
        } else {
          if (gridViewHolder != null && gridViewHolder.viewHolder1 != null && gridViewHolder.viewHolder1.parent1 != null) {
            gridViewHolder.viewHolder1.parent1.setVisibility(View.INVISIBLE);
          }
        }
      }

      if (c2 == null) {
        if (mCommodityList == null || (index2 >= 0 && index2 < getCommodityCount())) {
          if (listListener != null) {
            listListener.onCommodityNotFound(index2);
          }
        } else {
          if (gridViewHolder != null && gridViewHolder.viewHolder2 != null && gridViewHolder.viewHolder2.parent2 != null) {
            gridViewHolder.viewHolder2.parent2.setVisibility(View.INVISIBLE);
          }
        }
      }
    } else {
      convertView = super.getView(position, convertView, parent);
    }
    return convertView;
  }

  /**
   * Holds the two per-item holders of one grid row and is stored as that row view's tag.
   */
  protected static class GridViewHolder {
    ViewHolder viewHolder1;
    ViewHolder viewHolder2;
  }

  private GridViewHolder instanceHolder(View convertView) {
    GridViewHolder gridViewHolder = new GridViewHolder();
    gridViewHolder.viewHolder1 = new ViewHolder();
    gridViewHolder.viewHolder2 = new ViewHolder();
    convertView.setTag(gridViewHolder);
    // Fields are bound only when the row root has exactly two children, one per item; otherwise
    // both holders stay empty.
    if (((ViewGroup)convertView).getChildCount() == 2) {
      initHolder(gridViewHolder.viewHolder1, ((ViewGroup)convertView).getChildAt(0));
      initHolder(gridViewHolder.viewHolder2, ((ViewGroup)convertView).getChildAt(1));
    }
    return gridViewHolder;
  }

  /**
   * Lookups run inside one half's child view, so the two holders of a row reference separate
   * widgets that share the same ids.
   */
  private void initHolder(ViewHolder viewHolder, View convertView) {
    viewHolder.goodsImage = (CornerImageView)convertView.findViewById(R.id.goods_image);
    viewHolder.goodsPrice = (MoneyTextView)convertView.findViewById(R.id.goods_price);
    viewHolder.goodsName = (TextView)convertView.findViewById(R.id.goods_name);
    viewHolder.goodsWeight = (TextView)convertView.findViewById(R.id.goods_weight);
    viewHolder.oldGoodsPrice = (MoneyTextView)convertView.findViewById(R.id.goods_old_price);
    viewHolder.goodsTags = convertView.findViewById(R.id.goods_price_container);
    viewHolder.isArriveTomorrow = (ImageView)convertView.findViewById(R.id.goods_tag1);
    viewHolder.isPromotion = (ImageView)convertView.findViewById(R.id.goods_tag2);
    viewHolder.isFavorable = (ImageView)convertView.findViewById(R.id.goods_tag3);
    viewHolder.isImport = (ImageView)convertView.findViewById(R.id.goods_tag4);
    viewHolder.isPresentation = (ImageView)convertView.findViewById(R.id.goods_tag5);
    viewHolder.goodsNums = (TextView)convertView.findViewById(R.id.goods_num);
    viewHolder.goodsMinus = convertView.findViewById(R.id.goods_minus);
    viewHolder.goodsPlus = convertView.findViewById(R.id.goods_plus);
    viewHolder.goodsPlusOnly = convertView.findViewById(R.id.goods_plus_only);
    viewHolder.soldOutImage = (ImageView) convertView.findViewById(R.id.goods_sold_out);
    viewHolder.goodsCountContainer = convertView.findViewById(R.id.goods_count_container);
    viewHolder.goodsBrandName = (TextView)convertView.findViewById(R.id.goods_brand_name);
    // The plus and plus-only buttons share one listener built on this holder.
    viewHolder.plusListener = new PlusListener(viewHolder);
    viewHolder.goodsPlus.setOnClickListener(viewHolder.plusListener);
    viewHolder.goodsPlusOnly.setOnClickListener(viewHolder.plusListener);
    viewHolder.minusListener = new MinusListener(viewHolder);
    viewHolder.goodsMinus.setOnClickListener(viewHolder.minusListener);
    viewHolder.parentListener = new ParentListener();
    // parent1 and parent2 may be absent; when present, getView uses them to show or hide this half
    // of the row.
    viewHolder.parent1 = convertView.findViewById(R.id.goods_parent_1);
    if (viewHolder.parent1 != null) {
      viewHolder.parent1.setOnClickListener(viewHolder.parentListener);
    }
    viewHolder.parent2 = convertView.findViewById(R.id.goods_parent_2);
    if (viewHolder.parent2 != null) {
      viewHolder.parent2.setOnClickListener(viewHolder.parentListener);
    }
  }

}
