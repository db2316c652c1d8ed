/*
 * Parses the data part of the home response, which the parent bean finds under the "entry" key. It
 * fills the landmark, shop lists, advertising operation, close message and notification fields.
 * fromJSONString reads each known key only when it is present. It hands nested arrays or objects,
 * as text, either to models looked up in jsonMaps or to fields it holds directly. At the end it
 * copies the operation's content rows into its own list, where the parent bean picks them up.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.sjlh.app.main.model.Landmark;
import com.raldavik.sjlh.app.main.model.ShopList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求中Data部分数据抽象
 */
public class ConnectionData extends ConnectionBean {


    private ShopList shops = new ShopList();

    private ShopList mallShopVO = new ShopList();

    private Operation adv = new Operation();

    private Landmark area;

    private String cityname;

    private HomeNotify notify = new HomeNotify();

    /**
     * Registers the shop list and advertising models under their own JSON keys so fromJSONString
     * can reach them through jsonMaps. mallShopVO and notify are filled directly instead.
     */
    public ConnectionData() {
        jsonMaps.put(shops.getJSONKey(), shops);
        jsonMaps.put(adv.getJSONKey(), adv);
    }

    public void fromJSONString(String response) {
        // Null or empty input returns at once, leaving earlier values and contentRows untouched.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        super.fromJSONString(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("landmarkVO")) {
                // The landmark object is turned back into text and bound to Landmark with
                // fastjson.
                area = JSON.parseObject(jsonObject.getJSONObject("landmarkVO").toString(), Landmark.class);
            }

            if (jsonObject.has("shopList")) {
                JSONArray jsonObjArray = jsonObject.getJSONArray("shopList");
                // Hands the array text to whatever model jsonMaps holds under "shopList". If no
                // model is there, the exception is caught below and the keys after this one are
                // not read.
                jsonMaps.get("shopList").fromJSONString(jsonObjArray.toString());
            }

            if (jsonObject.has("adVO")) {
                JSONObject jsonObjArray = jsonObject.getJSONObject("adVO");
                jsonMaps.get("adVO").fromJSONString(jsonObjArray.toString());
            }

            if (jsonObject.has("cityname")) {
                cityname = jsonObject.getString("cityname");
            }
            if (jsonObject.has("mallShopVO")) {
                // getString yields the value's JSON text even for an object, and mallShopVO then
                // parses that text itself.
                String mallVIP = jsonObject.getString("mallShopVO");
                mallShopVO.fromJSONString(mallVIP);
            }
            if (jsonObject.has("closeMsg")) {
                closeMsg = jsonObject.getString("closeMsg");
                // A JSON null reads back through getString as the text "null", so it is turned
                // back into a Java null.
                if ("null".equals(closeMsg)) {
                    closeMsg = null;
                }
            }
            // Each notify field is set only when present. A missing notify object resets isChange
            // to false.
            if (jsonObject.has("notify")){
                JSONObject jsonNotify = jsonObject.getJSONObject("notify");
                if (jsonNotify.has("isChange")) {
                    boolean isChange = jsonNotify.getBoolean("isChange");
                    notify.setIsChange(isChange);
                }

                if (jsonNotify.has("changeMsg")) {
                    String changeMsg = jsonNotify.getString("changeMsg");
                    notify.setChangeMsg(changeMsg);
                }
            } else {
                //默认不提示请求分布定位
                notify.setIsChange(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after any non-empty input, even when parsing stopped midway, so contentRows mirrors
        // whatever rows the operation holds at that moment.
        contentRows.clear();
        contentRows.addAll(adv.contentRows);
    }

    public Landmark getLandMark() {
        return area;
    }

    public ShopList getShops() {
        return shops;
    }

    public ShopList getMallShopVO() {
        return mallShopVO;
    }

    public void setMallShopVO(ShopList mallShopVO) {
        this.mallShopVO = mallShopVO;
    }

    @Override
    public String getJSONKey() {
        return "entry";
    }


    public Operation getOperation() {
        return adv;
    }

    public HomeNotify getNotify() {
        return notify;
    }

    /**
     * Passes the home position through to the operation model.
     */
    public void setContentStyle(int position) {
        if (adv != null) {
            adv.setContentStyle(position);
        }
    }

    /**
     * Derived from the parsed landmark, so it returns null when no landmarkVO has been read.
     */
    public String getCityname() {
        return area == null ? null : area.getCity();
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    private String closeMsg;

    public String getCloseMsg() {
        return closeMsg;
    }
}
