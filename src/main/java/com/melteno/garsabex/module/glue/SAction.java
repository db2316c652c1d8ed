/*
 * String constants naming internal actions; SActionManager matches watchers against these values
 * by exact equality, so the value, not the constant name, decides which watchers fire.
 */
package com.melteno.garsabex.module.glue;

/**
 * SAction 定义内部Action
 */
public class SAction {

    /**
     * netWork will be change
     */
    public static final String NETWORKCHANGE = "NetWorkChange";

    /**
     * order page will be init
     */
    public static final String ACTION_INIT_ORDER_LIST = "init_order_list";

    /**
     * The value clear_cache differs from the constant name, so raw-string lookups must use the
     * value.
     */
    public static final String ACTION_CLEAR_DIRECTOR = "clear_cache";
    public static final String ACTION_LOGIN_CALLBACK = "login_callback";
    public static final String ACTION_SET_HOME_PAGE = "set_home_page";
    public static final String ACTION_OPEN_ADDRESS = "action_open_address";
    /**
     * The value login_status_changed is distinct from login_callback above, and watchers of one
     * are not notified for the other.
     */
    public static final String ACTION_LOGIN_CHANGED = "login_status_changed";
    /**
     * refresh location
     */
    public static final String ACTION_REFRESH_LOCATION = "refresh_location";
    /**
     * order resume and refresh order page
     */
    public static final String ACTION_ORDER_RESUME = "order_resume";

    /**
     * 刷新出货点
     */
    public static final String ACTION_REFRESH_SETTING_POINT = "action_refresh_setting_point";
    public static final String ACTION_SYNC_CART = "action_sync_cart";

    public static final String FINISH_MAP = "finish_map";
    public static final String FINISH_ADDRESS = "finish_address";
    public static final String WEIXIN_SHARE = "weixin_share";
    public static final String WEIXIN_BIND = "weixin_bind";

    /**
     * 刷新个人信息
     */
    public static final String ACTION_REFRESH_USER_INFO = "refresh_user_info";
}
