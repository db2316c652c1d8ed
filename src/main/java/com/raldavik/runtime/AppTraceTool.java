/*
 * Records tracking events as key/value rows through StatisticsInsert, mostly as small JSON strings
 * such as {"page":..,"from":..} under keys like "click", "openPage" or "reqFail". Every trace
 * method ends in insert, and build, insert and traceException all take the context that
 * ModuleManager stored. The public fields set through TraceBuilder go to StatisticsInsert, while
 * UA and udid go to StatisticsUploader. Calls made before ModuleManager.initialize are logged and
 * dropped, and exceptions from the statistics layer are logged and never thrown to the caller.
 */
package com.raldavik.runtime;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldavik.statistics.StatisticsInsert;
import com.raldavik.statistics.StatisticsUploader;
import com.raldavik.statistics.model.PageDelayLogInfo;
import com.raldavik.statistics.model.ReqFailLogInfo;
import com.raldavik.statistics.model.RequestDelayInfo;

/**
 * 埋点入口：把事件写入统计库（StatisticsInsert），公共信息交给 StatisticsInsert / StatisticsUploader。
 * 使用 ModuleManager.initialize 时保存的 context；未初始化时事件被丢弃。统计出错不影响调用方。
 */
public class AppTraceTool {

    private static final String TAG = "AppTraceTool";

    /**
     * Returns null until ModuleManager.initialize has run, so each caller must check the result
     * before touching the statistics singletons.
     */
    private static Context getContext() {
        Context context = ModuleManager.getContext();
        if (context == null) {
            Log.w(TAG, "ModuleManager not initialized, trace dropped");
        }
        return context;
    }

    /**
     * 写入一条统计记录
     */
    public static void insert(String tagKey, String tagValue) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The catch covers all checked and runtime exceptions from the statistics layer, so a
        // failing write only produces a log line.
        try {
            StatisticsInsert.getInstance(context).insertLog(tagKey, tagValue);
        } catch (Exception e) {
            Log.e(TAG, "insert failed: " + tagKey, e);
        }
    }

    /**
     * 更新之后每条记录带上的公共信息（手机号、城市、位置、门店）和上传时的 UA、udid
     */
    public static void build(TraceBuilder builder) {
        Context context = getContext();
        if (context == null || builder == null) {
            return;
        }
        try {
            StatisticsInsert insert = StatisticsInsert.getInstance(context);
            // Only fields the caller set are applied; a builder holding just a phone leaves city,
            // shops and location as they were.
            if (builder.phone != null) {
                insert.setPhone(builder.phone);
            }
            if (builder.city != null) {
                insert.setCity(builder.city);
            }
            if (builder.shopIds != null) {
                insert.setShopIds(builder.shopIds);
            }
            // A flag is used because doubles have no unset value; location(0, 0) is still applied.
            if (builder.hasLocation) {
                insert.setLat(builder.latitude);
                insert.setLng(builder.longitude);
            }
            // UA and udid go to the uploader rather than into each row.
            if (builder.ua != null) {
                StatisticsUploader.getInstance(context).setUA(builder.ua);
            }
            if (builder.udid != null) {
                StatisticsUploader.getInstance(context).setUdid(builder.udid);
            }
        } catch (Exception e) {
            Log.e(TAG, "build failed", e);
        }
    }

    public static void traceClickValue(String value) {
        JSONObject json = new JSONObject();
        json.put("value", value);
        insert("click", json.toJSONString());
    }

    public static void traceClickSpm(String spm) {
        JSONObject json = new JSONObject();
        json.put("spm", spm);
        insert("click", json.toJSONString());
    }

    /**
     * @param referrerId 进入的页面
     * @param fromPage   之前最上层的页面
     */
    public static void traceOpenPage(String referrerId, String fromPage) {
        JSONObject json = new JSONObject();
        json.put("page", referrerId);
        json.put("from", fromPage);
        insert("openPage", json.toJSONString());
    }

    /**
     * @param stayTime 停留秒数（一位小数），未知时为 "-1"
     */
    public static void traceLeavePage(String referrerId, String stayTime) {
        JSONObject json = new JSONObject();
        json.put("page", referrerId);
        json.put("stay", stayTime);
        insert("leavePage", json.toJSONString());
    }

    /**
     * 页面加载耗时（毫秒）
     */
    public static void tracePageDelay(String url, long delay) {
        PageDelayLogInfo info = new PageDelayLogInfo();
        info.setpTag(url);
        // The delay is stored as a string, e.g. 1234 becomes "1234".
        info.setDelay(delay + "");
        info.setFlag(0);
        insert("pDelay", JSON.toJSONString(info));
    }

    public static void tracePageFail(String url, String description, int errorCode) {
        JSONObject json = new JSONObject();
        json.put("url", url);
        json.put("desc", description);
        json.put("errCode", errorCode);
        insert("pageFail", json.toJSONString());
    }

    /**
     * 异常及其说明（如出错的 url）
     */
    public static void traceException(Exception e, String extra) {
        Context context = getContext();
        if (context == null || e == null) {
            return;
        }
        try {
            // With extra given, the recorded exception has extra as its message and the original
            // as its cause; with no extra, the original is recorded as is.
            StatisticsInsert.getInstance(context).addExceptionStatistics(
                    extra == null ? e : new Exception(extra, e));
        } catch (Exception ex) {
            Log.e(TAG, "traceException failed", ex);
        }
    }

    public static void traceRequestFail(String url, String message, int statusCode) {
        ReqFailLogInfo info = new ReqFailLogInfo();
        info.setpTag(url);
        // Request failures carry no timing, so the delay field is fixed at "0".
        info.setDelay("0");
        // Status 500 with message "timeout" gives "500:timeout"; a null message gives just "500".
        info.setErrCode(statusCode + (message == null ? "" : ":" + message));
        insert("reqFail", JSON.toJSONString(info));
    }

    /**
     * 响应内容校验不通过
     */
    public static void traceRequestIncomplete(String url) {
        // The raw url is stored as the value, not wrapped in JSON like the other events.
        insert("incomplete", url);
    }

    public static void traceRequestDelay(String url, long delay, int statusCode) {
        // Zero or negative delays are not recorded.
        if (delay <= 0) {
            return;
        }
        RequestDelayInfo info = new RequestDelayInfo();
        info.setUrl(url);
        info.setDelay(delay + "");
        insert("requestDelay", JSON.toJSONString(info));
    }
}
