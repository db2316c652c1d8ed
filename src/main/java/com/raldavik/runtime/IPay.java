package com.raldavik.runtime;

import android.app.Activity;
import android.content.Context;

/**
 * 支付模块接口
 *
 */
public interface IPay {
    /**
     * 支付:调起h5支付界面
     *
     * @param context   用于跳转到支付页面
     * @param url       支付地址,用于请求获取h5支付界面地址
     * @param payMethod 支付方式【线下，..】,用于获取通过支付地址获取h5支付界面地址
     * @param payInfo   支付信息(拼接的键值对)
     */
    void sdgPay(Context context, String url, String payMethod, String payInfo);

    /**
     * 次卡支付,免密认证
     *
     * @param context
     * @param url       支付地址,用于请求获取h5支付界面地址
     * @param payMethod 支付方式【线下，..】,用于获取通过支付地址获取h5支付界面地址
     * @param payInfo   支付信息(拼接的键值对)
     */
    void sdgPayWithoutPassword(Context context, String url, String payMethod, String payInfo);

    /**
     * 查询次卡余额
     */
    void queryStoreCard();

    void identifyRealName(Activity activity);

}
