/*
 * Parses a JSON map of integer keys to banner cells and sorts the cells with the inherited
 * cellComparator, using each key as the sorted key. It then wraps each cell in its own PopularRow.
 * The section carries no head; SelfShop.addSelfShopBanner copies these rows into the self-shop
 * list.
 */
package com.melteno.garsabex.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SelfShopBanner extends Popular {
	
	/**
	 * Raw TypeReference, so the parse result needs the unchecked Map cast below.
	 */
	private TypeReference typeReference = new TypeReference<Map<Integer, SelfShopBannerCell>>(){};
	
	public SelfShopBanner() {
		super();
		// This section has no head row.
		head = null;
	}
	
	@Override
	public String getJSONKey() {
		return "outlineBanner";
	}

	@Override
	public void fromJSONString(String jsonString) {
		try{
			// Parsing runs before the lists are cleared, so a parse error keeps the previous rows.
			// A null result passes the clear and then throws at entrySet, which leaves the lists
			// empty.
			Map<Integer, SelfShopBannerCell> map = (Map) JSON.parseObject(jsonString, typeReference);
			contentRows.clear();
			contentCells.clear();
			
			Set<Map.Entry<Integer, SelfShopBannerCell>> s = map.entrySet();
			Iterator<Map.Entry<Integer, SelfShopBannerCell>> iter = s.iterator();
			while(iter.hasNext()){
				Map.Entry<Integer, SelfShopBannerCell> entry = iter.next();
				SelfShopBannerCell banner = entry.getValue();
				if (banner == null) {
					continue;
				}
				banner.setSortedKey(entry.getKey());
				contentCells.add(banner);
			}
			Collections.sort(contentCells, cellComparator);
			
			// One row per cell, so three banners yield three rows in sorted order.
			for(MartShowCell cell : contentCells){
				PopularRow row = new PopularRow();
				row.setParent(this);
				row.getMartShowCells().add(cell);
				contentRows.add(row);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	@Override
	public void updateHeadStyle(HeadStyle cell){
		super.updateHeadStyle(cell);
	}
	
	
	public static class SelfShopBannerCell extends PopularCell {
		String imgUrl;
		public SelfShopBannerCell() {
			super();
		}
		public String getImgUrl() {
			return imgUrl;
		}
		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}
	}
}
