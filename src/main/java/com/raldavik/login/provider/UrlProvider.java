/*
 * Builds member-service endpoint URLs from a host chosen by the build type that
 * BuildConfigProvider reports. Most endpoints append a fixed path to the HTTPS host. The login and
 * reset-password URLs may instead come from the app config through ConfigController, under the
 * keys "login_port" and "reset_pwd_port", and fall back to the fixed path when the config, its URL
 * map or the entry is missing or empty.
 */
package com.raldavik.login.provider;

import android.content.Context;
import android.text.TextUtils;

import com.raldavik.config.ConfigController;
import com.raldavik.config.model.ConfigJsonInfo;

public class UrlProvider {

    /**
     * The checks run in order: the online types win, then daily or debug, then gray. Any other
     * build type keeps the initial www host.
     */
    public static String getHost() {
        String urlHost = "http://www.mall.example/";
        if (isOnline()) {
            urlHost = "http://www.mall.example/";
        } else if (isDaily() || isDebug()) {
            urlHost = "http://daily.mall.example/";
        } else if (isGray()) {
            urlHost = "http://gray.mall.example/";
        }
        return urlHost;
    }
    
    /**
     * Uses the same order as getHost but with https hosts; every endpoint method below builds on
     * this one.
     */
    public static String getHttpsHost() {
    	String urlHost = "https://www.mall.example/";
        if (isOnline()) {
        	urlHost = "https://www.mall.example/";
        } else if (isDaily() || isDebug()) {
        	urlHost = "https://daily.mall.example/";
        } else if (isGray()) {
        	urlHost = "https://gray.mall.example/";
        }
        return urlHost;
    }
    
    public static String getWXPassport() {
        return getHttpsHost() + "member/wxAppPassport.do";
    }
    
    public static String getWBAppLogin() {
        return getHttpsHost() + "member/wbAppLogin.do";
    }
    
    public static String getTBAppLogin() {
        return getHttpsHost() + "member/tbAppLogin.do";
    }

    /**
     * The config entry replaces the whole URL, not just the path. A missing or empty entry
     * restores the default path on the current host.
     */
    public static String getLoginUrl(Context context) {
    	String url = getHttpsHost() + "member/login.do";
        ConfigJsonInfo configJsonInfo = ConfigController.getInstance(context).getConfig();
        if (configJsonInfo != null && configJsonInfo.getConfigUrl() != null) {
        	url = (String) configJsonInfo.getConfigUrl().get("login_port");
            if (TextUtils.isEmpty(url)) {
            	url = getHttpsHost() + "member/login.do";
            }
        }
        return url;
    }
    
    public static String getLogoutUrl() {
        return getHttpsHost() + "member/logout.do";
    }

    public static String getAuthCodeUrlHost() {
        return getHttpsHost() + "member/sendAuthCodeV1.do";
    }

    /**
     * Same override rule as getLoginUrl, using the reset-password key.
     */
    public static String getRestPwdUrl(Context context) {
    	String url = getHttpsHost() + "member/resetBuyerPWD.do";
        ConfigJsonInfo configJsonInfo = ConfigController.getInstance(context).getConfig();
        if (configJsonInfo != null && configJsonInfo.getConfigUrl() != null) {
        	url = (String) configJsonInfo.getConfigUrl().get("reset_pwd_port");
            if (TextUtils.isEmpty(url)) {
            	url = getHttpsHost() + "member/resetBuyerPWD.do";
            }
        }
        return url;
    }

    public static String getLoginStatusUrl() {
        return getHttpsHost() + "member/getLoginStatus.do";
    }

    public static String getUserInfoUrl() {
        return getHttpsHost() + "member/getUserInfo.do";
    }
    
    public static String getBindWxUrl() {
        return getHttpsHost() + "member/bindWX.do";
    }
    
    public static String getBindWbUrl() {
        return getHttpsHost() + "member/bindWB.do";
    }
    
    public static String getBindTbUrl() {
        return getHttpsHost() + "member/bindTB.do";
    }
    
    /**
     * Three build types count as online, so a beta build resolves to the same host as release.
     */
    public static boolean isOnline() {
        String type = BuildConfigProvider.getBuildType();
        return type.equals("release") || type.equals("onlineDev") || type.equals("beta");
    }

    public static boolean isGray() {
        return BuildConfigProvider.getBuildType().equals("gray");
    }

    public static boolean isDaily() {
        return BuildConfigProvider.getBuildType().equals("daily");
    }

    public static boolean isDebug() {
        return BuildConfigProvider.getBuildType().equals("debug");
    }
}
