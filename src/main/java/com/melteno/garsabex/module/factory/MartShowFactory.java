/*
 * Maps each row's integer view type to the workshop that builds its view, and keeps one workshop
 * per type for the life of the factory. The constructor stores the context, derives a
 * LayoutInflater from it and creates an empty cache. getWorkshop reads the row's type and returns
 * the cached workshop if there is one; otherwise it builds the workshop for that type with the
 * shared context and inflater and caches it. Because of the cache, every row of one type is served
 * by the same workshop object, so any fields that workshop sets while binding are shared by all
 * those rows.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.view.LayoutInflater;

import com.melteno.garsabex.model.BrandHeadWorkshop;
import com.melteno.garsabex.model.BrandHeadWorkshopV4_5;
import com.melteno.garsabex.model.MartShowRow;

import java.util.HashMap;
import java.util.Map;

public class MartShowFactory {
    //广告
    public static final int VIEW_TYPE_ADS = 0;
    //分类
    public static final int VIEW_TYPE_CATEGORY = 1;
    public static final int VIEW_TYPE_SELF_SHOP = 2;
    //人气新品
    public static final int VIEW_TYPE_POPULAR = 3;
    public static final int VIEW_TYPE_MOMENT_SHOW = 4;
    public static final int VIEW_TYPE_COMMODITY = 5;
    public static final int VIEW_TYPE_HEAD = 6;
    //空banner
    public static final int VIEW_TYPE_EMPTY_BANNER = 7;
    //今日实惠
    public static final int VIEW_TYPE_DAILY_SALE = 8;
    public static final int VIEW_TYPE_GROUP_BUY = 9;
    public static final int VIEW_TYPE_SCROLL_DAILY = 10;
    //人气新品
    public static final int VIEW_TYPE_SCROLL_POPULAR = 11;
    //图标框
    public static final int VIEW_TYPE_BLOCK_ICON = 12;
    public static final int VIEW_TYPE_MOMENT_V4 = 13;
    //人气榜单
    public static final int VIEW_TYPE_POPULAR_V4 = 14;
    //主题购
    public static final int VIEW_TYPE_THEME_BUY = 15;
    //专场
    public static final int VIEW_TYPE_SCROLL_EVENT = 16;
    public static final int VIEW_TYPE_SCROLL_CATEGORY = 17;
    //欢乐生活
    public static final int VIEW_TYPE_HAPPY_LIFE = 18;
    public static final int VIEW_TYPE_FAVORITE = 19;
    public static final int VIEW_TYPE_FAVORITE_HEADER = 20;
    public static final int VIEW_TYPE_HEAD_V4_5 = 21;
    //类型数量
    public static final int VIEW_TYPE_COUNT = 22;

    protected Context context = null;
    protected LayoutInflater inflater = null;
    /**
     * Cache keyed by view type and filled lazily by getWorkshop; getWorkshop only adds entries, so
     * it holds at most one workshop per type seen.
     */
    protected Map<Integer, AbstractViewWorkshop> workshopMap = null;

    public MartShowFactory(Context context) {
        this.context = context;
        // The inflater is made once here and handed to every workshop the factory creates.
        inflater = LayoutInflater.from(context);
        workshopMap = new HashMap<Integer, AbstractViewWorkshop>();
    }

    @SuppressWarnings("unchecked")
    public AbstractViewWorkshop getWorkshop(MartShowRow martShowRow) {
        int viewType = martShowRow.getViewType();
        AbstractViewWorkshop v = workshopMap.get(viewType);
        if (v == null) {
            // Example: a row of type 13 misses the cache the first time and gets a new
            // MealsWorkshop; the next type-13 row receives that same instance.
            if (viewType == VIEW_TYPE_ADS) {
                v = new AdsWorkshop(context, inflater);
            } else if (viewType == VIEW_TYPE_CATEGORY) {
                v = new CategoryWorkShopV4_5(context, inflater);
            } else if(viewType == VIEW_TYPE_SELF_SHOP) {
                v = new BrickWorkshop(context, inflater);
            } else if (viewType == VIEW_TYPE_POPULAR) {
                v = new BrandListWorkshop(context, inflater);
            } else if (viewType == VIEW_TYPE_MOMENT_SHOW) {
                v = new ScrollBrandWorkshop(context, inflater);
            } else if(viewType==VIEW_TYPE_COMMODITY){
                v = new GridWorkshop(context, inflater);
            } else if(viewType==VIEW_TYPE_HEAD){
                v = new BrandHeadWorkshop(context, inflater);
            } else if(viewType==VIEW_TYPE_EMPTY_BANNER){
                v = new EmptyBannerWorkshop(context, inflater);
            }else if(viewType==VIEW_TYPE_DAILY_SALE){
                v=new DailySaleWorkShop(context,inflater);
            }else if(viewType==VIEW_TYPE_GROUP_BUY){
                v=new GroupWorkshop(context,inflater);
            }else if(viewType==VIEW_TYPE_SCROLL_DAILY){
                v=new ScrollDailyWorkShop(context,inflater);
            }else if(viewType==VIEW_TYPE_SCROLL_POPULAR){
                v=new ScrollPopularWorkShop(context,inflater);
            }else if(viewType==VIEW_TYPE_BLOCK_ICON){
                v=new BlockIconWorkshop(context,inflater);
            }else if(viewType==VIEW_TYPE_MOMENT_V4){
                v = new MealsWorkshop(context, inflater);
            }else if(viewType==VIEW_TYPE_POPULAR_V4){
                v = new PopularWorkshopV4(context, inflater);
            }else if(viewType==VIEW_TYPE_THEME_BUY) {
                v = new ThemeBuyWorkshop(context, inflater);
            }else if(viewType==VIEW_TYPE_SCROLL_EVENT) {
                v = new ScrollEventWorkShop(context, inflater);
            }else if(viewType==VIEW_TYPE_SCROLL_CATEGORY) {
                v = new ScrollCategoryWorkShop(context, inflater);
            }else if(viewType==VIEW_TYPE_HAPPY_LIFE) {
                v = new HappyLifeWorkshop(context, inflater);
            }else if (viewType==VIEW_TYPE_FAVORITE){
                v = new FavoriteWorkShop(context, inflater);
            }else if (viewType==VIEW_TYPE_FAVORITE_HEADER){
                v = new FavoriteHeaderWorkShop(context, inflater);
            }else if (viewType == VIEW_TYPE_HEAD_V4_5) {
                v = new BrandHeadWorkshopV4_5(context, inflater);
            }
            // The key comes from a second read of the row's type, which matches viewType as long
            // as getViewType returns the same value on both calls.
            workshopMap.put(martShowRow.getViewType(), v);
        }
        return v;
    }
}
