/*
 * Exposes user profile values as a string map whose keys are the KEY_ constants below.
 */
package com.raldavik.runtime;

import java.util.HashMap;

/**
 * 获取用户信息接口
 *
 */
public interface IUser {
    String KEY_USER_AVATAR = "userAvatar";
    String KEY_USER_NICK = "userNick";
    String KEY_POINTS = "points";
    String KEY_COIN_NUM = "coinNum";
    String KEY_COUPON = "coupon";
    String KEY_SHOW_POINT = "showPoints";
    HashMap<String, String> getUserInfo();
}
