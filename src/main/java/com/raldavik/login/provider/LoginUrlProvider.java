package com.raldavik.login.provider;

import android.content.Context;

import com.raldavik.sjlh.common.base.UrlProvider;

/**
 * 登陆相关的接口地址
 */
public class LoginUrlProvider {

    /**
     * 获取微信登陆需要的appidPassport
     */
    public static String getWXPassport() {
        return UrlProvider.getUrlPrefix() + "member/ka/wxAppPassport.do";
    }

	/**
	 * 微博登陆完成后的登录接口
	 */
	public static String getWBAppLogin() {
		return UrlProvider.getUrlPrefix() + "member/ka/wbAppLogin.do";
	}

	/**
	 * 淘宝登陆完成后的登录接口
	 */
	public static String getTBAppLogin() {
		return UrlProvider.getUrlPrefix() + "member/ka/tbAppLoginV1.do";
	}

	/**
     * 登陆接口地址
     */
    public static String getLoginUrl(Context context) {
        return UrlProvider.getHttpsUrlPrefix() + "member/ka/login.do";
    }

    /**
     * 登出接口
     */
    public static String getLogoutUrl() {
        return UrlProvider.getUrlPrefix() + "member/ka/logout.do";
    }

    /**
     * 发送验证码接口
     */
    public static String getAuthCodeUrlHost() {
        return UrlProvider.getUrlPrefix() + "member/ka/sendAuthCodeV1.do";
    }

    /**
     * 重置密码
     */
    public static String getRestPwdUrl(Context context) {
        return UrlProvider.getHttpsUrlPrefix() + "member/ka/resetBuyerPWD.do";
    }

    /**
     * 获取登录状态的URL
     *
     * @return URL
     */
    public static String getLoginStatusUrl() {
        return UrlProvider.getUrlPrefix() + "member/ka/getLoginStatus.do";
    }

    /**
     * 获取用户信息的URL
     */
    public static String getUserInfoUrl() {
        return UrlProvider.getUrlPrefix() + "member/ka/getUserInfo.do";
    }

    /**
     * 获取用户信息的V2版本
     */
    public static String getUserInfoUrlV2() {
        return UrlProvider.getUrlPrefix() + "member/ka/getEncUserInfo.do";
    }

    /**
     * 绑定微信
     */
    public static String getBindWxUrl() {
        return UrlProvider.getUrlPrefix() + "member/ka/bindWX.do";
    }

    /**
     * 绑定微博
     */
    public static String getBindWbUrl() {
        return UrlProvider.getUrlPrefix() + "member/ka/bindWB.do";
    }

	/**
	 * 绑定淘宝
	 */
	public static String getBindTbUrl() {
		return UrlProvider.getUrlPrefix() + "member/ka/bindTBV1.do";
	}
}
