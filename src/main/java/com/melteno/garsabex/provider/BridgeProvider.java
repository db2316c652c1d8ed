/*
 * Gives native code typed getters and setters for values shared with the JavaScript side, each
 * mapped to a fixed string key in the DataProcess store. One process-wide instance holds the
 * application context and the DataProcess instance. Each setter passes them to saveAsync with its
 * key and a null last argument, and each getter passes them to get. Callers obtain the instance
 * through instance(Context), and only the first context supplied is kept.
 */
package com.melteno.garsabex.provider;

import android.content.Context;

import com.melteno.garsabex.module.glue.DataProcess;

/**
 * 跟js 有交互的参数到这里来处理
 * <p>js 的参数存在 {@link DataProcess}</p>
 */
public class BridgeProvider {

    /**
     * Changing any key string makes values already stored under the old string unreachable through
     * these methods.
     */
    private static final String KEY_LANDMARK_ID = "landmarkId";
    private static final String KEY_COOKIES = "cookies";
    private DataProcess mDataProcess;

    public static final String KEY_AREA_DATA = "CROSS_PAGE_DATA_AREA";
    public static final String KEY_ONE_HOUR_SHOP_ID = "one_hour_shopIds";
    public static final String KEY_SHOP_ID = "shopIds";
    public static final String KEY_GLOBAL_SHOP_ID = "global_shopIds";
    public static final String KEY_CART_DATA = "shopcart";
    public static final String KEY_LOCAL_AREA_DATA = "local_area_data";
    public static final String KEY_HOME_FOCUS = "home_focus";
    private static final String KEY_ADDRESS_NAME = "addressName";

    private Context mContext;

    /**
     * Holder for the lazily created singleton; the instance is built on the first
     * instance(Context) call, not when the class loads.
     */
    private static class Instance {
        private Instance() {

        }

        private static BridgeProvider mProvider;

        /**
         * Only the context of the very first call is used; later calls return the same object
         * whatever context they pass.
         */
        static BridgeProvider getInstance(Context context) {
            if (mProvider == null) {
                mProvider = new BridgeProvider(context);
            }
            return mProvider;
        }
    }

    public static BridgeProvider instance(Context context) {
        return Instance.getInstance(context);
    }

    private BridgeProvider(Context context) {
        // Keeping the application context rather than the caller's means this long-lived singleton
        // does not hold on to an Activity.
        mContext = context.getApplicationContext();
        mDataProcess = DataProcess.getInstance();
    }

    /**
     * This class only reads addressName and never writes it.
     */
    public String getJSAddress() {
        return mDataProcess.get(mContext, KEY_ADDRESS_NAME);
    }

    public String getJSAreaData() {
        return mDataProcess.get(mContext, KEY_AREA_DATA);
    }

    public void setJSAreaData(String areaData) {
        mDataProcess.saveAsync(mContext, KEY_AREA_DATA, areaData, null);
    }

    public void setJSLandmarkId(String landmarkId) {
        mDataProcess.saveAsync(mContext, KEY_LANDMARK_ID, landmarkId, null);
    }

    public String getJSLandmarkId() {
        return mDataProcess.get(mContext, KEY_LANDMARK_ID);
    }

    public void setLocalAreaData(String areaData) {
        mDataProcess.saveAsync(mContext, KEY_LOCAL_AREA_DATA, areaData, null);
    }

    public String getLocalAreaData() {
        return mDataProcess.get(mContext, KEY_LOCAL_AREA_DATA);
    }

    public void setOneHourShopIds(String shopIds) {
        mDataProcess.saveAsync(mContext, KEY_ONE_HOUR_SHOP_ID, shopIds, null);
    }

    public String getOneHourShopIds() {
        return mDataProcess.get(mContext, KEY_ONE_HOUR_SHOP_ID);
    }

    public void setShopIds(String shopIds) {
        mDataProcess.saveAsync(mContext, KEY_SHOP_ID, shopIds, null);
    }

    public String getShopIds() {
        return mDataProcess.get(mContext, KEY_SHOP_ID);
    }

    public void setGlobalShopIds(String shopIds) {
        mDataProcess.saveAsync(mContext, KEY_GLOBAL_SHOP_ID, shopIds, null);
    }

    public String getGlobalShopIds() {
        return mDataProcess.get(mContext, KEY_GLOBAL_SHOP_ID);
    }

    public void setCookies(String cookies) {
        mDataProcess.saveAsync(mContext, KEY_COOKIES, cookies, null);
    }

    public String getCookies() {
        return mDataProcess.get(mContext, KEY_COOKIES);
    }
}
