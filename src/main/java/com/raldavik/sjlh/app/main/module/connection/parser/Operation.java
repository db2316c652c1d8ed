/*
 * Parses the home page's "adVO" JSON object into many module models and flattens their display
 * rows, in order, into contentRows. The constructor registers each module in jsonMaps under that
 * module's own JSON key. On each parse, fromJSONString turns the text into an ordered map of key
 * to raw JSON text. When a content style entry is present, each style cell picks a JSON value by
 * its layout name and a registered module by its layout style. Otherwise the legacy path re-keys
 * the modules under fixed names and orders them by an operation-order list. setContentStyle should
 * run before fromJSONString, because both homeIndex and the style's lookup key are read at the
 * start of a parse.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.model.ActionAds;
import com.raldavik.sjlh.app.main.model.Ads;
import com.raldavik.sjlh.app.main.model.Ads2;
import com.raldavik.sjlh.app.main.model.BaseModel;
import com.raldavik.sjlh.app.main.model.BlockIconShow;
import com.raldavik.sjlh.app.main.model.BottomAds;
import com.raldavik.sjlh.app.main.model.Category;
import com.raldavik.sjlh.app.main.model.Cooperation;
import com.raldavik.sjlh.app.main.model.DailySale;
import com.raldavik.sjlh.app.main.model.FavoriteShow;
import com.raldavik.sjlh.app.main.model.FocusShow;
import com.raldavik.sjlh.app.main.model.GroupBuy;
import com.raldavik.sjlh.app.main.model.HappyLifeShow;
import com.raldavik.sjlh.app.main.model.HeadStyle;
import com.raldavik.sjlh.app.main.model.HomeCouponShow;
import com.raldavik.sjlh.app.main.model.HomeOperationOrder;
import com.raldavik.sjlh.app.main.model.IconList;
import com.raldavik.sjlh.app.main.model.LHActiveMartShowV1;
import com.raldavik.sjlh.app.main.model.LianhuaTool;
import com.raldavik.sjlh.app.main.model.MartShow;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.MomentShow;
import com.raldavik.sjlh.app.main.model.MomentShowV4;
import com.raldavik.sjlh.app.main.model.NoPaddingBanner;
import com.raldavik.sjlh.app.main.model.Popular;
import com.raldavik.sjlh.app.main.model.PopularShowV4;
import com.raldavik.sjlh.app.main.model.Scene;
import com.raldavik.sjlh.app.main.model.ScrollBrandShopShow;
import com.raldavik.sjlh.app.main.model.ScrollCategoryShow;
import com.raldavik.sjlh.app.main.model.ScrollDailyShow;
import com.raldavik.sjlh.app.main.model.ScrollEventShow;
import com.raldavik.sjlh.app.main.model.ScrollGroupShow;
import com.raldavik.sjlh.app.main.model.ScrollPopularShow;
import com.raldavik.sjlh.app.main.model.SelfShop;
import com.raldavik.sjlh.app.main.model.SelfShopBanner;
import com.raldavik.sjlh.app.main.model.ThemeBuyShow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 运营数据-adVO
 */
public class Operation extends ConnectionBean {

	// 以下对应adVO下面的字段
	private TypeReference typeReference = new TypeReference<LinkedHashMap<String, String>>(){};;
	/**
	 * Zero-based index pushed into three modules at the start of every parse; setContentStyle(3)
	 * makes it 2.
	 */
	private int homeIndex = 0;
	private Ads ads = new Ads();
	private Ads2 ads2 = new Ads2();
	private ActionAds actionAds = new ActionAds();
	private Category category = new Category();
	private LianhuaTool lianhuaTool = new LianhuaTool();
	private SelfShop selfShop = new SelfShop();
	private Popular popular = new Popular();
	private SelfShopBanner frameBanner = new SelfShopBanner();
	private MomentShow momentShow = new MomentShow();
	private Cooperation brandShop = new Cooperation();
	private BottomAds bottomAds = new BottomAds();
	/**
	 * The key this style is looked up under is set through setContentStyle, so that call decides
	 * whether the style-driven path or the legacy path runs.
	 */
	private ContentStyle contentStyle = new ContentStyle();
	private HomeOperationOrder operationOrder = new HomeOperationOrder();
	private DailySale dailySale = new DailySale();
	private GroupBuy groupBuy = new GroupBuy();
	private ScrollDailyShow scrollingDaily = new ScrollDailyShow();
	private ScrollGroupShow scrollingGroup = new ScrollGroupShow();
	private ScrollPopularShow scrollingPopular = new ScrollPopularShow();
	private BlockIconShow blockIcon = new BlockIconShow();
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
	 * This module and homeCouponShow are never put in jsonMaps, so style cells cannot select them;
	 * they are parsed only by name in the style path. When that path does not run, they keep their
	 * values from the previous parse.
	 */
	private FocusShow focusShow = new FocusShow();
	private HomeCouponShow homeCouponShow = new HomeCouponShow();
	private Scene scene = new Scene();
	private LHActiveMartShowV1 lhActiveShow = new LHActiveMartShowV1();
	private IconList iconList = new IconList();
    private ScrollBrandShopShow mScrollBrandShopShow = new ScrollBrandShopShow();



	/**
	 * Keys come from each module's getJSONKey, and the style path looks modules up by layoutStyle.
	 * A module is therefore reachable only when some layoutStyle equals its key, and a later put
	 * with the same key replaces an earlier one.
	 */
	public Operation() {
		
		jsonMaps.put(ads.getJSONKey(), ads);
		jsonMaps.put(ads2.getJSONKey(), ads2);
		jsonMaps.put(actionAds.getJSONKey(), actionAds);
		jsonMaps.put(category.getJSONKey(), category);
		jsonMaps.put(lianhuaTool.getJSONKey(), lianhuaTool);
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
		jsonMaps.put(lhActiveShow.getJSONKey(), lhActiveShow);
		jsonMaps.put(iconList.getJSONKey(), iconList);
		jsonMaps.put(mScrollBrandShopShow.getJSONKey(), mScrollBrandShopShow);
	}

	@Override
	public void fromJSONString(String text) {

		try {
			// Cleared first so repeated parses do not pile up rows; a null parse result returns
			// here with the list left empty.
			contentRows.clear();
			// The LinkedHashMap keeps the keys in document order, which the legacy loop relies on;
			// each value is handed to a module as text.
			LinkedHashMap<String, String> maps = (LinkedHashMap<String, String>) JSON.parseObject(text, typeReference);
			if (maps == null) {
			    return ;
            }

			// These modules receive the current index before any parsing, so a setContentStyle
			// call made afterwards only affects the next parse.
			noPaddingBanner.setHomeIndex(homeIndex);
			category.setHomeIndex(homeIndex);
			lianhuaTool.setHomeIndex(homeIndex);

			// These three modules are parsed on every call, even when their key is absent, in
			// which case they receive null.
			String JSONString = maps.get(mZXPaging.getJSONKey());
			mZXPaging.fromJSONString(JSONString);
			JSONString = maps.get(scene.getJSONKey());
			scene.fromJSONString(JSONString);
			//获取iconList数据
            JSONString = maps.get(iconList.getJSONKey());
            iconList.fromJSONString(JSONString);

			JSONString = maps.get(contentStyle.getJSONKey());
			if (!TextUtils.isEmpty(JSONString)) {

				contentStyle.fromJSONString(JSONString);

				// Rows are appended in style-cell order. For example, a cell whose layoutName is
				// "x" and whose layoutStyle equals popular's key has maps.get("x") parsed by
				// popular. A layoutStyle that matches nothing, or an empty value, skips the cell.
				for (HeadStyle headStyle : contentStyle.getStyleCells()) {
					String layoutName = headStyle.getLayoutName();
					String layoutStyle = headStyle.getLayoutStyle();
					JSONString = maps.get(layoutName);
                    // A registered value that is not a MartShow throws here; the outer catch
                    // swallows it, leaving only the rows gathered so far.
                    MartShow martShow = (MartShow)jsonMaps.get(layoutStyle);
                    if (!TextUtils.isEmpty(JSONString) && martShow != null) {
                        martShow.fromJSONString(JSONString);
                        // The cell's style is applied after parsing, so it acts on freshly parsed
                        // content.
                        martShow.updateHeadStyle(headStyle);
                        List<MartShowRow> rows = martShow.getContentRows();
                        if (rows != null) {
                            for (MartShowRow row : rows) {
								// Each row is tagged with the cell's layoutName before being
								// shared into contentRows.
								row.setLayoutName(layoutName);
                            }
                            contentRows.addAll(rows);
                        }
					}
                }

                JSONString = maps.get(focusShow.getJSONKey());
                if (!TextUtils.isEmpty(JSONString)) {
                    focusShow.fromJSONString(JSONString);
                }

				JSONString = maps.get(homeCouponShow.getJSONKey());
				if (!TextUtils.isEmpty(JSONString)) {
					homeCouponShow.fromJSONString(JSONString);
				}

			} else {
				fromJSONStringBlow3P3(maps);
			}

			// 添加测试数据
			addTestData();
		} catch (Exception e) {
			// No exception reaches the caller; contentRows holds whatever was appended before the
			// failure.
			e.printStackTrace();
		}
	}

	/**
	 * Legacy parse. It clears jsonMaps and re-registers modules under fixed keys. The full registry
	 * is restored before returning, so later style-driven calls still resolve every module.
	 */
	public void fromJSONStringBlow3P3(Map<String, String> maps) {
		// A copy is taken because the same jsonMaps instance is emptied and refilled below.
		Map<String, BaseModel> savedMaps = new LinkedHashMap<String, BaseModel>(jsonMaps);
		try {
			jsonMaps.clear();
			// These fixed keys are what the incoming map's keys are matched against in this path;
			// frameBanner is registered as "jrfq_c" and actionAds as "actBanner".
			jsonMaps.put("new-banner", ads);
			jsonMaps.put("actBanner", actionAds);
			jsonMaps.put("topCat", category);
			jsonMaps.put("jrfq_z", selfShop);
			jsonMaps.put("hdzy", popular);
			jsonMaps.put("changjing", momentShow);
			jsonMaps.put("brandShop", brandShop);
			jsonMaps.put("bottomActBanner", bottomAds);
			jsonMaps.put("jrfq_c", frameBanner);
			jsonMaps.put(operationOrder.getJSONKey(), operationOrder);

			Iterator<Map.Entry<String, String>> iterator = maps.entrySet().iterator();

			// The two modules that later receive the banners are cleared before parsing.
			selfShop.getContentRows().clear();
			category.getContentRows().clear();

			// Both stay null when their keys are absent, and are passed on as null.
			MartShow banner = null;
			MartShow actionBanner = null;

			while (iterator.hasNext()) {
				Map.Entry<String, String> next = iterator.next();
				String key = next.getKey();
				MartShow martShow = (MartShow) jsonMaps.get(key);
				if (martShow == null) {
					continue;
				}
				String value = next.getValue();
				martShow.fromJSONString(value);
				if (martShow instanceof SelfShopBanner) {
					banner = martShow;
				} else if (martShow instanceof ActionAds) {
                    actionBanner = martShow;
                }
			}

			selfShop.addSelfShopBanner((SelfShopBanner) banner);
			category.addActionBanner((ActionAds) actionBanner);

			Map<Integer, MartShow> tempMaps = new HashMap<Integer, MartShow>();

			List<String> operationOrder2 = operationOrder.getOperationOrder();
			// Banner modules are skipped because they were handed to selfShop and category, and
			// modules without rows are skipped. Each remaining module's own getJSONKey, not its
			// legacy key, must appear in the order list. A single miss empties tempMaps and stops
			// the loop, which sends control to byDefault.
			Iterator<Map.Entry<String, BaseModel>> iterator2 = jsonMaps.entrySet().iterator();
			while (iterator2.hasNext()) {
				Map.Entry<String, BaseModel> next = iterator2.next();
				MartShow conOperationShow = (MartShow) next.getValue();
				if (conOperationShow instanceof SelfShopBanner) {
					continue;
				} else if (conOperationShow instanceof ActionAds) {
				    continue;
                } else if (conOperationShow.getContentRows().isEmpty()) {
					continue;
				}

				int index = getOrderIndex(operationOrder2, conOperationShow.getJSONKey());
				if (index < 0) {
					tempMaps.clear();
					break;
				}

				// Two modules at the same position would leave only the later one.
				tempMaps.put(index, conOperationShow);
			}

			// This is reached both when no module had rows and when a key was missing from the
			// order list.
			if (tempMaps.isEmpty()) {
				byDefault();
				return;
			}

			// Every position of the order list is read.
			for (int i = 0; i < operationOrder2.size(); i++) {
				// For example, with the order ["a","b","c"] and modules found only at positions 0
				// and 2, position 1 yields null and is skipped.
				MartShow conOperationShow = tempMaps.get(i);
				if (conOperationShow != null) {
					contentRows.addAll(conOperationShow.getContentRows());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This runs even after the early return through byDefault and after exceptions.
			jsonMaps.clear();
			jsonMaps.putAll(savedMaps);
		}
	}

	/**
	 * Performs a linear scan and returns the first match, so ["x","y","x"] with "x" gives 0; it
	 * returns -1 for a null list, a null key or no match.
	 */
	private int getOrderIndex(List list, String key) {
		if (null == list || null == key) {
			return -1;
		}

		for (int i = 0; i < list.size(); i++) {
			if (key.equals(list.get(i))) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Uses a fixed order; frameBanner and actionAds are left out because their rows were handed to
	 * selfShop and category.
	 */
	private void byDefault() {

		if (!ads.getContentRows().isEmpty()) {
			contentRows.addAll(ads.getContentRows());
		}

		if (!category.getContentRows().isEmpty()) {
			contentRows.addAll(category.getContentRows());
		}

		if (!selfShop.getContentRows().isEmpty()) {
			contentRows.addAll(selfShop.getContentRows());
		}

		if (!popular.getContentRows().isEmpty()) {
			contentRows.addAll(popular.getContentRows());
		}

		if (!momentShow.getContentRows().isEmpty()) {
			contentRows.addAll(momentShow.getContentRows());
		}

		if (!brandShop.getContentRows().isEmpty()) {
			contentRows.addAll(brandShop.getContentRows());
		}

		if (!bottomAds.getContentRows().isEmpty()) {
			contentRows.addAll(bottomAds.getContentRows());
		}
	}

	@Override
	public String getJSONKey() {
		return "adVO";
	}

	private void addTestData() {
	}

	/**
	 * For example, humanStyle 1 gives homeIndex 0. Call this before fromJSONString so that both
	 * the style key and the index apply to that parse.
	 */
	public void setContentStyle(int humanStyle){
		if (contentStyle != null)
			contentStyle.setJSONKey(humanStyle);

		homeIndex = humanStyle - 1;
	}

    /**
     * These getters return the same instances across parses, so each reflects the last time that
     * module was parsed.
     */
    public FocusShow getFocusShow() {
        return focusShow;
    }

	public HomeCouponShow getHomeCouponShow() {
		return homeCouponShow;
	}

    public ZXPaging getZXPaging() {
        return mZXPaging;
    }

    public Scene getScene() {
        return scene;
    }

    public IconList getIconList() {
        return iconList;
    }
}
