/*
 * Top-level parser for the home page response. fromJSONString splits the reply into top-level
 * fields and routes each field's text to the model registered under that key: code, entry data or
 * message. It then takes the data's content rows and runs checkContent, which rewrites the result
 * code to describe what the screen should show. Callers read success, error kind and content
 * through the query methods afterwards. checkContent reads homePosition, so setHomePosition must
 * come before fromJSONString for the position-specific empty code to apply.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.model.BaseModel;
import com.raldavik.sjlh.app.main.model.FocusShow;
import com.raldavik.sjlh.app.main.model.HomeCouponShow;
import com.raldavik.sjlh.app.main.model.Landmark;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.Scene;
import com.raldavik.sjlh.app.main.model.ShopList;
import com.raldavik.utils.SLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页数据处理类
 */
public class HomeBean extends ConnectionBean {

    /**
     * Position values select which home section this bean serves. With POSITION_ALL, matchIndex
     * accepts every index.
     */
    public static final int POSITION_ALL = -1;

    /**
     * 一小时达
     */
    public static final int POSITION_ONE_HOUR = 1;

    public static final int POSITION_GLOBAL_SALE = 2;

    /**
     * Binds the whole reply to string values, so each nested object or array arrives as JSON text,
     * ready for the sub-model's own fromJSONString.
     */
    public static final TypeReference typeReference = new TypeReference<LinkedHashMap<String, String>>() {};

    private ConnectionData data = new ConnectionData();

    private int homePosition = HomeBean.POSITION_ALL;

    private int homePageSize = -1; // 当前请求的首页数目

    private int homePageIndex = 0; // 当前请求的首页索引

    private String sId;
    private Scene scene;
    /** 特殊情况：是否显示"当前定位城市该门店未服务" */
    private boolean showNoServiceShop = false;
    /**
     * Only code, data and message are registered, so other top-level fields such as "sum" are
     * skipped by the parse loop.
     */
    public HomeBean() {
        jsonMaps.put(code.getJSONKey(), code);
        jsonMaps.put(data.getJSONKey(), data);
        jsonMaps.put(msg.getJSONKey(), msg);
    }

    /**
     * FROM JSON
     *
     */
    public void fromJSONString(String response) {
        try {
            LinkedHashMap<String, String> map = (LinkedHashMap<String, String>) JSON.parseObject(response, typeReference);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                BaseModel temp = jsonMaps.get(key);
                // Keys without a registered model are ignored.
                if (temp != null) {
                    temp.fromJSONString(entry.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when parsing failed. On a fresh bean an unreadable reply leaves the code at 0
        // and no landmark, so checkContent turns it into CODE_CITY_NO_OPEN (-7).
        contentRows.clear();
        contentRows.addAll(data.contentRows);
        checkContent();
    }


    /**
     * 根据实际情况消费掉一些状态错误码.
     */
    private void checkContent() {
        //首页
        if (code.getCode() != ConnectionCode.CODE_SUCCESS) {
            // Every non-success code except CODE_SERVICE_NO_OPEN, network error included, becomes
            // CODE_SERVICE_ERROR. The original value is lost, and the log already shows the replaced code.
            if (code.getCode() != ConnectionCode.CODE_SERVICE_NO_OPEN) {
                code.setCode(ConnectionCode.CODE_SERVICE_ERROR);
            }
            SLog.d("simply", new Object[]{"home bean check content msg:", msg.getMessage(), ",code:", code.getCode()});
            return;
        }

        // After a success code, the checks run in priority order and each early return keeps the
        // first problem found: missing city, then missing shops, then missing content.
        String city = getCityName();
        if (TextUtils.isEmpty(city)) {
            code.setCode(ConnectionCode.CODE_CITY_NO_OPEN);
            return;
        }

        ShopList shopList = getShops();
        // An empty shop list maps to a position-specific code. POSITION_ONE_HOUR gives
        // CODE_NO_ONE_HOUR_SERVICE (-8), and any other position gives CODE_HOME_NO_DATA (-9).
        if (shopList == null || shopList.getShops().isEmpty()) {
            if (homePosition == POSITION_ONE_HOUR) {
                code.setCode(ConnectionCode.CODE_NO_ONE_HOUR_SERVICE);
            } else {
                code.setCode(ConnectionCode.CODE_HOME_NO_DATA);
            }
            SLog.d("simply", new Object[]{"当前定位下无商铺覆盖, city",  getCityName()});
            return;
        }

        // An empty row list marks the page as having no data. Unlike the checks above, this one
        // does not return, and the loop below then has nothing to visit.
        if (contentRows != null && contentRows.isEmpty()) {
            SLog.d("home bean check content, 服务器未返回投放数据");
            code.setCode(ConnectionCode.CODE_HOME_NO_DATA);
        }

        if (contentRows != null && !contentRows.isEmpty()) {
            // Walks backwards so that removing a null row does not shift the indexes still to be
            // visited. Each non-null row gets checkEmptyCell.
            for (int i = contentRows.size() - 1; i >= 0; i--) {
                MartShowRow mShowRow = contentRows.get(i);
                if (mShowRow == null) {
                    contentRows.remove(i);
                } else {
                    mShowRow.checkEmptyCell();
                }
            }
        }
    }

    public int getHomePosition() {
        return homePosition;
    }

    /**
     * Also passes the position to the data so that its content style follows the same section.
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

    public ShopList getMallShops() {
        return data.getMallShopVO();
    }

    public boolean success() {
        return !code.error();
    }

    /**
     * True unless the code is a network or service error, so business codes such as
     * CODE_CITY_NO_OPEN still count as a received response.
     */
    public boolean responseSuccess() {
        int responseCode = code.getCode();
        return responseCode != ConnectionCode.CODE_NETWORK_ERROR &&
                responseCode != ConnectionCode.CODE_SERVICE_ERROR;
    }

    public boolean showNoServiceShop() {
        return showNoServiceShop;
    }
    public boolean setNoServiceShop(boolean noService) {
        return showNoServiceShop = noService;
    }

    /**
     * False only for CODE_SERVICE_NO_OPEN (-3).
     */
    public boolean serviceOffered() {
        return code.getCode() != ConnectionCode.CODE_SERVICE_NO_OPEN;
    }

    public boolean serviceError() {
        return code.getCode() == ConnectionCode.CODE_SERVICE_ERROR;
    }

    public HomeNotify getHomeNotify() {
        return data.getNotify();
    }

    public FocusShow getFocusShow() {
        return data.getOperation().getFocusShow();
    }

    public HomeCouponShow getHomeCouponShow() {
        return data.getOperation().getHomeCouponShow();
    }

    public String getCityName() {
        return data.getCityname();
    }

    public String getCloseMsg() {
        return data.getCloseMsg();
    }

    /**
     * True when index equals the current position or when the bean covers all positions. With
     * POSITION_ALL (-1) any index matches, while with POSITION_ONE_HOUR only 1 does.
     */
    public boolean matchIndex(int index) {
        return getHomePosition() == index || isIndexAll();
    }

    public int getHomePageSize() {
        return homePageSize;
    }

    public void setHomePageIndex(int pageIndex) {
        this.homePageIndex = pageIndex;
    }

    public int getHomePageIndex() {
        return homePageIndex;
    }

    /**
     * Indexes 0, the initial value, and 1 both return false; 2 and above count as loading more.
     */
    public boolean isHomeLoadMore() {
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
