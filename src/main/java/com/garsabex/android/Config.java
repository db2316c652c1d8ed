package com.garsabex.android;

/**
 * 工程配置文件，各个渠道包的配置在这里更改
 */

public class Config {
    /**
     * webview 加载的链接协议
     */
    public static String PROTOCOL = "http";

    /**
     * APP类型，不可修改该参数，后台接口中约定了各个APP类型
     */
    public static String APP_TYPE = "garsabex";

    /**
     * app 包名
     */
    public static String APPLICATION_ID = "com.melteno.garsabex";
    /**
     * 是否开启调试验证，线上环境的包，该配置改成false，否则会影响用户的正常使用
     */
    public static boolean AUTO_TRACE_EDIT_MODE;
    /**
     * Bridge库版本的兼容号
     * 1 版本定义：xx.yy yy 是整数
     * 2 yy 变化了，kernel的新版本可以兼容旧的bridge
     * 3 xx 变化了，kernel的新版不可兼容旧的bridge
     **/
    public static String BRIDGE_LIB_VERSION = "3.6";
    // 版本兼容用
    public static String KA_HOME_STYLE_VERSION = "appContentStyleV1";
    //由于版本的不兼容，更新首页风格用的是另外一个名称，可传入树形数据和FEED流
    public static String KA_HOME_STYLE_INDEX = "appIndexV1";
    /**
     * bugly 的ID
     * 没有可填0，或删除该行
     */
    public static String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    /**
     * 渠道kh
     */
    public static String KA_ID = "0";
    /**
     * 渠道主站地址
     */
    public static String KA_OID_DAILY = "0";
    public static String KA_OID_GRAY = "0";
    public static String KA_OID_ONLINE = "0";
    /**
     * 微信分享appid
     */
    public static String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * 支付宝支付的appid
     * 没有可填0，或删除该行，也可以留空
     */
    public static String ALIPAY_APP_ID = "";
    /**
     * release 正式发布   onlineDev 正式线上打包   beta 内测预览
     */
    public static String BUILD_TYPE = "daily";
    /**
     * 小米推送的appid，如果不用小米推送，可以不填；
     * 如果使用小米推送，需要在小米后台申请
     */
    public static String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    public static String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";
}
