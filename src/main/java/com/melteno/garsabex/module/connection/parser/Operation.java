/*
 * Turns the home-page "adv" response into one ordered list of content rows, built from many part
 * parsers that each read their own entry of the response. The constructor registers every part in
 * jsonMaps under its own key. fromJSONString first reads the paging and scene entries, then picks
 * one of two layouts. When the response has a content-style entry, its style cells decide which
 * parser reads which entry and in what order the rows are appended. Without that entry,
 * fromJSONStringBlow3P3 parses fixed legacy keys and orders the parts by the operation-order list,
 * or else by byDefault. setContentStyle must run before parsing, since it sets both the
 * content-style key looked up and the homeIndex handed to two parts.
 */
package com.melteno.garsabex.module.connection.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melteno.garsabex.model.ActionAds;
import com.melteno.garsabex.model.Ads;
import com.melteno.garsabex.model.BlockIconShow;
import com.melteno.garsabex.model.BottomAds;
import com.melteno.garsabex.model.Category;
import com.melteno.garsabex.model.Cooperation;
import com.melteno.garsabex.model.DailySale;
import com.melteno.garsabex.model.FavoriteShow;
import com.melteno.garsabex.model.FocusShow;
import com.melteno.garsabex.model.GroupBuy;
import com.melteno.garsabex.model.HappyLifeShow;
import com.melteno.garsabex.model.HeadStyle;
import com.melteno.garsabex.model.HomeOperationOrder;
import com.melteno.garsabex.model.MartShow;
import com.melteno.garsabex.model.MomentShow;
import com.melteno.garsabex.model.MomentShowV4;
import com.melteno.garsabex.model.NoPaddingBanner;
import com.melteno.garsabex.model.Popular;
import com.melteno.garsabex.model.PopularShowV4;
import com.melteno.garsabex.model.Scene;
import com.melteno.garsabex.model.ScrollCategoryShow;
import com.melteno.garsabex.model.ScrollDailyShow;
import com.melteno.garsabex.model.ScrollEventShow;
import com.melteno.garsabex.model.ScrollGroupShow;
import com.melteno.garsabex.model.ScrollPopularShow;
import com.melteno.garsabex.model.SelfShop;
import com.melteno.garsabex.model.SelfShopBanner;
import com.melteno.garsabex.model.ThemeBuyShow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Operation extends ConnectionBean {
	
	/**
	 * fastjson target type: the top level of the response becomes a LinkedHashMap from key to the
	 * value's JSON text, so entries keep document order and each part parser gets its own string.
	 */
	private TypeReference typeReference = new TypeReference<LinkedHashMap<String, String>>(){};
	
	/**
	 * Set by setContentStyle as style minus one and pushed to noPaddingBanner and category on each
	 * parse; stays 0 if setContentStyle is never called.
	 */
	private int homeIndex = 0;
	
	/*自由排版
	 *  新版头部广告
	 */
	private Ads ads = new Ads();
	private ActionAds actionAds = new ActionAds();
	
	private Category category = new Category();
	private SelfShop selfShop = new SelfShop();
	
	private Popular popular = new Popular();
	
	private SelfShopBanner frameBanner = new SelfShopBanner();
	private MomentShow momentShow = new MomentShow();
	private Cooperation brandShop = new Cooperation();
	private BottomAds bottomAds = new BottomAds();
	/**
	 * Whether this part's key is present in the response decides between the styled path and the
	 * legacy path in fromJSONString.
	 */
	private ContentStyle contentStyle = new ContentStyle();
	/*默认排版
	 * 默认排版3.3（List）
	 */
	private HomeOperationOrder operationOrder = new HomeOperationOrder();
	
	/*Defualt*/
	private DailySale dailySale = new DailySale();
	private GroupBuy groupBuy = new GroupBuy();
	private ScrollDailyShow scrollingDaily = new ScrollDailyShow();
	private ScrollGroupShow scrollingGroup = new ScrollGroupShow();
	private ScrollPopularShow scrollingPopular = new ScrollPopularShow();
	private BlockIconShow blockIcon = new BlockIconShow();
	
	/*new home*/
	private NoPaddingBanner noPaddingBanner = new NoPaddingBanner();
	private MomentShowV4 momentShowV4 = new MomentShowV4();
	private PopularShowV4 popularShowV4 = new PopularShowV4();
	private ThemeBuyShow themeBuyShow = new ThemeBuyShow();
	private HappyLifeShow happyLifeShow = new HappyLifeShow();
	private ScrollEventShow scrollEventShow = new ScrollEventShow();
	private ScrollCategoryShow scrollCategoryShow = new ScrollCategoryShow();
	private FavoriteShow favoriteShow = new FavoriteShow();
	private ZXPaging mZXPaging = new ZXPaging();
	
	/**
	 * Not registered in jsonMaps, so no style cell can select it; it is parsed only on the styled
	 * path, its rows are never added to contentRows, and callers reach it through getFocusShow.
	 */
	private FocusShow focusShow = new FocusShow(); 
	private Scene scene = new Scene();
	
	/**
	 * Each part is stored under the key it reports at construction time; the styled path looks
	 * parsers up here by a cell's layout style, so a part left out of this map cannot be chosen by
	 * any cell.
	 */
	public Operation() {
		jsonMaps.put(ads.getJSONKey(), ads);
		jsonMaps.put(actionAds.getJSONKey(), actionAds);
		
		jsonMaps.put(category.getJSONKey(), category);
		jsonMaps.put(selfShop.getJSONKey(), selfShop);
		
		jsonMaps.put(popular.getJSONKey(), popular);
		jsonMaps.put(momentShow.getJSONKey(), momentShow);
		jsonMaps.put(brandShop.getJSONKey(), brandShop);
		jsonMaps.put(bottomAds.getJSONKey(), bottomAds);
		jsonMaps.put(frameBanner.getJSONKey(), frameBanner);
		jsonMaps.put(contentStyle.getJSONKey(), contentStyle);
		
		jsonMaps.put(operationOrder.getJSONKey(), operationOrder);
		
		jsonMaps.put(dailySale.getJSONKey(), dailySale);
		jsonMaps.put(groupBuy.getJSONKey(), groupBuy);
		jsonMaps.put(scrollingDaily.getJSONKey(), scrollingDaily);
		jsonMaps.put(scrollingGroup.getJSONKey(), scrollingGroup);
		jsonMaps.put(scrollingPopular.getJSONKey(), scrollingPopular);
		jsonMaps.put(blockIcon.getJSONKey(), blockIcon);
		
		jsonMaps.put(noPaddingBanner.getJSONKey(), noPaddingBanner);
		jsonMaps.put(momentShowV4.getJSONKey(), momentShowV4);
		jsonMaps.put(popularShowV4.getJSONKey(), popularShowV4);
		jsonMaps.put(themeBuyShow.getJSONKey(), themeBuyShow);
		jsonMaps.put(scrollEventShow.getJSONKey(), scrollEventShow);
		jsonMaps.put(scrollCategoryShow.getJSONKey(), scrollCategoryShow);
		jsonMaps.put(happyLifeShow.getJSONKey(), happyLifeShow);
		jsonMaps.put(favoriteShow.getJSONKey(), favoriteShow);
		jsonMaps.put(mZXPaging.getJSONKey(), mZXPaging);
		
		jsonMaps.put(scene.getJSONKey(), scene);
	}
	
	@Override
	public String getJSONKey() {
		return "adv";
	}
	
	private void addTestData() {
	}
	
	@Override
	public void fromJSONString(final String pJSONString) {
		try {
			// Rows from the previous parse are dropped first; if parsing throws part-way, the rows
			// appended before the failure remain.
			contentRows.clear();
			
			LinkedHashMap<String, String> contentMaps = (LinkedHashMap) JSON.parseObject(pJSONString, 
					typeReference);
			// If the text parses to null or throws, contentRows stays empty.
			if (contentMaps != null) {
				// homeIndex is pushed before any part parses, so it is already in place when
				// noPaddingBanner and category read their entries.
				noPaddingBanner.setHomeIndex(homeIndex);
				category.setHomeIndex(homeIndex);
				
				// Paging and scene are read on both paths; a missing key passes null to the part
				// parser, and ZXPaging then keeps its previous pageSize.
				String zxStr = contentMaps.get(mZXPaging.getJSONKey());
				mZXPaging.fromJSONString(zxStr);
				
				String scene_str = contentMaps.get(scene.getJSONKey());
				scene.fromJSONString(scene_str);
				
				String json = contentMaps.get(contentStyle.getJSONKey());
				if (!TextUtils.isEmpty(json)) {
					contentStyle.fromJSONString(json);
					List<HeadStyle> styles = contentStyle.getStyleCells();
					// Cells are handled in list order, which sets the display order. Example:
					// cells (layoutName "x", layoutStyle equal to popular's key) then (layoutName
					// "y", layoutStyle equal to ads' key) parse entry x with popular and entry y
					// with ads, and popular's rows come first. A cell whose entry is empty or
					// whose style has no registered parser is skipped.
					for (HeadStyle style : styles) {
						String innerJsonKey = style.getLayoutName();
						String layoutStyle = style.getLayoutStyle();
						String innerJsonValue = contentMaps.get(innerJsonKey);
						// layoutName picks the response entry and layoutStyle picks the parser, so
						// an entry under any name can be read by any registered parser.
						MartShow show = (MartShow) jsonMaps.get(layoutStyle);
						if (!TextUtils.isEmpty(innerJsonValue) && show != null) {
							show.fromJSONString(innerJsonValue);
							show.updateHeadStyle(style);
							contentRows.addAll(show.getContentRows());
						}
					}
					
	        		// The focus entry is read only when a content-style entry is present.
	        		json = contentMaps.get(focusShow.getJSONKey());
	        		if (!TextUtils.isEmpty(json)) {
	        			focusShow.fromJSONString(json);
	        		}
				} else {
					// Without a content-style entry the legacy layout takes over, using the same
					// parsed map.
					fromJSONStringBlow3P3(contentMaps);
				}
				
				addTestData();
			}
		} catch (Exception e) {
			// Failures are only printed; the method returns normally with whatever rows were
			// built.
			e.printStackTrace();
		}
	}
	
	/*
	 * 版本3.3以下独有
	 */
	public void fromJSONStringBlow3P3(Map<String, String> contentMaps) {
		// Parses only the entries whose keys are in legacyMaps, merges the shop-banner and
		// action-banner parts into selfShop and category, then appends the other parts either at
		// their operation-order positions or in byDefault's fixed order.
		try {
			// This parse uses these fixed legacy keys in its own map, and the constructor's
			// registrations stay. operationOrder keeps its own key.
			Map<String, Object> legacyMaps = new HashMap<String, Object>();
			legacyMaps.put("new-banner",ads);
			legacyMaps.put("actBanner",actionAds);
			legacyMaps.put("topCat",category);
			legacyMaps.put("jrfq_z",selfShop);
			legacyMaps.put("hdzy",popular);
			legacyMaps.put("changjing",momentShow);
			legacyMaps.put("brandShop",brandShop);
			legacyMaps.put("bottomActBanner",bottomAds);
			legacyMaps.put("jrfq_c",frameBanner);
			
			// operationOrder is parsed in the same loop, before the ordering below reads its list.
			legacyMaps.put(operationOrder.getJSONKey(), operationOrder);
			
			
			Iterator<Map.Entry<String, String>> iterator = contentMaps.entrySet().iterator();
			Map.Entry<String, String> entry = null;
			MartShow shopBanner = null;
			MartShow actionad = null;
			// Cleared before parsing so that, when their keys are absent, rows from an earlier
			// response do not stay in them before the banners are added.
			selfShop.getContentRows().clear();
			category.getContentRows().clear();
			
			// Walks the response in its own key order; keys not in legacyMaps are ignored.
			while (iterator.hasNext()) {
				entry = iterator.next();
				String key = entry.getKey();
				MartShow show = (MartShow) legacyMaps.get(key);
				if (show != null) {
					String json = entry.getValue();
					show.fromJSONString(json);
					
					if (show instanceof SelfShopBanner) {
						shopBanner = show;
					}else if(show instanceof ActionAds){
						actionad = show;
					}
				}
			}
			
			// If no part of that type was parsed, the reference is still null and null is what
			// gets passed.
			selfShop.addSelfShopBanner((SelfShopBanner)shopBanner);
			category.addActionBanner((ActionAds)actionad);
			
			Map<Integer, MartShow> orderShows = new HashMap<Integer, MartShow>();
			List<String> orders = operationOrder.getOperationOrder();
			// Walks legacyMaps in HashMap order, not insertion order; only parts that produced
			// rows get a slot, and the slot is found by the part's getJSONKey(), not by the legacy
			// key it was parsed under.
			Iterator<? extends Map.Entry<?, ?>> showIterator = legacyMaps.entrySet().iterator();
			
			while (showIterator.hasNext()) {
				Map.Entry<?, ?> showEntry = showIterator.next();
				MartShow show = (MartShow) showEntry.getValue();
				// The two banner parts are skipped because their content has already been merged
				// into selfShop and category.
				if (show instanceof SelfShopBanner) {
					continue;
				}
				else if (show instanceof ActionAds) {
					continue;
				}
				
				if (!show.getContentRows().isEmpty()) {
					int index = getOrderIndex(orders, show.getJSONKey());
					// Example: orders [K0, K1, K2] with ads keyed K0 and popular keyed K2 gives
					// slots {0: ads, 2: popular}; any part with rows whose key is not in orders
					// sends everything to byDefault.
					if (index < 0) {
						// 有未排序的模块时整体改用默认顺序
						orderShows.clear();
						break;
					} else {
						orderShows.put(index, show);
					}
				}
			}
			// Empty when no part had rows or when one was unlisted; a null orders list always ends
			// here, since every part with rows then gets -1, so orders.size() below is never
			// reached with null.
			if (orderShows.isEmpty()) {
				byDefault();
				return;
			}
			// Slots are scanned up to the size of orders. Two modules with the same
			// position keep only the later one.
			int size = orders.size();
			// Continuing the example: slot 0 adds ads' rows, slot 1 is empty and skipped, slot 2
			// adds popular's rows.
			for (int i = 0; i < size; ++i) {
				MartShow show = orderShows.get(i);
				if (show != null) {
					contentRows.addAll(show.getContentRows());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Linear search that returns the first position of key in orders, so duplicate entries resolve
	 * to the earliest; 0xffffffff is the int -1, returned for a null list, a null key or no match.
	 */
	private int getOrderIndex(List<String> orders, String key) {
		
		if (orders == null || key == null) {
			return 0xffffffff;
		}
		
		for (int i = 0; i < orders.size(); ++i) {
			
			String jsonKey = orders.get(i);
			if (key.equals(jsonKey)) {
				return i;
			}
		}
		
		return 0xffffffff;
	}
	
	/*
	 * 无排序信息时按默认顺序添加
	 */
	private void byDefault() {
		// Fixed fallback order: ads, category, selfShop, popular, momentShow, brandShop,
		// bottomAds. frameBanner and actionAds are not appended on their own because they were
		// merged earlier, and operationOrder is left out.
		if (!ads.getContentRows().isEmpty()) {
			contentRows.addAll(ads.getContentRows());
		}
		if (!category.getContentRows().isEmpty()) {
			contentRows.addAll(category.getContentRows());
		}
		if (!selfShop.getContentRows().isEmpty()){
			contentRows.addAll(selfShop.getContentRows());
		}
		if (!popular.getContentRows().isEmpty()){
			contentRows.addAll(popular.getContentRows());
		}
		if (!momentShow.getContentRows().isEmpty()){
			contentRows.addAll(momentShow.getContentRows());
		}
		if (!brandShop.getContentRows().isEmpty()){
			contentRows.addAll(brandShop.getContentRows());
		}
		if (!bottomAds.getContentRows().isEmpty()){
			contentRows.addAll(bottomAds.getContentRows());
		}
	}
	
	/**
	 * Call before fromJSONString. Example: style 2 passes 2 to contentStyle.setJSONKey and sets
	 * homeIndex to 1; contentStyle's jsonMaps entry keeps the key it was registered under in the
	 * constructor.
	 */
	public void setContentStyle(int style) {
		if (contentStyle != null) {
			contentStyle.setJSONKey(style);
		}
		
		homeIndex = style - 1;
	}

	public FocusShow getFocusShow(){
		return focusShow;
	}
	
	public ZXPaging getZXPaging(){
		return mZXPaging;
	}

	public Scene getScene(){
		return scene;
	}
}
