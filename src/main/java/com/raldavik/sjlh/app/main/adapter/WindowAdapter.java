/*
 * Feeds a list of commodities from an LRU cache keyed by each commodity's absolute position in the
 * category list. bindGoodsList resets the cache with the category's initial page, and addGoodsList
 * adds later pages. Before caching, updateGoodsInfo stamps every item with its position, derived
 * from the category bound and the page index. The row count comes from the category, not the
 * cache. The adapter registers with CartManager when constructed, rewrites cached goods counts
 * when the cart changes, and is released through onDestroy.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.app.Activity;
import android.content.Context;

import com.raldavik.sjlh.app.main.controller.CartManager;
import com.raldavik.sjlh.app.main.model.CategoryBean;
import com.raldavik.sjlh.app.main.model.Commodity;
import com.raldavik.sjlh.app.main.model.GoodsInfo;
import com.raldavik.utils.LRUCache;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WindowAdapter extends BaseListAdapter implements CartManager.GoodsStateListener {

    protected CategoryBean categoryBean;
    /**
     * Maps an absolute list position to a CommodityCell; MAX_CACHE_SIZE is passed as its capacity.
     */
    private LRUCache commodityLruCache;
    private static final int MAX_CACHE_SIZE = 150;
    private Context context;
    protected GoodsListAdapter.GoodsListListener listListener;
    /**
     * Number of rows on screen, which addGoodsList compares against each loaded page. At 0 the
     * short-page callback never fires.
     */
    protected int visibleCount = 0;

    public WindowAdapter(Context context) {
        commodityLruCache = new LRUCache(MAX_CACHE_SIZE);
        this.context = context;
        CartManager.getInstance(context).registerGoodsListener(this);
    }

    public void setCount(int count) {
    }

    @Override
    public int getCount() {
        // This can exceed what the cache holds, so getCommodity may be asked for positions that
        // are not loaded.
        return categoryBean != null ? categoryBean.getCommodityCount() : 0;
    }

    public void bindGoodsList(CategoryBean oldCategory) {
        // A null category keeps the current data.
        if (oldCategory == null) {
            return;
        }
        // Clearing first drops the previous category's positions. categoryBean must be set before
        // updateGoodsInfo, which returns early without it.
        commodityLruCache.clear();
        this.categoryBean = oldCategory;
        CategoryBean.ItemPage itemPage = categoryBean.getInitPage();
        updateGoodsInfo(itemPage);
        List<Commodity.CommodityCell> commodityList = itemPage.getCatItemList();
        for (Commodity.CommodityCell comm : commodityList){
            commodityLruCache.put(comm.getCatListPosition(),comm);
        }
        notifyDataSetChanged();
    }

    /**
     * 为页面内的单个商品设置索引
     * @param itemPage
     */
    private void updateGoodsInfo(CategoryBean.ItemPage itemPage) {

        if (this.categoryBean == null) {
            return;
        }

        long catId = itemPage.getFrontCatId();
        int pageIndex = itemPage.getCurrentPageIndex();
        List<Commodity.CommodityCell> commodityList = itemPage.getCatItemList();
        int[] bound = categoryBean.getCategoryBound(catId);

        // With no bound for this category id, the items keep whatever positions they already had.
        if (bound == null) {
            return;
        }

        // 每页35个商品
        int start = bound[0] + (pageIndex - 1) * 35;
        // Pages are 1-based: with bound[0] = 70 and page 3, start is 70 + 2 * 35 = 140, so the
        // items get positions 140, 141 and onward.
        for (int i = 0; i < commodityList.size(); i++) {
            commodityList.get(i).setCatListPosition(start + i);
        }
    }

    public void addGoodsList(CategoryBean.ItemPage itemPage) {
        // Null or empty pages are ignored without a refresh.
        if (itemPage == null || itemPage.getCatItemList() == null
                || itemPage.getCatItemList().isEmpty())
            return;

        //当页面获取成功之后，为其单个商品设置索引
        updateGoodsInfo(itemPage);

        //添加到缓存
        List<Commodity.CommodityCell> commodityList = itemPage.getCatItemList();
        for (Commodity.CommodityCell comm : commodityList) {
            commodityLruCache.put(comm.getCatListPosition(),comm);
        }


        int lastIndex = commodityList.size() - 1;
        // A page shorter than the visible row count is treated as the end of the data. For
        // example, with visibleCount 8 and five items at positions 140 to 144, the listener gets
        // 144.
        if (commodityList.size() < visibleCount) {
            if (listListener != null) {
                // 这个回调是发给业务的。
                // 如果业务发现上屏的商品数小于可视,
                // 业务需要主动调用
                // bindGoodsList接口,上屏。
                listListener.onCommodityNotFound(commodityList.get(lastIndex).getCatListPosition());
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public void goodsStateChanged(final Map<String, GoodsInfo> infoMap) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Hashtable<Object, LRUCache.CacheNode> caches = commodityLruCache.getCaches();
                Set<Object> commoditySet = caches.keySet();
                Iterator iterator = commoditySet.iterator();
                StringBuilder stringBuilder = new StringBuilder();
                // Each cached commodity's count is looked up in infoMap under its id as a string.
                // It is set to 0 when the map has no entry, so goods that left the cart reset.
                while (iterator.hasNext()) {
                    Object tmpStr = iterator.next();
                    LRUCache.CacheNode cacheNode = caches.get(tmpStr);
                    String id = null;
                    if (cacheNode.value == null) {
                        continue;
                    }
                    Commodity.CommodityCell comm = (Commodity.CommodityCell) cacheNode.value;
                    stringBuilder.append(comm.getId());
                    id = stringBuilder.toString();
                    GoodsInfo info = infoMap.get(id);
                    if (info != null) {
                        comm.setGoodsCount(infoMap.get(id).getCount());
                    }else{
                        comm.setGoodsCount(0);
                    }
                    // The builder is emptied after each item so that the next id is not appended
                    // to this one.
                    stringBuilder.delete(0,stringBuilder.length());
                }
                notifyDataSetChanged();
            }
        });
    }

    public Commodity.CommodityCell getCommodity(int realPosition) {
        return (Commodity.CommodityCell)commodityLruCache.get(realPosition);
    }

    public void clear() {

    }

    public void onDestroy(){
        // Pairs with the registration done in the constructor.
        CartManager.getInstance(context).unRegisterGoodsListener(this);
    }
}
