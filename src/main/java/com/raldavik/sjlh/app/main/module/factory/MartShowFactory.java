/*
 * Maps a row's numeric view type to the workshop that renders it, creating each workshop on first
 * use and caching it for this factory instance. getWorkshop checks the cache and, on a miss, picks
 * a concrete workshop through a chain of type comparisons, stores it under the type and returns
 * it. Every workshop is built with the factory's context and its single LayoutInflater. The
 * constants cover each integer from 0 to 29, and each of those values has its own branch in the
 * chain.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;

import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.utils.SLog;

import java.util.HashMap;
import java.util.Map;

public class MartShowFactory {
	
	/**
	 * The constants are not declared in numeric order; for example, ADS_V2 is 28 and LIANHUATOOL
	 * is 26. Check the highest value in use before adding a new type.
	 */
	public static final int VIEW_TYPE_ADS = 0;
	public static final int VIEW_TYPE_ADS_V2 = 28;
	public static final int VIEW_TYPE_CATEGORY = 1;
	public static final int VIEW_TYPE_SELF_SHOP = 2;
	public static final int VIEW_TYPE_POPULAR = 3;
	public static final int VIEW_TYPE_MOMENT_SHOW = 4;
	public static final int VIEW_TYPE_COMMODITY = 5;
	public static final int VIEW_TYPE_HEAD = 6;
	public static final int VIEW_TYPE_EMPTY_BANNER = 7;
	public static final int VIEW_TYPE_DAILY_SALE = 8;
	public static final int VIEW_TYPE_GROUP_BUY = 9;
	public static final int VIEW_TYPE_SCROLL_DAILY = 10;
	public static final int VIEW_TYPE_SCROLL_POPULAR = 11;
	public static final int VIEW_TYPE_BLOCK_ICON = 12;
	public static final int VIEW_TYPE_MOMENT_V4 = 13;
	public static final int VIEW_TYPE_POPULAR_V4 = 14;
	public static final int VIEW_TYPE_THEME_BUY = 15;
	public static final int VIEW_TYPE_SCROLL_EVENT = 16;
	public static final int VIEW_TYPE_SCROLL_CATEGORY = 17;
	public static final int VIEW_TYPE_HAPPY_LIFE = 18;
	public static final int VIEW_TYPE_FAVORITE = 19;
	public static final int VIEW_TYPE_FAVORITE_HEADER = 20;
    public static final int VIEW_TYPE_HEAD_V4_5 = 21;
    public static final int VIEW_TYPE_LH_ACTIVE_V1 = 22;
	public static final int VIEW_TYPE_LH_ACTION_ADS = 23;
	public static final int VIEW_TYPE_NO_SERVER_HEAD = 24;
	public static final int VIEW_TYPE_NO_SERVER_SHOP_ITEM = 25;

	public static final int VIEW_TYPE_NO_SERVER_SHOW = 27;
	public static final int VIEW_TYPE_LIANHUATOOL = 26;
	public static final int VIEW_TYPE_SCROLL_BRAND_SHOP = 29;

    /**
     * This is one more than the largest constant, 29, which gives 30. That matches the types 0 to
     * 29, so a new type above 29 needs this line moved to the new maximum.
     */
    public static final int VIEW_TYPE_COUNT = VIEW_TYPE_SCROLL_BRAND_SHOP+1;
	protected Context context = null;
	protected LayoutInflater inflater = null;
	/**
	 * The cache is keyed by view type, so one workshop instance serves every row of that type. The
	 * workshops shown keep per-row data in each view's holder rather than in their own fields.
	 */
	protected Map<Integer, AbstractViewWorkshop> workshopMap = null;
	
	public MartShowFactory(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		workshopMap = new HashMap<Integer, AbstractViewWorkshop>();
	}
	
	/**
	 * Returns the cached workshop for the row's type, or builds one; a type with no matching
	 * branch returns null.
	 */
	public AbstractViewWorkshop getWorkshop(MartShowRow row){
		
		// The key comes from the row's own getViewType, not from any workshop's getViewType.
		int type = row.getViewType();
		AbstractViewWorkshop workshop = workshopMap.get(type);
		// The type is logged on every call, cache hits included, under the tag "shopFactory".
		String factorys =  String.valueOf(type);
		SLog.d("shopFactory", factorys);
		if(workshop != null)
			return workshop;
		
		if(type == VIEW_TYPE_ADS){
			workshop = new AdsWorkshop(context, inflater);
		}else if (type == VIEW_TYPE_ADS_V2){
			workshop = new AdsWorkshopV2(context, inflater);
		}else if(type == VIEW_TYPE_CATEGORY){
			workshop = new CategoryWorkShopV4_5(context, inflater);
		}else if(type == VIEW_TYPE_SELF_SHOP){
			workshop = new BrickWorkshop(context, inflater);
		}else if(type == VIEW_TYPE_POPULAR){
			workshop = new BrandListWorkshop(context, inflater);
		}else if(type == VIEW_TYPE_MOMENT_SHOW){
				// Type 4, MOMENT_SHOW, is rendered by ScrollBrandWorkshop; type 13, MOMENT_V4,
				// maps to MealsWorkshop further down.
				workshop = new ScrollBrandWorkshop(context, inflater);
		}else if(type == VIEW_TYPE_COMMODITY){
			workshop = new GridWorkshop(context, inflater);
		}else if(type == VIEW_TYPE_HEAD){
			 workshop = new LHBrandheadWorkshop(context, inflater);
        }else if(type == VIEW_TYPE_EMPTY_BANNER){
        	 workshop = new EmptyBannerWorkshop(context, inflater);
        }else if(type == VIEW_TYPE_DAILY_SALE){
        	 workshop = new DailySaleWorkShop(context, inflater);
		}
        else if (type == VIEW_TYPE_GROUP_BUY) {
            workshop = new GroupWorkshop(context, inflater);
        }
         else if (type == VIEW_TYPE_SCROLL_POPULAR) {
            workshop = new ScrollPopularWorkShop(context, inflater);
        } else if (type == VIEW_TYPE_BLOCK_ICON) {
            workshop = new BlockIconWorkshop(context, inflater);
        }else if (type == VIEW_TYPE_MOMENT_V4) {
        	workshop = new MealsWorkshop(context, inflater);
        }else if (type == VIEW_TYPE_POPULAR_V4) {
            workshop = new PopularWorkshopV4(context, inflater);
        } else if(type == VIEW_TYPE_THEME_BUY){
        	workshop = new ThemeBuyWorkshop(context, inflater);
        } else if(type == VIEW_TYPE_SCROLL_EVENT){
        	workshop = new ScrollEventWorkShop(context, inflater);
        } else if(type == VIEW_TYPE_SCROLL_CATEGORY){
        	workshop = new ScrollCategoryWorkShop(context, inflater);
        } else if(type == VIEW_TYPE_HAPPY_LIFE){
            workshop = new HappyLifeWorkshopV5(context, inflater);
        } else if (type == VIEW_TYPE_FAVORITE) {
        	workshop = new FavoriteWorkShop(context, inflater);
        } else if (type == VIEW_TYPE_FAVORITE_HEADER) {
        	workshop = new FavoriteHeaderWorkShop(context, inflater);
        } else if (type == VIEW_TYPE_HEAD_V4_5) {
        	workshop = new BrandHeadWorkshopV4_5(context, inflater);
        } else if (type == VIEW_TYPE_LH_ACTIVE_V1) {
			workshop = new LHActiveWorkshopV2(context, inflater);
        } else if (type == VIEW_TYPE_LH_ACTION_ADS) {
			workshop = new LHActionAdsWorkshop(context, inflater);
		} else if(type == VIEW_TYPE_NO_SERVER_HEAD) {
			workshop = new LHNoServerHeadWorkshop(context, inflater);
		} else if (type == VIEW_TYPE_NO_SERVER_SHOP_ITEM) {
			workshop = new LHNoServerShopItemWorkshop(context, inflater);
		} else if (type == VIEW_TYPE_LIANHUATOOL) {
			workshop = new LianhuaToolWorkShop(context, inflater);
		} else if (type == VIEW_TYPE_SCROLL_DAILY){
			workshop = new LHScrollDailyWorkShop(context, inflater);
		} else if (type == VIEW_TYPE_NO_SERVER_SHOW) {
			workshop = new LHNoServerShowWorkshop(context, inflater);
		} else if (type == VIEW_TYPE_SCROLL_BRAND_SHOP) {
			workshop = new LHScrollBrandShopWorkShop(context, inflater);
		}
		// A null result is stored too, but map.get returns null for it, so a later call with the
		// same unmatched type runs the chain again and returns null again.
		workshopMap.put(row.getViewType(), workshop);
		return workshop;
	}
}
