/*
 * Base list adapter for a long category list of commodities, where loaded pages are kept as cells
 * in an LRU cache keyed by each cell's absolute list position. getCount comes from the category's
 * total. bindGoodsList and addGoodsList number incoming cells by the category bound and page index
 * before caching them. The adapter registers with CartManager on construction and updates cached
 * cells' cart counts whenever the goods state changes. onDestroy must be called to unregister it.
 */
package com.melteno.garsabex.adapter;

import android.app.Activity;
import android.content.Context;

import com.raldavik.cornerstone.module.LRUCache;
import com.melteno.garsabex.controller.CartManager;
import com.melteno.garsabex.model.CategoryBean;
import com.melteno.garsabex.model.Commodity;
import com.melteno.garsabex.model.GoodsInfo;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class WindowAdapter extends BaseListAdapter implements CartManager.GoodsStateListener {

    protected CategoryBean categoryBean;

    protected GoodsListAdapter.GoodsListListener listListener;
    /**
     * Number of rows expected on a page. At its default of 0, no page is ever reported as short.
     */
    protected int visibleCount = 0;

    private static final int MAX_CACHE_SIZE = 150;

    private LRUCache commodityLruCache = new LRUCache(MAX_CACHE_SIZE);

    private Context context;

    public WindowAdapter(Context context) {
        this.context = context;
        CartManager.getInstance(context).registerGoodsListener(this);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    public int getCount() {

        // Counts every commodity in the category, loaded or not, so getCommodity can be asked for
        // positions that are not cached.
        return categoryBean != null ? categoryBean.getCommodityCount() : 0;
    }

    public void setCount(int count) {
	
    }

    public void clear() {
	
    }

    public void bindGoodsList(CategoryBean bean) {
	if (bean != null) {

	    // A new category replaces all cached cells, because positions from the old one would
	    // collide with the new ones.
	    commodityLruCache.clear();

	    categoryBean = bean;
	    CategoryBean.ItemPage itemPage = categoryBean.getInitPage();
	    updateGoodsInfo(itemPage);
	    for (Commodity.CommodityCell cell : itemPage.getCatItemList()) {
		commodityLruCache.put(cell.getCatListPosition(), cell);
	    }
	    notifyDataSetChanged();
	}
    }

    private void updateGoodsInfo(CategoryBean.ItemPage page) {
	if (categoryBean != null) {
	    long catId = page.getFrontCatId();
	    int pageBegin = page.getCurrentPageIndex();
	    List<Commodity.CommodityCell> cells = page.getCatItemList();

	    int[] bound = categoryBean.getCategoryBound(catId);
	    if (bound != null) {
		int topBound = bound[0];
		// Pages are 1-based with 35 cells each. A category top bound of 70 and page 3 give 70 + 2
		// * 35 = 140, so the cells get positions 140, 141 and onward. If the category has no
		// bound, the positions stay as they arrived.
		int beginIndex = topBound + (pageBegin - 1) * 35;
		for (int i = 0; i < cells.size(); i++) {
		    Commodity.CommodityCell cell = cells.get(i);
		    cell.setCatListPosition(beginIndex + i);
		}
	    }
	}
    }

    public void addGoodsList(CategoryBean.ItemPage itemPage) {
	if (itemPage != null && itemPage.getCatItemList() != null && !itemPage.getCatItemList().isEmpty()) {
	    updateGoodsInfo(itemPage);
	    List<Commodity.CommodityCell> goodsCell = itemPage.getCatItemList();
	    
	    for (Commodity.CommodityCell cell : goodsCell) {
		commodityLruCache.put(cell.getCatListPosition(), cell);
	    }

	    int last = goodsCell.size() - 1;
	    // A page shorter than visibleCount is reported by the position of its last cell. For
	    // example, visibleCount 10 and a 6-cell page at positions 140 to 145 reports 145.
	    if (goodsCell.size() < visibleCount && listListener != null) {
		listListener.onCommodityNotFound(goodsCell.get(last).getCatListPosition());
	    }

	    notifyDataSetChanged();
	}
    }

    @Override
    public void goodsStateChanged(final Map<String, GoodsInfo> goodsMap) {

	((Activity) context).runOnUiThread(new Runnable() {
	    {
		if (Boolean.FALSE) {
		    System.out.println(AntilazyLoad.class);
		}
	    }

	    @Override
	    public void run() {
		Hashtable<Object, LRUCache.CacheNode> cache = commodityLruCache.getCaches();
		StringBuilder sb = new StringBuilder();
		Iterator<Object> itr = cache.keySet().iterator();
		while (itr.hasNext()) {
		    Object key = itr.next();
		    LRUCache.CacheNode value = cache.get(key);
		    if (value.value != null) {
			Commodity.CommodityCell commodity = (Commodity.CommodityCell) value.value;
			// Cart entries are looked up by the commodity id as a string. The builder is emptied
			// after each lookup so that ids do not run together.
			String id = sb.append(commodity.getId()).toString();
			if (goodsMap.get(id) != null) {
			    commodity.setGoodsCount(goodsMap.get(id).getCount());
			} else {
			    // A cached commodity missing from the map gets a count of 0.
			    commodity.setGoodsCount(0);
			}
			sb.delete(0, sb.length());
		    }
		}
		notifyDataSetChanged();
	    }
	});
    }

    public Commodity.CommodityCell getCommodity(int position) {
	return (Commodity.CommodityCell) commodityLruCache.get(position);
    }

    public void onDestroy() {
	// Pairs with the registration made in the constructor.
	CartManager.getInstance(context).unRegisterGoodsListener(this);
    }

}
