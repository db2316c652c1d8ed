/*
 * Sits between a request and the caller's listener and logs statistics about each reply. A
 * successful reply with extras records its network delay and, when MD5 verification failed, an
 * "incomplete" entry, and then the caller is called. An error is passed to the caller first and
 * then logged as a failure with its status code and time. The caller's listener may be null, in
 * which case only statistics are recorded.
 */
package com.raldavik.customnetwork.response;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.network.modle.ResponseInfo;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.response.RaldavikNetworkError;
import com.raldavik.statistics.StatisticsInsert;
import com.raldavik.statistics.model.ReqFailLogInfo;
import com.raldavik.statistics.model.RequestDelayInfo;

import io.github.galvodex.droidfix.AntilazyLoad;

public class NetworkResponseListenerImpl<T extends ResponseInfo> implements NetworkResponseListener<T> {

    private Context ctx;
    private NetworkResponseListener<T> listener;
    private String url;

    public NetworkResponseListenerImpl(Context ctx, String url, NetworkResponseListener<T> listener) {
        this.ctx = ctx;
        this.listener = listener;
        this.url = url;
        if (Boolean.FALSE){
          System.out.println(AntilazyLoad.class);
        }
    }
    
    @Override
    public void onResponse(T response) {
        // The response itself must be non-null. Without extras info, nothing is logged and only
        // the caller is called.
        if (response.getExtrasInfo() != null) {
            // 请求延迟统计
            addRequestDelayStatistics(url, response.getExtrasInfo().getNetworkTimeMs());
            SLog.e("netdev", "Customnetwork Request delay: " + response.getExtrasInfo().getNetworkTimeMs());
            // A failed MD5 check is logged under "incomplete" with the URL as its payload.
            if (!response.getExtrasInfo().isMD5VerifyPass()) {
                // 数据完整性统计
                StatisticsInsert.getInstance(ctx).insertLog("incomplete", url);
            }
        }
        // Statistics are recorded before this call, and the optional delay logging swallows its
        // own exceptions so it cannot block the callback.
        if(listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void onErrorResponse(RaldavikNetworkError error) {
        if(listener != null) {
            listener.onErrorResponse(error);
        }

        // 出错统计
        if (error != null) {
            // The status code is turned into a string, so 404 is logged as "404".
            addReqFailStatistics(ctx, url, error.getNetworkTimeMs(), error.getStatusCode() + "");
            SLog.e("netdev", "Customnetwork Error code: " + error.getStatusCode());
        }
    }

    /**
     * 添加请求延迟统计信息
     */
    private void addRequestDelayStatistics(String url, long delay) {
        // A delay of zero or below is not logged. For example, a network time of 0 ms records
        // nothing.
        if (delay > 0) {
            try {
                RequestDelayInfo reqDelay = new RequestDelayInfo();
                reqDelay.setDelay(delay + "");
                reqDelay.setUrl(url);
                // The record is serialized to JSON before insertion, and any exception here is
                // discarded.
                StatisticsInsert.getInstance(ctx).insertLog("requestDelay", JSON.toJSONString(reqDelay));
            } catch (Exception e) {

            }
        }
    }

    /**
     * 增加失败统计记录
     */
    private void addReqFailStatistics(Context ctx, String url, long delay, String errCode) {
        // Without a Context nothing is logged, because StatisticsInsert needs one to get its
        // instance.
        if (ctx != null) {
            try {
                ReqFailLogInfo reqFail = new ReqFailLogInfo();
                reqFail.setDelay(delay + "");
                reqFail.setErrCode(errCode);
                reqFail.setpTag(url);
                StatisticsInsert.getInstance(ctx).insertLog("reqFail", JSON.toJSONString(reqFail));
            } catch (Exception e) {

            }
        }
    }
}
