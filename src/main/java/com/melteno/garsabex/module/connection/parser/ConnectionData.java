/*
 * Parses the "data" object of the home response. The area goes through fastjson into a Landmark,
 * the shop list and the operation block go to the parts registered in jsonMaps, and the city name,
 * close message and change notice are read directly. After parsing, the operation's content rows
 * are copied into this object's contentRows so that HomeBean can collect them.
 */
package com.melteno.garsabex.module.connection.parser;

import com.alibaba.fastjson.JSON;
import com.melteno.garsabex.model.Landmark;
import com.melteno.garsabex.model.ShopList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionData extends ConnectionBean {

    private Landmark area;
    private ShopList shops = new ShopList();
    private Operation adv = new Operation();
    private String cityname;
    private String closeMsg;
    private HomeNotify notify = new HomeNotify();

    /**
     * fromJSONString fetches these two parts by the literal keys "shops" and "adv", so the lookups
     * find them only if their getJSONKey values are those strings.
     */
    public ConnectionData() {
        super();
        jsonMaps.put(shops.getJSONKey(), shops);
        jsonMaps.put(adv.getJSONKey(), adv);
    }

    @Override
    public String getJSONKey() {
        return "data";
    }

    @Override
    public void fromJSONString(String jsonString) {
        super.fromJSONString(jsonString);
        try {
            JSONObject dataOb = new JSONObject(jsonString);
            if (dataOb.has("area")) {
                JSONObject areaOb = dataOb.getJSONObject("area");
                // area stays null when the response has no "area" field.
                area = JSON.parseObject(areaOb.toString(), Landmark.class);
            }
            if (dataOb.has("shops")) {
                JSONArray shopsOb = dataOb.getJSONArray("shops");
                jsonMaps.get("shops").fromJSONString(shopsOb.toString());
            }
            if (dataOb.has("adv")) {
                JSONObject advOb = dataOb.getJSONObject("adv");

                jsonMaps.get("adv").fromJSONString(advOb.toString());
            }

            if(dataOb.has("cityname")){
                cityname = dataOb.getString("cityname");
            }

            if(dataOb.has("closeMsg")){
                closeMsg = dataOb.getString("closeMsg");

                // A JSON null comes back from getString as the text "null". It is turned into a
                // real null so that callers can test closeMsg against null.
                if("null".equals(closeMsg)){
                    closeMsg = null;
                }
            }

            if (dataOb.has("notify")) {
                JSONObject notifyOb = dataOb.getJSONObject("notify");
                if (notifyOb.has("isChange")) {
                    boolean isChange = notifyOb.getBoolean("isChange");
                    notify.setIsChange(isChange);
                }
                if (notifyOb.has("changeMsg")) {
                    String changeMsg = notifyOb.getString("changeMsg");
                    notify.setChangeMsg(changeMsg);
                }
            } else {
                // When "notify" is absent, only isChange is reset; changeMsg keeps whatever value
                // it had before.
                notify.setIsChange(false);
            }

        } catch (JSONException e) {
            // Failures are only printed. Fields set before the failing step keep their new values,
            // and the row copy below still runs.
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        // adv 内容转换成contentRows
        contentRows.clear();
        // The list is cleared first, so parsing again replaces the rows instead of appending to
        // them.
        contentRows.addAll(adv.contentRows);
    }

    public Landmark getLandMark() {
        return area;
    }

    public ShopList getShops() {
        return shops;
    }

    public Operation getOperation() {
        return adv;
    }

    public HomeNotify getNotify() {
        return notify;
    }

    /**
     * Forwards the home position to the operation block, which uses it to choose which content
     * style to read.
     */
    public void setContentStyle(int index) {
        if (adv != null) {
            adv.setContentStyle(index);
        }
    }

    public String getCityname() {
        return cityname;
    }

    public String getCloseMsg(){
        return closeMsg;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }
}
