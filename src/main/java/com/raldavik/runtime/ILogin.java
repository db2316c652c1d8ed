package com.raldavik.runtime;

import android.content.Context;

/**
 * 登录模块接口，结果通过 SActionManager 的 action 通知
 */
public interface ILogin {

    boolean getIsLogin(Context context);

    /**
     * 从服务端刷新用户信息
     */
    void getUserInfo();

    /**
     * 退出登录，message 为通知里带回的提示
     */
    void logOut(String message);

    /**
     * 向服务端确认登录状态，message 为通知里带回的提示
     */
    void checkLoginStatus(String message);
}
