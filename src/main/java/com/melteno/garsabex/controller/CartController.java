/*
 * Keeps a shopping cart as a JSON map from goods id to a serialized GoodsInfo (count and shop id),
 * stored through DataProcess under one key, and derives from it a total count, a comma list of
 * distinct shop ids and an "id-count" item list. Each derived value is cached in a field and saved
 * under its own key. setCartData and updateCartShow read the stored map asynchronously and rebuild
 * these values in the callback, then push the total to every CartObserver through updateCarts.
 * setCartData also writes the map back and then notifies GoodsStateListeners. When an async read
 * yields null, the preference copy from getExpiredCartData stands in. One process-wide instance
 * holds the application context, so all pages share the listener lists and derived fields.
 */
package com.melteno.garsabex.controller;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldavik.cornerstone.module.AsyncResultNotice;
import com.melteno.garsabex.model.GoodsInfo;
import com.melteno.garsabex.module.glue.DataProcess;
import com.melteno.garsabex.provider.PreferenceProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 购物车controller
 */
public class CartController {
    /**
     * Storage key of the JSON cart map itself; the three keys below hold values rebuilt from this
     * map on every setCartData or updateCartShow.
     */
    private static final String KEY_SHOP_CART = "shopcart";
    private static final String KEY_GOODS_SUM = "goodssum";
    private static final String KEY_SHOP_IDS = "shopids";
    private static final String KEY_ITEM_IDS = "itemids";

    private static CartController instance;
    private Context context;
    /**
     * Reassigned to each parsed entry inside the rebuild loops, so afterwards it holds whichever
     * entry was iterated last, not any chosen item.
     */
    private GoodsInfo goodsInfo;
    private List<GoodsStateListener> goodsListeners = new ArrayList<>();
    /**
     * Comma-joined distinct shop ids, e.g. "12,34"; the empty string when the cart has no counted
     * items.
     */
    private String shopIds;
    /**
     * Comma-joined "goodsId-count" pairs, e.g. "a-2,b-1"; the empty string when the cart has no
     * counted items.
     */
    private String itemIds;
    /**
     * Total of all counted item counts from the latest rebuild; 0 until one runs and after
     * clearCartData.
     */
    private int sum;
    /**
     * Cart map read from preferences, cached on the first non-empty read; clearCartData replaces
     * it with an empty map so later null reads see an empty cart.
     */
    private Map<String, Object> mExpiredCartData;

    /**
     * Creates the instance on first call, synchronized so concurrent first calls build only one;
     * the context passed on later calls is ignored.
     */
    public static synchronized CartController getInstance(Context context) {
        if (instance == null) {
            instance = new CartController(context);
        }
        return instance;
    }

    private CartController(Context context) {
        // Only the application context is kept, so the long-lived instance does not hold on to the
        // caller's Activity.
        this.context = context.getApplicationContext();
        goodsInfo = new GoodsInfo();
    }

    private List<CartObserver> mCarObserverList = new ArrayList<>();

    /**
     * Null listeners and listeners already in the list are ignored, so each is notified at most
     * once per change.
     */
    public void registerGoodsListener(GoodsStateListener listener) {
        if (listener != null && null != goodsListeners && !goodsListeners.contains(listener)) {
            goodsListeners.add(listener);
        }
    }

    public void unRegisterGoodsListener(GoodsStateListener listener) {
        if (listener != null && null != goodsListeners && goodsListeners.contains(listener)) {
            goodsListeners.remove(listener);
        }
    }
    /**
     * Receives goods id mapped to parsed GoodsInfo; the map is empty when the cart is empty or
     * could not be read.
     */
    public interface GoodsStateListener {
        void goodsStateChanged(Map<String, GoodsInfo> tempData);
    }

    /**
     * update gets the cart total; getParentType lets setCartVisibility pick observers by page
     * type.
     */
    public interface CartObserver {
        void update(int updateValue);

        String getParentType();
    }

    /**
     * 注册Observer
     **/
    public void registerCartObserver(CartObserver cartObserver) {
        if (null != cartObserver && null != mCarObserverList && !mCarObserverList.contains(cartObserver)) {
            mCarObserverList.add(cartObserver);
        }
    }

    /**
     * 注销Observer
     **/
    public void unregisterCartObserver(CartObserver cartObserver) {
        // Matches by reference and breaks right after removing, so the for-each iterator is never
        // advanced after the list changes.
        if (null != cartObserver && null != mCarObserverList) {
            for (CartObserver temp : mCarObserverList) {
                if (temp == cartObserver) {
                    mCarObserverList.remove(temp);
                    break;
                }
            }
        }
    }

    /**
     * 刷新Cart显示
     **/
    public void updateCarts(int updateValue) {
        // Receives the rebuilt total from both rebuild paths and 0 from clearCartData.
        for (CartObserver temp : mCarObserverList) {
            temp.update(updateValue);
        }
    }

    /**
     * 包括3件事：
     * 1,记录商品信息
     * 2,商品列表所属的商铺ids
     * 3,商品的ids和数目
     *
     * @param goodsId   :商品id
     * @param num       :购买的商品数量
     * @param shopId    :购买商品所属的商铺id
     * @param exclusive :不接收本次商品状态更新的监听者
     */
    public void setCartData(final String goodsId, final int num, final long shopId, final CartController.GoodsStateListener exclusive) {
        // Holds only the new count and shop id; this is the value stored for goodsId when num is
        // not 0.
        final GoodsInfo newGoodsInfo = new GoodsInfo();
        newGoodsInfo.setCount(num);
        newGoodsInfo.setShop_id(shopId);

        // 从本地拿已有商品信息
        DataProcess.getInstance().getAsync(context, KEY_SHOP_CART, new AsyncResultNotice() {
            @Override
            public void processFinish(Object obj) {

                StringBuilder sb_shopids = new StringBuilder();
                StringBuilder sb_itemids = new StringBuilder();
                List<Long> shopidsList = new ArrayList<>();
                Map<String, Object> tempData;

                String tp = (String) obj;
                // The new item has its own GoodsInfo, because the loop below overwrites the shared
                // goodsInfo with each stored entry as it parses them.
                Object object = JSONObject.toJSON(newGoodsInfo);

                // An empty string or the literal "false" both mean no stored cart, so the rebuild
                // starts from an empty map.
                if (TextUtils.isEmpty(tp) || tp.equals("false")) {
                    tempData = null;
                } else {
                    // Parsing a JSON object string yields a JSONObject, which is a Map, so the
                    // cast holds for a well-formed stored cart.
                    tempData = (Map<String, Object>) JSON.parse(tp);
                }

                if (tempData == null) {
                    tempData = new HashMap<>();
                }

                // 购物车中还没有该商品时先放入
                if (tempData != null && !tempData.containsKey(goodsId)) {
                    tempData.put(goodsId, object);
                }

                // Derived fields are reset here and filled again only by entries the loop below
                // actually counts.
                sum = 0;
                shopIds = "";
                itemIds = "";
                Iterator<Map.Entry<String, Object>> iter = tempData.entrySet().iterator();
                Map.Entry<String, Object> entry;
                String key;
                while (iter.hasNext()) {
                    entry = iter.next();
                    key = entry.getKey();
                    if (key.equals(goodsId)) {
                        // A count of 0 deletes the item and skips counting it. Example: stored
                        // {a:{count 2, shop 12}, b:{count 1, shop 34}} with setCartData("a", 0,
                        // ...) leaves only b, so sum is 1, itemIds "b-1", shopIds "34".
                        if (num == 0) {
                            iter.remove();
                            tempData.remove(key);
                            continue;
                        } else {
                            // Replacing the value of an existing key is not a structural change,
                            // so iteration continues normally.
                            tempData.put(goodsId, object);
                        }
                    }

                    // Only JSONObject values are counted; JSONObject.toJSON of a bean returns a
                    // JSONObject, so the item just added is counted too.
                    if (tempData.get(key) instanceof JSONObject) {
                        try {
                            JSONObject mObject = (JSONObject) tempData.get(key);
                            // Round-trips through a string to map the entry onto GoodsInfo; an
                            // entry that fails here is logged and left out of the totals but stays
                            // in the map saved below.
                            goodsInfo = JSON.parseObject(mObject.toJSONString(), GoodsInfo.class);
                            sum += goodsInfo.getCount();
                            // Key "a" with count 3 appends "a-3,"; the trailing comma is removed
                            // after the loop.
                            sb_itemids.append(key).append("-").append(goodsInfo.getCount()).append(",");

                            // Keeps shop ids distinct and in first-seen order.
                            if (!shopidsList.contains(goodsInfo.getShop_id())) {
                                shopidsList.add(goodsInfo.getShop_id());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A zero total is saved as the empty string, which hasGoodsData reads as an empty
                // cart.
                if (sum > 0) {
                    DataProcess.getInstance().save(context, KEY_GOODS_SUM, String.valueOf(sum));
                } else {
                    DataProcess.getInstance().save(context, KEY_GOODS_SUM, "");
                }
                // Observers get the new total before the shop and item lists are saved.
                updateCarts(sum);

                for (Long shopid : shopidsList) {
                    sb_shopids.append(shopid).append(",");
                }

                // Drops the trailing comma, e.g. "12,34," becomes "12,34"; with no shops the empty
                // string is saved.
                if (sb_shopids.length() > 0) {
                    sb_shopids.deleteCharAt(sb_shopids.length() - 1);
                    shopIds = sb_shopids.toString();
                }
                DataProcess.getInstance().save(context, KEY_SHOP_IDS, shopIds);

                if (sb_itemids.length() > 0) {
                    sb_itemids.deleteCharAt(sb_itemids.length() - 1);
                    itemIds = sb_itemids.toString();
                }
                DataProcess.getInstance().save(context, KEY_ITEM_IDS, itemIds);

                // The whole map, including any change or removal made above, is written back
                // asynchronously.
                String json = JSON.toJSONString(tempData, false);
                DataProcess.getInstance().saveAsync(context, KEY_SHOP_CART, json, null);

                // 通知页面更新商品状态,非入口点更新显示
                updateGoodsState(false, exclusive);
            }
        });
    }

    /**
     * 更新购物车数量
     **/
    public void updateCartShow() {
        // Rebuilds the derived values from the stored cart without changing the cart itself.
        DataProcess.getInstance().getAsync(context, KEY_SHOP_CART, new AsyncResultNotice() {
            @Override
            public void processFinish(Object obj) {
                sum = 0;
                shopIds = "";
                itemIds = "";

                Map<String, Object> tempData = null;
                // On a null read the preference copy is used; if that is absent too, observers get
                // 0 and the saved derived keys are left as they were.
                if (null == obj) {
                    // 返回null时取本地已存的购物车数据
                    tempData = getExpiredCartData(context);
                    if (null == tempData) {
                        updateCarts(sum);
                        return;
                    }
                } else if (obj instanceof String) {
                    String temp = (String) obj;
                    // A stored empty string or "false" gives an empty map, so the loop yields 0
                    // and empty lists, which are then saved.
                    if (TextUtils.isEmpty(temp) || temp.equals("false")) {
                        tempData = new HashMap<>();
                    } else {
                        tempData = (Map<String, Object>) JSON.parse(temp);
                    }
                } else {
                    // Any result that is neither null nor a String notifies 0 and saves nothing.
                    updateCarts(sum);
                    return;
                }

                StringBuilder sb_itemids = new StringBuilder();
                StringBuilder sb_shopids = new StringBuilder();
                List<Long> shopidsList = new ArrayList<>();
                Iterator<Map.Entry<String, Object>> iter = tempData.entrySet().iterator();
                Map.Entry<String, Object> entry;
                String key;
                while (iter.hasNext()) {
                    entry = iter.next();
                    key = entry.getKey();

                    // Same counting rules as in setCartData: only JSONObject values are counted,
                    // and a failed entry is logged and skipped.
                    if (tempData.get(key) instanceof JSONObject) {
                        try {
                            JSONObject mObject = (JSONObject) tempData.get(key);
                            goodsInfo = JSON.parseObject(mObject.toJSONString(), GoodsInfo.class);
                            sum += goodsInfo.getCount();
                            sb_itemids.append(key).append("-").append(goodsInfo.getCount()).append(",");

                            if (!shopidsList.contains(goodsInfo.getShop_id())) {
                                shopidsList.add(goodsInfo.getShop_id());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Saving, notifying and list trimming below follow the same order and rules as in
                // setCartData.
                if (sum > 0) {
                    DataProcess.getInstance().save(context, KEY_GOODS_SUM, String.valueOf(sum));
                } else {
                    DataProcess.getInstance().save(context, KEY_GOODS_SUM, "");
                }
                updateCarts(sum);

                for (Long shopid : shopidsList) {
                    sb_shopids.append(shopid).append(",");
                }

                if (sb_shopids.length() > 0) {
                    sb_shopids.deleteCharAt(sb_shopids.length() - 1);
                    shopIds = sb_shopids.toString();
                }
                DataProcess.getInstance().save(context, KEY_SHOP_IDS, shopIds);

                if (sb_itemids.length() > 0) {
                    sb_itemids.deleteCharAt(sb_itemids.length() - 1);
                    itemIds = sb_itemids.toString();
                }
                DataProcess.getInstance().save(context, KEY_ITEM_IDS, itemIds);

            }
        });
    }

    /**
     * 通知页面更新商品状态
     **/
    private void updateGoodsState(final boolean updateAll, final CartController.GoodsStateListener exclusive) {
        // With no listeners the cart is not read at all.
        if (goodsListeners.isEmpty()) {
            return;
        }

        if (!updateAll && null == goodsListeners && null == exclusive) {
            return;
        }

        // Reads the stored cart again rather than taking data from the caller.
        DataProcess.getInstance().getAsync(context, KEY_SHOP_CART, new AsyncResultNotice() {
            @Override
            public void processFinish(Object obj) {
                Map<String, Object> tempData;
                Map<String, GoodsInfo> datas = new HashMap<>();
                try {
                    tempData = null;
                    // An empty or "false" string gives no entries; a null result falls back to the
                    // preference copy; any other type leaves the map empty.
                    if (obj instanceof String) {
                        String temp = (String) obj;
                        if (TextUtils.isEmpty(temp) || temp.equals("false")) {
                            tempData = null;
                        } else {
                            tempData = (Map<String, Object>) JSON.parse(temp);
                        }
                    } else if (null == obj) {
                        tempData = getExpiredCartData(context);

                    }

                    if (null != tempData && !tempData.keySet().isEmpty()) {
                        Set<String> keys = tempData.keySet();
                        for (String key : keys) {
                            // Values that are not JSONObjects are left out of the map passed to
                            // listeners.
                            if (tempData.get(key) instanceof JSONObject) {
                                JSONObject mObject = (JSONObject) tempData.get(key);
                                GoodsInfo goodsInfo = JSON.parseObject(mObject.toJSONString(), GoodsInfo.class);
                                datas.put(key, goodsInfo);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The exclusive listener, compared by reference, is skipped; when exclusive is
                // null every listener is called.
                for (GoodsStateListener listener : goodsListeners) {
                    if (listener == exclusive) {
                        continue;
                    }
                    listener.goodsStateChanged(datas);
                }
            }
        });
    }

    /**
     * 从本地配置读取购物车数据并缓存
     **/
    public Map<String, Object> getExpiredCartData(Context context) {
        // A cached map is returned without rereading; a missing or empty preference value is not
        // cached, so the next call reads again.
        if (null != mExpiredCartData) {
            return mExpiredCartData;
        }

        String tp = null;
        try {
            // Reads through PreferenceProvider rather than DataProcess; an empty value or "false"
            // means no cart.
            tp = PreferenceProvider.instance(context).getJSParamsString(KEY_SHOP_CART);
            if (TextUtils.isEmpty(tp) || tp.equals("false")) {
                mExpiredCartData = null;
            } else {
                mExpiredCartData = (Map<String, Object>) JSON.parse(tp);
            }
            return mExpiredCartData;
        } catch (Exception e) {
            // A read or parse failure returns null, which callers treat like a missing cart.
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Deletes all four keys asynchronously, resets the derived fields and notifies observers with
     * 0; goods-state listeners are not notified.
     */
    public void clearCartData() {
        DataProcess.getInstance().deleteBykeyAsync(context, KEY_SHOP_CART, null);
        DataProcess.getInstance().deleteBykeyAsync(context, KEY_GOODS_SUM, null);
        DataProcess.getInstance().deleteBykeyAsync(context, KEY_ITEM_IDS, null);
        DataProcess.getInstance().deleteBykeyAsync(context, KEY_SHOP_IDS, null);

        sum = 0;
        shopIds = "";
        itemIds = "";
        mExpiredCartData = new HashMap<>();
        updateCarts(sum);
    }

    public boolean hasGoodsData() {
        // True when the in-memory total is positive or a non-empty total was saved; a zero total
        // is always saved as the empty string.
        return sum > 0 || !TextUtils.isEmpty(DataProcess.getInstance().get(context, KEY_GOODS_SUM));
    }

    /**
     * When the field is empty, falls back to the saved value, so the list is available before any
     * rebuild in this process.
     */
    public String getShopids() {
        if (TextUtils.isEmpty(shopIds)) {
            shopIds = DataProcess.getInstance().get(context, KEY_SHOP_IDS);
        }
        return shopIds;
    }

    /**
     * Same fallback as getShopids, but an empty result is normalized to the empty string.
     */
    public String getItemids() {
        if (TextUtils.isEmpty(itemIds)) {
            itemIds = DataProcess.getInstance().get(context, KEY_ITEM_IDS);
        }
        if (TextUtils.isEmpty(itemIds)) {
            return "";
        }
        return itemIds;
    }

    /**
     * Notifies every goods-state listener, with none excluded.
     */
    public void updateGoodsState() {
        updateGoodsState(true, null);
    }

    /**
     * 描述：设置购物车图标
     **/
    public void setCartVisibility(String parentType, int visibility) {
        // An empty parentType applies visibility to all cart observers, otherwise only to those
        // whose getParentType matches. Each observer is cast to ImageView, and setVisibility runs
        // directly on the calling thread, so call this from the UI thread.
        if (null != mCarObserverList) {
            if (TextUtils.isEmpty(parentType)) {
                for (CartObserver temp : mCarObserverList) {
                    ((ImageView) temp).setVisibility(visibility);
                }
            } else {
                for (CartObserver temp : mCarObserverList) {
                    if (TextUtils.equals(parentType, temp.getParentType())) {
                        ((ImageView) temp).setVisibility(visibility);
                    }
                }
            }
        }
    }

    /**
     * Returns the in-memory total, which is 0 until a rebuild has run in this process.
     */
    public int getSum() {
        return sum;
    }

}
