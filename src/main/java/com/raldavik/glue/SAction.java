/*
 * Holds the string keys that name app-wide actions; LoginModule, for one, passes
 * ACTION_LOGIN_CHANGED to SActionManager.triggerAction. Only the string values matter at runtime,
 * so a constant's name can change freely, but its value must match what every trigger and listener
 * uses. getScanMessageAction adds keys built for one object at a time.
 */
package com.raldavik.glue;

/**
 * Actions
 */
public class SAction {

    /* 页面相关 start */
    // 设置首页
    public static final String ACTION_SET_HOME_PAGE = "set_home_page";

    // 设置配送 设置第一个Page
    public static final String ACTION_SET_DELIVERY_PAGE = "set_delivery_home";
    /* 页面相关 end */

    /**
     * 更新购物车 merge
     */
    public static final String ACTION_SYNC_CART = "action_sync_cart";

    /**
     * 进入前台
     */
    public static final String ACTION_APP_ENTER_FOREGROUND = "app_enter_foreground";

    /**
     * 刷新历史订单列表
     */
    public static final String ACTION_INIT_ORDER_LIST = "init_order_list";

    /**
     * 刷新收货地址
     */
    public static final String ACTION_UPDATE_LANDMARK = "action_update_landmark";

    /**
     * 打开收货地址
     */
    public static final String ACTION_OPEN_ADDRESS = "action_open_address";

    /**
     * 更新KID
     */
    public static final String ACTION_UPDATE_KID = "update_kid";

    /**
     * Keep this value unique: two constants with equal strings would reach the same listeners.
     */
    public static final String ACTION_REFRESH_LOCATION = "refresh_location";

    // 订单继续配送
    public static final String ACTION_ORDER_RESUME = "order_resume";

    // 更新当前位置
    public static final String ACTION_UPDATE_LOCATION = "action_update_bd_location";

    public static final String ACTION_REFRESH_SETTING_POINT = "action_refresh_setting_point";

    /**
     * 清空API服务缓存
     */
    public static final String ACTION_CLEAR_DIRECTOR = "clear_cache";

    // 个人中心更新签到
    public static final String ACTION_PERSONAL_CHECK_IN = "action_check_in";

    // 更新扫一扫购物车
    public static final String ACTION_UPDATE_SCAN_BUY_CART = "action_update_scan_buy_shopping_cart";

    // 微信登录
    public static final String ACTION_WX_LOGIN = "com.raldavik.sjlh.wx.LOGIN";

    // 登录状态变化
    public static final String ACTION_LOGIN_CHANGED = "login_status_changed";

    /**
     * The value differs from ACTION_LOGIN_CHANGED, so listeners of one do not receive the other.
     */
    public static final String ACTION_LOGIN_CALLBACK = "login_callback";

    /**
     * 重连
     */
    public static final String ACTION_RECONNECTION = "action_RECLOCATION";

    /**
     * 刷新个人信息
     */
    public static final String ACTION_REFRESH_USER_INFO = "refresh_user_info";

    /**
     * 展示绑定卡列表
     */
    public static final String ACTION_SHOW_BIND_CARD = "show_bind_card";

    /**
     * Unlike most keys here, this value is camel case; compare it exactly as written.
     */
    public static final String NETWORKCHANGE = "NetWorkChange";

    // 退出地址页面事件
    public static final String FINISH_ADDRESS = "finish_address";

    // 退出地图页面事件
    public static final String FINISH_MAP = "finish_map";

    /**
     * The value equals the constant's lower-cased name, like the other keys that have no comment.
     */
    public static final String WEIXIN_BIND = "weixin_bind";

    public static final String WEIXIN_SHARE = "weixin_share";

    public static final String ACTION_LOGIN_CANCEL = "login_cancel";

    public static final String ACTION_SPEECH_RECOGNITION_FINISH = "speech_recognition_finish";

    /**
     * Builds a key per scanner, e.g. "scan_action_" plus the hash code; two scanners with equal
     * hash codes share a key, and a null scanner throws NullPointerException.
     */
    public static String getScanMessageAction(Object scanner) {
        return "scan_action_" + scanner.hashCode();
    }
}
