/*
 * Wraps a numeric response code read from the "responseCode" field and maps it to the layout that
 * shows the matching empty or error state. The success value comes from getCodeSuccess, so a
 * subclass that overrides it changes both error() and the success branch of getResourceId. The
 * failure cases are named by negative constants, and 0 means success. Callers may also set the
 * code directly after parsing, and later lookups follow the new value.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.BaseModel;

/**
 * 处理返回码
 */
public class ConnectionCode extends BaseModel {

    public static final int CODE_SUCCESS = 0;


    public static final int CODE_GOODS_EMPTY = -6;

    public static final int CODE_SERVICE_NO_OPEN = -3;

    /** 服务器返回错误码*/
    public static final int CODE_SERVICE_ERROR = -4;

    public static final int CODE_LOCATE_ERROR = -2;

    public static final int CODE_LOCATE_ENABLE = -5;

    public static final int CODE_NETWORK_ERROR = -1;

    public static final int CODE_CITY_NO_OPEN = -7;

    /** 无一小时达商品 */
    public static final int CODE_NO_ONE_HOUR_SERVICE = -8;
    public static final int CODE_ORDER_NO_ORDER = -10;
    public static final int CODE_HOME_NO_DATA = -9;
    public static final int CODE_NOT_LOGIN = -11;
    /** 个人专属城市，当前定位城市没有生效的专属门店 */
    public static final int CODE_SHOW_NO_SERVICE_SHOP = -12;

    private int code;
    //若有需要，配置页面资源ID
    private int resId = -1;
    private int promptId = -1;
    public int getPromptId() {
        return promptId;
    }

    public ConnectionCode() {
    }

    /**
     * Parses the raw field text as an integer. Text that is not a number leaves the previous code
     * unchanged, so "abc" on a new instance keeps 0.
     */
    public void fromJSONString(String response) {
        try {
            code = Integer.valueOf(response);
        } catch (Exception e) {
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getJSONKey() {
        return "responseCode";
    }

    /**
     * True for any code other than the success value, including codes set locally after parsing.
     */
    public boolean error() {
        return code != getCodeSuccess();
    }

    public static final int ERROR_RES_ID_DEFAULT = 0;

    /**
     * Recomputes resId from the current code on each call. Success gives ERROR_RES_ID_DEFAULT (0),
     * and each listed failure code picks its own state layout; for example, -7 gives
     * state_city_not_service.
     */
    public int getResourceId() {
        int codeSuccess = getCodeSuccess();
        if (code == codeSuccess) {
            resId = ERROR_RES_ID_DEFAULT;
        } else {
            switch (code) {
                case CODE_CITY_NO_OPEN:
                    resId = R.layout.state_city_not_service;
                    break;
                case CODE_NETWORK_ERROR:
                    resId = R.layout.state_network_error;
                    break;
                case CODE_GOODS_EMPTY:
                    resId = R.layout.state_goods_empty;
                    break;
                case CODE_SERVICE_NO_OPEN:
                    resId = R.layout.state_service_not_offer;
                    break;
                case CODE_LOCATE_ERROR:
                    resId = R.layout.state_locate_error;
                    break;
                case CODE_SERVICE_ERROR:
                    resId = R.layout.state_service_error;
                    break;
                case CODE_NO_ONE_HOUR_SERVICE:
                    resId = R.layout.state_no_one_hour_service;
                    break;
                case CODE_HOME_NO_DATA:
                    resId = R.layout.state_no_data;
                    break;
                case CODE_ORDER_NO_ORDER:
                    resId = R.layout.state_order_empty;
                    break;
                case CODE_NOT_LOGIN:
                    resId = R.layout.state_order_sign_in;
                    break;
                // Codes without a case of their own, such as CODE_LOCATE_ENABLE (-5) or
                // CODE_SHOW_NO_SERVICE_SHOP (-12), fall back to the service-error layout.
                default:
                    resId = R.layout.state_service_error;
                    break;
            }
        }
        return resId;
    }

    /**
     * Subclasses may override this to change which code counts as success. The base class returns
     * CODE_SUCCESS.
     */
    public int getCodeSuccess() {
        return CODE_SUCCESS;
    }

}
