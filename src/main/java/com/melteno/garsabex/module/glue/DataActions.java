/*
 * Holds the action names for data exchange between a web page and the app, such as storage, device
 * information, cache, statistics and network requests. As in ActivityActions, each value is the
 * exact action text a page sends in its JSON payload, and each constant is marked @WebAction.
 */
package com.melteno.garsabex.module.glue;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 和客户端的数据相关的交互
 *
 */
public class DataActions {
    //存储数据的接口
    @WebAction
    public static final String ACTION_SYNC_GET = "get_sync"; // 获取
    @WebAction
    public static final String ACTION_SYNC_SET = "set_sync"; // 设置
    @WebAction
    public static final String ACTION_SYNC_DELETE = "delete_sync"; // 删除
    @WebAction
    public static final String ACTION_SAVE = "save"; // 保存
    @WebAction
    public static final String ACTION_GET = "get"; // 获取
    @WebAction
    public static final String ACTION_DELETE = "delete"; // 删除

    //本地存储相关的接口
    @WebAction
    public static final String ACTION_SYNC_GET_ENCRYPTED = "getEncryptedValue"; // 获取加密的值
    @WebAction
    public static final String ACTION_GET_LOCATION = "getLocation"; // 获取设备位置
    @WebAction
    public static final String ACTION_GET_NETWORK = "getNetwork"; // 获取设备网络状况
    @WebAction
    public static final String ACTION_SYNC_GET_NETWORK = "getnetwork_sync"; // 获取设备网络状况
    @WebAction
    public static final String ACTION_UPLOAD_DATAS = "uploadDatas"; // 上传图片文件数据
    @WebAction
    public static final String ACTION_GET_DEVICE_ID = "getDeviceID"; // 获取设备ID
    @WebAction
    public static final String ACTION_GET_UDID = "getUdid"; // 获取设备UDID
    @WebAction
    public static final String ACTION_GET_CACHE = "getCacheSize"; // 获取缓存大小
    @WebAction
    public static final String ACTION_CLEAN_CACHE = "clearCache"; // 清除缓存
    @WebAction
    public static final String ACTION_STATISTICS = "statistics"; // 统计
    @WebAction
    public static final String ACTION_SYNC_STATISTICS = "statistics_sync"; // 统计
    @WebAction
    public static final String ACTION_SEND_POST = "sendPost"; // post请求获取资源
    @WebAction
    public static final String ACTION_SEND_GET = "sendGet"; // get请求获取资源
    @WebAction
    public static final String ACTION_IS_GPS_OPENED = "isGpsOpened"; // 获取GPS状态
    //ajax请求
    @WebAction
    public static final String ACTION_AJAX_REQUEST_GET = "ajax_get"; // ajax get请求
    //ajax请求
    @WebAction
    public static final String ACTION_AJAX_REQUEST_POST = "ajax_post"; // ajax post请求

    /**
     * Holds only static constants; instances carry no state.
     */
    public DataActions() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

}
