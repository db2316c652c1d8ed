/*
 * Reads the page size from the "zxPaging" entry, a JSON object keyed by integers whose values
 * carry a pageSize string; only key 0 is used. Example: {"0":{"pageSize":"20"}} gives 20. A
 * missing key 0, a non-numeric size or any parse error leaves pageSize at its previous value,
 * which starts at 0.
 */
package com.melteno.garsabex.module.connection.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melteno.garsabex.model.MartShow;

import java.util.LinkedHashMap;
import java.util.Map;

public class ZXPaging extends MartShow{
	
	/**
	 * The getter and setter give fastjson a pageSize property to fill from each value.
	 */
	static class PageStyle {
		String pageSize;
		
		public String getPageSize() {
			return pageSize;
		}

		public void setPageSize(String pageSize) {
			this.pageSize = pageSize;
		}
	}
	
	private int pageSize = 0;
	
	private TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, PageStyle>>(){};
	
	@Override
	public String getJSONKey() {
		return "zxPaging";
	}
	
	@Override
	public void fromJSONString(String pJSONString) {
		try {
			Map<Integer, PageStyle> pageStyleMaps = (Map) JSON.parseObject(pJSONString, typeReference);
			PageStyle style = pageStyleMaps.get(0);
	        if (style != null) {
	        	pageSize = Integer.valueOf(style.getPageSize());
	        }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getPageSize() {
		return pageSize;
	}
	
}
