/*
 * Builds absolute endpoint URLs for sign-in, sign-out, captcha sending, password reset, login
 * status, user info and account binding. Each getter appends a fixed path under member/ka/ to
 * UrlProvider.getHttpsUrlPrefix(), so a prefix P gives, for example, P + "member/ka/login.do". The
 * prefix is read again on every call, so whatever it returns at call time is used.
 */
package com.raldavik.login.provider;

import android.content.Context;

import com.melteno.garsabex.provider.UrlProvider;

/**
 * 登陆相关的接口地址
 * <p>
 * All endpoints sit on the member host, UrlProvider.getHttpsUrlPrefix(); the app's
 * getUrlPrefix() is its shopping host.
 */
public class LoginUrlProvider {

    /**
     * 获取微信登陆需要的appidPassport
     */
    public static String getWXPassport() {
        return UrlProvider.getHttpsUrlPrefix() + "member/ka/wxAppPassport.do";
    }

	/**
	 * 微博登陆完成后的登录接口
	 */
	public static String getWBAppLogin() {
		return UrlProvider.getHttpsUrlPrefix() + "member/ka/wbAppLogin.do";
	}

	/**
	 * 淘宝登陆完成后的登录接口
	 */
	public static String getTBAppLogin() {
		// The V1 suffix is part of the path; getBindTbUrl likewise points to bindTBV1.do.
		return UrlProvider.getHttpsUrlPrefix() + "member/ka/tbAppLoginV1.do";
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
        return UrlProvider.getHttpsUrlPrefix() + "member/ka/logout.do";
    }

    /**
     * 发送验证码接口
     */
    public static String getAuthCodeUrlHost() {
        // Returns the full send-code endpoint, not just a host.
        return UrlProvider.getHttpsUrlPrefix() + "member/ka/sendAuthCodeV1.do";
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
        return UrlProvider.getHttpsUrlPrefix() + "member/ka/getLoginStatus.do";
    }

    /**
     * 获取用户信息的URL
     */
    public static String getUserInfoUrl() {
        return UrlProvider.getHttpsUrlPrefix() + "member/ka/getUserInfo.do";
    }

    /**
     * 获取用户信息的V2版本
     */
    public static String getUserInfoUrlV2() {
        // Differs from getUserInfoUrl only in its path, getEncUserInfo.do.
        return UrlProvider.getHttpsUrlPrefix() + "member/ka/getEncUserInfo.do";
    }

    /**
     * 绑定微信
     */
    public static String getBindWxUrl() {
        return UrlProvider.getHttpsUrlPrefix() + "member/ka/bindWX.do";
    }

    /**
     * 绑定微博
     */
    public static String getBindWbUrl() {
        return UrlProvider.getHttpsUrlPrefix() + "member/ka/bindWB.do";
    }

	/**
	 * 绑定淘宝
	 */
	public static String getBindTbUrl() {
		return UrlProvider.getHttpsUrlPrefix() + "member/ka/bindTBV1.do";
	}
}
