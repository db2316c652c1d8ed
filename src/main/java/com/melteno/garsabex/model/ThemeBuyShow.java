/*
 * Parses a JSON map of integer keys to theme cells into at most one ThemeBuyRow holding all
 * non-null cells. The row is built only when the map has two or more entries. Each cell gets its
 * key as its sorted key, and the row list is then sorted with the inherited rowComparator.
 */
package com.melteno.garsabex.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melteno.garsabex.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ThemeBuyShow extends MartShow {

	private TypeReference typeReference = new TypeReference<Map<Integer, ThemeBuyCell>>(){};
	
	public ThemeBuyShow() {
		super();
	}
	@Override
	public void fromJSONString(String jsonString) {
		try{
			// If parsing throws, contentRows is not cleared and the previous row remains;
			// contentCells is never touched here.
			Map<Integer, ThemeBuyCell> map = (Map) JSON.parseObject(jsonString,
					typeReference);
			contentRows.clear();
			// Fewer than two entries leave the section with no rows. The count includes null
			// values, so a map with one cell and one null still builds a row holding one cell.
			if(map.size() >= 2){
				ThemeBuyRow row = new ThemeBuyRow();
				Set<Map.Entry<Integer, ThemeBuyCell>> s = map.entrySet();
				Iterator<Map.Entry<Integer, ThemeBuyCell>> iter = s.iterator();
				while(iter.hasNext()){
					Map.Entry<Integer, ThemeBuyCell> entry = iter.next();
					ThemeBuyCell item = entry.getValue();
					if( item != null ) {
						// Cells keep the order in which the parsed map iterates; nothing sorts
						// them within the row.
						row.getMartShowCells().add(item);
						item.setSortedKey(entry.getKey());
					}
				}
				row.setParent(this);
				contentRows.add(row);
				// The list holds only the row added above, so this sort leaves it unchanged.
				Collections.sort(contentRows, rowComparator);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	@Override
	public String getJSONKey() {
		
		return "themeBuy";
	}

	public static class ThemeBuyCell extends MartShowCell{
		private String msg;
		private String themeName;
		private String text;
		private String imgUrl;
		public ThemeBuyCell() {
			super();
		}
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
		public String getThemeName() {
			return themeName;
		}
		public void setThemeName(String themeName) {
			this.themeName = themeName;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		public String getImgUrl() {
			return imgUrl;
		}
		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}
		
	}
	public static class ThemeBuyRow extends MartShowRow {
		public static final int LINE_NUM = 2;
		public ThemeBuyRow(){
			super();
		}
		@Override
		public int getViewType() {
			return MartShowFactory.VIEW_TYPE_THEME_BUY;
		}
	}
	
}
