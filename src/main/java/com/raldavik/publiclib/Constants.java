/*
 * Static accessors return the SDK's channel settings by reading them directly from the project's
 * Config constants on each call, with no caching, checks or fallback values.
 */
package com.raldavik.publiclib;

import com.garsabex.android.Config;

/**
 * SDK 读取的渠道配置，值来自工程配置 com.garsabex.android.Config
 */
public class Constants {

    /**
     * 渠道 id，接口参数 kaId
     */
    public static String getKAId() {
        return Config.KA_ID;
    }

    /**
     * 微信开放平台 appid
     */
    public static String getWXAppId() {
        return Config.WX_APP_ID;
    }

    /**
     * 首页内容（树形数据和 FEED 流）的名称
     */
    public static String getHomeContentIndex() {
        return Config.KA_HOME_STYLE_INDEX;
    }

    /**
     * 首页风格版本名称
     */
    public static String getHomeContentStyleVersion() {
        return Config.KA_HOME_STYLE_VERSION;
    }
}
