/*
 * Top-level parser for the home page response. fromJSONString reads the outer object as key to raw
 * string and hands each value to the code, data, msg or sum part registered in the constructor. It
 * then takes the page size and scene from the operation block, copies the data's content rows and
 * runs checkContent, which can rewrite the code to a local status. fromShopDoJsonString does the
 * same for a response that carries shops in "data" and the other fields in "extra". Call
 * setHomePosition before parsing, because the position picks the content style key and the code
 * set when there are no shops.
 */
package com.melteno.garsabex.module.connection.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.cornerstone.utils.L;
import com.raldavik.cornerstone.utils.SLog;
import com.melteno.garsabex.model.BaseModel;
import com.melteno.garsabex.model.FocusShow;
import com.melteno.garsabex.model.Landmark;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.model.Scene;
import com.melteno.garsabex.model.ShopList;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeBean extends ConnectionBean {

    /**
     * POSITION_ALL means this packet carries data for every position; see matchIndex.
     */
    public static final int POSITION_ALL = -1;
    public static final int POSITION_ONE_HOUR = 1;
    public static final int POSITION_GLOBAL_SALE = 2;

    private ConnectionData data = new ConnectionData();
    /**
     * Reading values as String keeps nested objects as raw JSON text that each part parses for
     * itself. HomeMore shares this reference.
     */
    public static final TypeReference typeReference = new TypeReference<LinkedHashMap<String, String>>() {
    };

    private int homePosition = POSITION_ALL;
    /**
     * Stays -1 until a parse reads the page size from the operation block.
     */
    private int homePageSize = -1;
    private int homePageIndex = 0;

    private String sId;
    private Scene scene;

    public HomeBean() {
        super();
        jsonMaps.put(code.getJSONKey(), code);
        jsonMaps.put(data.getJSONKey(), data);
        jsonMaps.put(msg.getJSONKey(), msg);
        jsonMaps.put(sum.getJSONKey(), sum);
    }

    public void fromJSONString(String jsonString) {

        try {
            Map<String, String> maps = (Map) JSON.parseObject(jsonString, typeReference);
            Iterator it = maps.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                String key = entry.getKey();
                // Top-level keys with no registered part are skipped.
                BaseModel baseModel = jsonMaps.get(key);
                if (baseModel == null) {
                    continue;
                }
                String value = entry.getValue();
                baseModel.fromJSONString(value);
            }

            // 获取首页分页大小
            homePageSize = data.getOperation().getZXPaging().getPageSize();
            //获取首页的场景值
            scene = data.getOperation().getScene();
        } catch (Exception e) {
            // Failures are only printed. The row copy and checkContent still run on whatever was
            // parsed.
            e.printStackTrace();
        }

        // data 内数据转换成contentRows
        contentRows.clear();
        contentRows.addAll(data.contentRows);

        checkContent();
    }

    /**
     * Rewrites code and stops at the first rule that fails. For example, a server code of 20001
     * becomes CODE_SERVICE_ERROR (-4). A code of 10000 with an empty city name becomes
     * CODE_CITY_NO_OFFER (-7). A city with no shops at position 1 becomes CODE_NO_ONE_HOUR_SERVICE
     * (-8), and at any other position becomes CODE_HOME_NO_DATA.
     */
    private void checkContent() {

        // 1. 业务检测 : code 状态码 ： 除成功外 ，都无任何数据
        // 2. 业务检测 : 成功状态码 时, 商铺无效 ： 其他数据无意义 ; 商铺有效，才进检测内容项
        // 3. 内容检测 ： 内容项无效，直接移除

        if (code.getCode() != ConnectionCode.CODE_SUCCESS) {
            // This compares directly against CODE_SUCCESS, not against getCodeSuccess().
            code.setCode(ConnectionCode.CODE_SERVICE_ERROR);
            SLog.d("simply", "home bean check content msg:", msg.getMessage(), ",code:", code.getCode());
            return;
        }

        if (TextUtils.isEmpty(getCityName())) {
            code.setCode(ConnectionCode.CODE_CITY_NO_OFFER);
            return;
        }

        ShopList shops = getShops();
        if (shops == null || shops.getShops().isEmpty()) {
            if (homePosition == POSITION_ONE_HOUR) {
                code.setCode(ConnectionCode.CODE_NO_ONE_HOUR_SERVICE);
            } else {
                code.setCode(ConnectionCode.CODE_HOME_NO_DATA);
            }
            SLog.d("simply", "当前定位下无商铺覆盖, city", getCityName());
            return;
        }

        if (contentRows != null && contentRows.isEmpty()) {
            L.d("home bean check content, 服务器未返回投放数据");
            // Shops exist but there are no rows, so this marks no data without returning; the loop
            // below is then skipped because the list is empty.
            code.setCode(ConnectionCode.CODE_HOME_NO_DATA);
        }

        if (contentRows != null && !contentRows.isEmpty()) {
            // Walks backwards so that removing a null row does not shift the indices still to be
            // visited. Each remaining row then runs its own cell check.
            for (int index = contentRows.size() - 1; index >= 0; index--) {
                MartShowRow row = contentRows.get(index);
                if (row == null) {
                    contentRows.remove(index);
                    continue;
                }

                row.checkEmptyCell();
            }
        }


    }

    /**
     * getInt and getString throw JSONException if any of the four fields is missing. The exception
     * is only printed, the parts from that step onward stay unparsed, and the row copy and
     * checkContent still run. For example, a code of 10000 is passed to the code part as the text
     * "10000".
     */
    public void fromShopDoJsonString(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            String data = jsonObject.getString("data");
            String extra = jsonObject.getString("extra");

            this.msg.fromJSONString(msg);
            this.code.fromJSONString(String.valueOf(code));
            this.data.getShops().fromJSONString(data);

            // "extra" is parsed by the data part after the shops, so a "shops" field inside extra
            // would replace the list parsed from "data".
            this.data.fromJSONString(extra);
            // page size 从operation - adv 中获取
            homePageSize = this.data.getOperation().getZXPaging().getPageSize();
            //获取首页的场景值
            scene = this.data.getOperation().getScene();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        contentRows.clear();
        contentRows.addAll(data.contentRows);
        checkContent();
    }

    public int getHomePosition() {
        return homePosition;
    }

    /**
     * Also forwards the position to the data part so that the operation block reads the content
     * style for that position.
     */
    public void setHomePosition(int homePosition) {
        this.homePosition = homePosition;

        if (data != null) {
            data.setContentStyle(homePosition);
        }
    }

    public boolean isServerError() {
        return code.getCode() == ConnectionCode.CODE_SERVICE_ERROR;
    }

    /**
     * 包含首页及一小时快剪
     *
     * @return true 首页及一小时都算
     */
    public boolean isIndexAll() {
        return homePosition == POSITION_ALL;
    }

    public ConnectionCode getCodeBean() {
        return code;
    }

    public ConnectionData getData() {
        return data;
    }

    public List<MartShowRow> getContent() {
        return contentRows;
    }

    public Landmark getLandmarkInfo() {
        return data.getLandMark();
    }

    public ShopList getShops() {
        return data.getShops();
    }

    /**
     * error() compares against 10000, so any code that checkContent rewrites makes this return
     * false.
     */
    public boolean success() {
        return !code.error();
    }

    public boolean responseSuccess() {
        int connectCode = code.getCode();
        // Returns false only for network or service errors. Other local codes, such as
        // CODE_CITY_NO_OFFER, still count as a response.
        return !(connectCode == ConnectionCode.CODE_NETWORK_ERROR || connectCode == ConnectionCode.CODE_SERVICE_ERROR);
    }

    public boolean serviceOffered() {
        int connectCode = code.getCode();
        return !(connectCode == ConnectionCode.CODE_SERVICE_NO_OFFER);
    }

    public boolean serviceError() {
        int connectCode = code.getCode();
        return connectCode == ConnectionCode.CODE_SERVICE_ERROR;
    }

    public HomeNotify getHomeNotify() {
        return data.getNotify();
    }

    public FocusShow getFocusShow() {
        return data.getOperation().getFocusShow();
    }

    public String getCityName() {
        return data.getCityname();
    }

    public String getCloseMsg(){
        return data.getCloseMsg();
    }

    /**
     * 当前包是否包含requestHomePosition的数据
     */
    public boolean matchIndex(int requestHomePosition) {
        // For example, a packet at position -1 matches any request, while a packet at position 1
        // matches only a request for 1.
        return getHomePosition() == requestHomePosition || isIndexAll();
    }

    public int getHomePageSize() {
        return homePageSize;
    }

    public void setHomePageIndex(int homePageIndex) {
        this.homePageIndex = homePageIndex;
    }

    public int getHomePageIndex() {
        return homePageIndex;
    }

    public boolean isHomeLoadMore() {
        // Returns true from page index 2 upward; both 0 and 1 count as the first load.
        return homePageIndex > 1;
    }

    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public Scene getScene() {
        return scene;
    }
}
