/*
 * Builds a self-shop section from a JSON map of integer keys to shop items. Each item gets its map
 * key as its sorted key, the items are sorted with the inherited cellComparator, and they are then
 * grouped into rows of three. A head row with a fixed title image is created up front, but only
 * addSelfShopBanner puts it into the row list, and that method also splices banner rows in right
 * after it. The head style is applied only when there are enough items to fill one row.
 */
package com.melteno.garsabex.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melteno.garsabex.R;
import com.melteno.garsabex.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelfShop extends MartShow {
	/**
	 * Items per row, and also the minimum item count for updateHeadStyle to pass through.
	 */
	private static final int SHOP_PER_ROW = 3;
	public SelfShop() {
		super();
		// The head is built here but not added to contentRows; addSelfShopBanner inserts it at
		// index 0.
		head = new MartShowHead();
		head.setParent(this);
		head.showDivider = true;
		head.showTitle = true;
		head.titleImage = R.drawable.title_image_self_shop;
 	}
	
	@Override
	public String getJSONKey() {
		return "sessionBanner";
	}

	@Override
	public void fromJSONString(String jsonString) {
		try{
			// Both lists are cleared before parsing, so a parse error or a null map leaves the
			// section empty rather than stale. A null map fails at entrySet and the exception is
			// caught below.
			contentRows.clear();
			contentCells.clear();
			Map<Integer, SelfShopItem> map = JSON.parseObject(jsonString,
					new TypeReference<Map<Integer, SelfShopItem>>(){});
			
			Set<Map.Entry<Integer, SelfShopItem>> s = map.entrySet();
			Iterator<Map.Entry<Integer, SelfShopItem>> iter = s.iterator();
			while(iter.hasNext()){
				Map.Entry<Integer, SelfShopItem> entry = iter.next();
				SelfShopItem item = entry.getValue();
				// Null values are skipped so they take no slot in any row.
				if (item == null) {
					continue;
				}
				// The map key is stored as the item's sorted key before the sort below.
				item.setSortedKey(entry.getKey());
				contentCells.add(item);
			}
			Collections.sort(contentCells, cellComparator);
			// Only full rows are built. With 7 items, rows start at i = 0 and i = 3; at i = 6 the
			// test 6 + 3 <= 7 fails, so the seventh item stays in contentCells but appears in no
			// row.
			for(int i =0;i+SHOP_PER_ROW <= contentCells.size();i+=SHOP_PER_ROW){
				SelfShopRow shopRow = new SelfShopRow();
				shopRow.setParent(this);
				for( int j = 0; j < SHOP_PER_ROW; j++ ) {
					// The cast holds because only SelfShopItem values were added above.
					SelfShopItem item = (SelfShopItem) contentCells.get(i+j);
					shopRow.getMartShowCells().add(item);
				}
				contentRows.add(shopRow);
			}
		}
		catch(Exception ex){
			// Errors are logged and swallowed; callers see only the lists' contents.
			ex.printStackTrace();
		}
	}
	/***
	 * if shops.size()<3, don't need show titleHead
	 */
	@Override
	public void updateHeadStyle(HeadStyle cell) {
		// With 0 to 2 items no row was built, so the head style is left untouched.
		if( contentCells.size() >= SHOP_PER_ROW ) {
			super.updateHeadStyle(cell);
		}
	}
	
	public void addSelfShopBanner(SelfShopBanner banner){
		// A null banner or one with no rows changes nothing.
		if(banner == null || banner.getContentRows().size() < 1 )
			return;
		// On a call against an empty list, the head goes in at index 0 and takes its title from
		// the first banner cell's resName. If that first banner row has no cells, the method
		// returns before adding anything. The cast expects the PopularRow rows that SelfShopBanner
		// builds.
		if(contentRows.isEmpty() && !banner.getContentRows().isEmpty()){
			Popular.PopularRow row = (Popular.PopularRow) banner.getContentRows().get(0);
			if(row.getMartShowCells().isEmpty()) return;
			contentRows.add(head);
			head.visible = true;
			head.titleText = ((Popular.PopularCell)row.getMartShowCells().get(0)).resName;
		}
		List<MartShowRow> items = banner.getContentRows();
		// The insertion index starts at 1, so banner rows land right after index 0, in their own
		// order and ahead of any shop rows. Banner rows A and B with contentRows [head, S1] give
		// [head, A, B, S1].
		int i = 0;
		for(MartShowRow row : items){
			// Head rows in the banner are skipped so the list keeps a single head.
			if(row instanceof MartShowHead) continue;
			contentRows.add(++i, row);
		}
	}

	/**
	 * Data bean for one shop entry, filled from the JSON values of the parsed map through its
	 * no-arg constructor and setters.
	 */
	public static class SelfShopItem extends MartShowCell {
		int weight;
		int contentType;
		String categoryId;
		String categoryName;
		String targetCity;
		long workflowId;
		String workflowName;
		long id;
		String contentUrl;
		String resName;
		String startTime;
		String endTime;
		boolean preheat;
        String imgUrl;

		public SelfShopItem() {
			super();
		}


		public int getWeight() {
			return weight;
		}


		public void setWeight(int weight) {
			this.weight = weight;
		}


		public int getContentType() {
			return contentType;
		}


		public void setContentType(int contentType) {
			this.contentType = contentType;
		}


		/**
		 * Overrides the base id accessors so the id lives in this class's own field.
		 */
		@Override
		public long getId() {
			return id;
		}


		@Override
		public void setId(long id) {
			this.id = id;
		}

		public long getWorkflowId() {
			return workflowId;
		}


		public void setWorkflowId(long workflowId) {
			this.workflowId = workflowId;
		}


		public boolean isPreheat() {
			return preheat;
		}

		public void setPreheat(boolean preheat) {
			this.preheat = preheat;
		}

		public String getImgUrl() {
			return imgUrl;
		}
		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public String getStartTime() {
			return startTime;
		}
		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public String getCategoryName() {
			return categoryName;
		}
		public void setCategoryName(String categoryName) {
			this.categoryName = categoryName;
		}

		public String getWorkflowName() {
			return workflowName;
		}
		public void setWorkflowName(String workflowName) {
			this.workflowName = workflowName;
		}

		@Override
		public String getContentUrl() {
			return contentUrl;
		}
		@Override
		public void setContentUrl(String contentUrl) {
			this.contentUrl = contentUrl;
		}
		public String getCategoryId() {
			return categoryId;
		}
		public void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}
		
		public String getResName() {
			return resName;
		}
		public void setResName(String resName) {
			this.resName = resName;
		}
		
		public String getTargetCity() {
			return targetCity;
		}
		public void setTargetCity(String targetCity) {
			this.targetCity = targetCity;
		}

		public String getEndTime() {
			return endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}
	}
	/**
	 * Row holding exactly SHOP_PER_ROW items, as filled by fromJSONString, and tagged with the
	 * self-shop view type.
	 */
	public static class SelfShopRow extends MartShowRow {
		public SelfShopRow(){
			super();
		}

		@Override
		public int getViewType() {
			return MartShowFactory.VIEW_TYPE_SELF_SHOP;
		}
	}
}
