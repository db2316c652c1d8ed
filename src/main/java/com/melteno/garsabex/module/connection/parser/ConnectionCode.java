/*
 * Holds one integer status read from the "code" field, plus negative codes that client code sets
 * for local failures, and maps any code to the layout of an empty or error state view. Both
 * error() and getResourceId() compare against getCodeSuccess(), so a subclass that overrides it
 * changes what counts as success for both.
 */
package com.melteno.garsabex.module.connection.parser;

import com.melteno.garsabex.R;
import com.melteno.garsabex.model.BaseModel;

public class ConnectionCode extends BaseModel {

    /**
     * 10000 is the server's success value. The negative codes below are set by client code, for
     * example by HomeBean's content checks, and each one picks a state layout in getResourceId.
     */
    public static final int CODE_SUCCESS = 10000;
    public static final int CODE_NETWORK_ERROR = -1;
    public static final int CODE_LOCATE_ERROR = -2;
    public static final int CODE_SERVICE_NO_OFFER = -3;
    public static final int CODE_SERVICE_ERROR = -4;
    public static final int CODE_LOCATE_ENABLE = -5;

    public static final int CODE_GOODS_EMPTY = -6;
    public static final int CODE_CITY_NO_OFFER = -7;
    public static final int CODE_NO_ONE_HOUR_SERVICE = -8;
    public static final int CODE_HOME_NO_DATA = -9;
    public static final int CODE_ORDER_NO_ORDER = -10;
    public static final int CODE_NOT_LOGIN = -11;

    /**
     * getResourceId returns this on success to mean that no state layout applies.
     */
    public static final int ERROR_RES_ID_DEFAULT = 0;

    private int code;
    /**
     * Caches the last getResourceId result and stays -1 until that method is first called.
     * promptId stays -1 because nothing here sets it.
     */
    private int resId = -1;
    private int promptId = -1;

    public ConnectionCode() {
        super();
    }

    @Override
    public String getJSONKey() {
        return "code";
    }

    @Override
    public void fromJSONString(String jsonString) {
        try {
            // Text that is not an integer is dropped by the empty catch, so code keeps its earlier
            // value, which is 0 for a new instance.
            code = Integer.valueOf(jsonString);
        } catch (Exception e) {

        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean error() {
        return code != getCodeSuccess();
    }

    public int getCodeSuccess() {
        return CODE_SUCCESS;
    }

    public int getPromptId() {
        return promptId;
    }

    /**
     * On success this returns 0. Each known negative code picks its own layout, and any other
     * value, such as a server code of 500, falls to the service error layout. The result is also
     * stored in resId.
     */
    public int getResourceId() {

        if (code == getCodeSuccess()) {
            resId = ERROR_RES_ID_DEFAULT;
            return resId;
        }

        switch (code) {
            case CODE_ORDER_NO_ORDER:
                resId = R.layout.state_order_empty;
                break;
            case CODE_NOT_LOGIN:
                resId = R.layout.state_order_sign_in;
                break;
            case CODE_NETWORK_ERROR:
                resId = R.layout.state_network_error;
                break;
            case CODE_HOME_NO_DATA:
                resId = R.layout.state_no_data;
                break;
            case CODE_LOCATE_ERROR:
                resId = R.layout.state_locate_error;
                break;
            case CODE_SERVICE_NO_OFFER:
                resId = R.layout.state_service_not_offer;
                break;
            case CODE_SERVICE_ERROR:
                resId = R.layout.state_service_error;
                break;
            case CODE_GOODS_EMPTY:
                resId = R.layout.state_goods_empty;
                break;
            case CODE_CITY_NO_OFFER:
                resId = R.layout.state_city_not_service;
                break;
            case CODE_NO_ONE_HOUR_SERVICE:
                resId = R.layout.state_no_one_hour_service;
                break;
            default:
                resId = R.layout.state_service_error;
                break;

        }

        return resId;
    }
}
