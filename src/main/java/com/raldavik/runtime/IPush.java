package com.raldavik.runtime;

/**
 * 推送模块接口
 */
public interface IPush {

    /**
     * 绑定一项推送数据（如 "pushPhone" 手机号），空值表示清除
     */
    void bindData(String key, String value);

    /**
     * 用已绑定的数据绑定推送账号
     */
    void bindAccount();

    void unBindAccount();
}
