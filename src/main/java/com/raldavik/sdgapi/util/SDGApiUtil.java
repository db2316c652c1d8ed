package com.raldavik.sdgapi.util;

/**
 * SDGApi 环境取值，SDGApi.setEnv 只接受这三个
 */
public class SDGApiUtil {

    /** 日常（测试）环境 */
    public static final int daily = 1;

    /** 预发环境 */
    public static final int pre = 2;

    /** 线上环境 */
    public static final int online = 3;
}
