/*
 * Collects string constants that identify pages, actions and named URLs. Every member is a public
 * static final String with a literal value, so the compiler copies the value into each class that
 * reads it, and a change here takes effect elsewhere only after those classes are recompiled.
 */
package com.raldavik.sjlh.common.base;

public class PageTag {

    /**
     * The _4.0 suffix is part of the value, so this tag and the other suffixed ones equal only
     * strings carrying it exactly, never the plain forms.
     */
    public static final String FANS_TAG = "fans_4.0";

    public static final String BUSINESSCOOPERATION="businessCooperation_4.0";
    
    public static final String SHOP_DETAIL_TAG = "shop_detail";

    public static final String CART_TAG = "trade";

    public static final String ACTION = "action";

    public static final String ACTION_NEW = "action_new";

    public static final String MY_ARTICLE = "article";
    public static final String MY_ACCOUNT = "account";

    /**
     * 关于我们
     **/
    public static final String ABOUT_US_TAG = "about_us";

    public static final String PRIVILEGE_TAG = "privilege";

    /**
     * 分类(二级)
     **/
    public static final String TWO_CATEGORY_TAG = "newCategory";

    public static final String GUIDE_TAG = "guide";
    /** "signIn", "签到" */
    public static final String CHECK_IN = "signIn";

    /**
     * The value carries an end_ prefix that the constant name lacks; any code matching text sees
     * only the value.
     */
    public static final String HOME_PAGE = "end_homePage";
    /**
     * 经验; "experience","经验"
     **/
    public static final String EXPERIENCE_TAG = "experience";

    public static final String ADDRESS_TAG = "address";

    public static final String LOGIN_TAG = "login";

    public static final String QA_TAG = "qa";

    public static final String JOIN_TAG = "qa";

    public static final String MESSAGE_TAG = "message";

    public static final String RECRUIT_TAG = "recruit";

    public static final String HOT_LINE = "hotLine";

    public static final String MY_INTEGRAL = "myPoints";

    // "coin", "金币"
    public static final String MY_COIN = "coin";

    public static final String GOODS_MORE = "goodsMore";

    public static final String NO_SHOP_ERROR = "index";

    public static final String GROUP_DETAIL_TAG = "group_detail";

    /**
     * Holds "setting", a word not in its name; only the value exists at runtime.
     */
    public static final String MORE_TAG = "setting";
    // myOrders
    public static final String MYORDERS_TAG = "myOrders";

    public static final String USERINFO_TAG = "userInfo";

    /**
     * Kept apart from USERINFO_TAG: "userInfo" and "userInfo_4.0" are distinct strings.
     */
    public static final String USERINFO_TAG_4_0 = "userInfo_4.0";

    /**
     * These values differ in letter case style, for example BoxmarsURL with capitals; Java string
     * equality is case-sensitive, so each must be spelled exactly as written.
     */
    public static final String DOWNLOAD_URL = "lianhua_downurl";
    public static final String IMAGE = "image";
    public static final String BOX_MARS_URL = "BoxmarsURL";

    public static final String BRAND_TAG = "brand";

    public static final String FEEDBACK_TAG = "feedback";

    public static final String SHARE_TAG = "share";

    public static final String NEW_ADDRESS = "insert_address";

    public static final String SEARCH_TAG = "search";

    public static final String GOOD_DETAIL_TAG = "detail";

    public static final String CARD_CHARGE = "topup";

    public static final String IMPROVE_ORDER_TAG = "improve_order";

    // 订单评价
    public static final String ORDER_EVALUATE_TAG = "order_evaluate";

    // 追加评价
    public static final String ORDER_ADD_EVALUATE_TAG = "order_add_evaluate";

    public static final String MEMBER_BARCODE = "member_barcode";

    // 在线支付
    public static final String ORDER_ONLINE_PAY_TAG = "order_online_pay";

    // "userCoupons", "我的优惠券"
    public static final String USER_COUPONS_TAG = "userCoupons";

    public static final String SEARCH_ADDRESS_TAG = "searchAddress";

    /**
     * Snake_case values like this one sit beside camelCase ones such as searchAddress; each must
     * be matched in its own style.
     */
    public static final String REAL_NAME_URL = "real_name_url";

    public static final String DFIRE_URL = "DFireUrl";

    public static final String ALIPAY_NOTIFY_URL = "alipay_notify_url";

    public static final String SCAN_CODE = "scan_code";

    public static final String ORDER_DETAIL_TAG = "order_detail";

    public static final String MESSAGE_CENTER_TAG = "messageCenter_4.0";

    public static final String MY_REFUND_TAG = "refund_4.0";

    public static final String ADDRESS_MANAGER_TAG = "addressManager";
}
