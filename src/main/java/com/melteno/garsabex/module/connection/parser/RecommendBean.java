/*
 * Parses a recommendation response: the "entry" object goes to RecommendEntry, which splits it
 * into recommend and commodity rows, while "message" and "responseCode" fill the inherited message
 * and code beans. After each parse this bean's contentRows hold the entry's rows, and
 * setCommodityTag can then put a page tag on every commodity among them.
 */
package com.melteno.garsabex.module.connection.parser;

import com.alibaba.fastjson.JSON;
import com.melteno.garsabex.model.Commodity;
import com.melteno.garsabex.model.MartShow;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.model.Recommend;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendBean extends ConnectionBean {
	
	RecommendEntry entry = new RecommendEntry();
	
	/*
	 * 首页上移
	 */
	private int homeIndex = 1;
	
	public RecommendBean() {
		jsonMaps.put(code.getJSONKey(), code);
		jsonMaps.put(msg.getJSONKey(), msg);
		jsonMaps.put(sum.getJSONKey(), sum);
		jsonMaps.put(entry.getJSONKey(), entry);
	}
	
	@Override
	public void fromJSONString(final String pJSONString) {
		try {
			JSONObject object = new JSONObject(pJSONString);
			// getString and getInt throw JSONException when a key is missing; a missing "entry"
			// also skips the message and the code, so both keep their old values.
			String str = object.getString(entry.getJSONKey());
			jsonMaps.get(entry.getJSONKey()).fromJSONString(str);
			
			str = object.getString("message");
			jsonMaps.get("msg").fromJSONString(str);
			
			int code = object.getInt("responseCode");
			ConnectionCode connectionCode = (ConnectionCode)jsonMaps.get("code");
			connectionCode.setCode(code);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Runs even after a JSONException, so the rows come from whatever the entry holds,
		// possibly from an earlier parse.
		contentRows.clear();
		contentRows.addAll(entry.contentRows);
	}
	
	private int pageTag;
	
	/**
	 * Only the rows present now are tagged, so call this after fromJSONString; rows from a later
	 * parse get no tag unless this runs again.
	 */
	public void setCommodityTag(int tag) {
		pageTag = tag;
		
		Iterator<MartShowRow> iterator = contentRows.iterator();
		while (iterator.hasNext()) {
			MartShowRow row = iterator.next();
			
			if (row.getParent() instanceof Commodity) {
				Commodity commodity = (Commodity) row.getParent();
				commodity.setPageTag(tag);
			}
		}
	}
	
	public int getPageTag() {
		return pageTag;
	}

	public int getHomeIndex() {
		return homeIndex;
	}

	public static class RecommendEntry extends ConnectionBean {
		
		private Recommend recommend = new Recommend();
		private Commodity commodity = new Commodity();
		
		public RecommendEntry() {
			jsonMaps.put(recommend.getJSONKey(), recommend);
			jsonMaps.put(commodity.getJSONKey(), commodity);
		}
		
		@Override
		public void fromJSONString(String pJSONString) {
			try {
				// Keys other than the recommend and commodity keys are ignored.
				LinkedHashMap<String, String> contentMaps = (LinkedHashMap) JSON.parseObject(
						 pJSONString, HomeBean.typeReference);
				Iterator<Map.Entry<String, String>> iterator = contentMaps.entrySet().iterator();
				Map.Entry<String, String> entry = null;
				while (iterator.hasNext()) {
					entry = iterator.next();
					String key = entry.getKey();
					MartShow show = (MartShow) jsonMaps.get(key);
					if (show != null) {
						String json = entry.getValue();
						show.fromJSONString(json);
					}
				}
				
				// Rows are rebuilt with recommend first, then commodity, whatever order the keys
				// had in the response; if the parse above throws, the previous rows stay.
				contentRows.clear();
				
				if (!recommend.getContentRows().isEmpty()) {
					contentRows.addAll(recommend.getContentRows());
				}
				if (!commodity.getContentRows().isEmpty()) {
					contentRows.addAll(commodity.getContentRows());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public String getJSONKey() {
			return "entry";
		}
	}
}
