/*
 * Parses a response envelope holding "entry", "message" and "responseCode", and exposes the
 * entry's display rows. The outer bean reads the envelope with org.json and passes the "entry"
 * text to the nested RecommendEntry. That nested bean routes its keys to Recommend and Commodity
 * with fastjson and concatenates their rows. setCommodityTag later pushes a page tag into each
 * Commodity that owns one of the current rows.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import com.alibaba.fastjson.JSON;
import com.raldavik.sjlh.app.main.model.BaseModel;
import com.raldavik.sjlh.app.main.model.Commodity;
import com.raldavik.sjlh.app.main.model.MartShow;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.Recommend;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendBean extends ConnectionBean {

	RecommendEntry entry = new RecommendEntry();
	/**
	 * Fixed at 1; nothing in this class changes it.
	 */
	private int homeIndex = 1;
	private int pageTag;

	/**
	 * The literal keys "entry", "msg" and "code" used in fromJSONString must equal these modules'
	 * getJSONKey values, or the lookup there returns null.
	 */
	public RecommendBean() {

		jsonMaps.put(code.getJSONKey(), code);
		jsonMaps.put(msg.getJSONKey(), msg);
		jsonMaps.put(sum.getJSONKey(), sum);
		jsonMaps.put(entry.getJSONKey(), entry);

	}

	@Override
	public void fromJSONString(String text) {

		try {
			// A missing field throws a JSONException, which skips the remaining steps. For
			// example, a missing "message" leaves msg and code unchanged after entry has been
			// parsed.
			JSONObject obj = new JSONObject(text);
			String entryStr = obj.getString("entry");
			BaseModel b = jsonMaps.get("entry");
			b.fromJSONString(entryStr);

			String msgStr = obj.getString("message");
			b = jsonMaps.get("msg");
			b.fromJSONString(msgStr);

			int rspCode = obj.getInt("responseCode");
			ConnectionCode c = (ConnectionCode) jsonMaps.get("code");
			c.setCode(rspCode);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Placed outside the try, so it runs even after a failure and then copies whatever rows
		// entry already holds.
		contentRows.clear();
		contentRows.addAll(entry.contentRows);
	}

	public static class RecommendEntry extends ConnectionBean {

		private Recommend recommend = new Recommend();
		private Commodity commodity = new Commodity();

		public RecommendEntry() {
			jsonMaps.put(recommend.getJSONKey(), recommend);
			jsonMaps.put(commodity.getJSONKey(), commodity);
		}

		@Override
		public void fromJSONString(String text) {

			try {

				LinkedHashMap<String, String> maps = (LinkedHashMap<String, String>) JSON.parseObject(text, HomeBean.typeReference);

				Set<Map.Entry<String, String>> entrySet = maps.entrySet();
				Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> next = iterator.next();

					String key = next.getKey();
					MartShow b = (MartShow) jsonMaps.get(key);
					if (b != null) {
						String value = next.getValue();
						b.fromJSONString(value);
					}
				}

				// Recommend rows always come before commodity rows, whatever order the JSON keys
				// are in.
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

	/**
	 * Only rows present at call time are tagged, so rows parsed later need another call; a
	 * Commodity shared by several rows is set once per row.
	 */
	public void setCommodityTag(int tag) {
		pageTag = tag;
		for (MartShowRow c : contentRows) {
			if (c.getParent() instanceof Commodity) {
				((Commodity) (c.getParent())).setPageTag(tag);
			}
		}

	}

	public int getPageTag() {
		return pageTag;
	}

	public int getHomeIndex() {
		return homeIndex;
	}
	
}
