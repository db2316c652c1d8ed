/*
 * Wraps one string request. The constructor stores URL, context and listener, the chained setters
 * record options, and connect sends a GET for the URL through RequestBuilder, registered under the
 * callback name "getLocate" that both annotated methods carry. On success the listener parses the
 * response on the activity's UI thread if setResponseRunUI supplied one, and on a DataProcess
 * worker otherwise; failed business results may then be recorded as failure statistics. On a
 * transport failure the listener gets onError and statistics are recorded. context is cleared once
 * a response is handled, so each instance serves a single request.
 */
package com.raldavik.sjlh.app.main.module.connection.ServiceInterface;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.sjlh.app.main.model.BaseEntity;
import com.raldavik.sjlh.app.main.module.glue.DataProcess;
import com.raldavik.utils.SLog;

public class NetworkManager {
    /**
     * Log tag. It defaults to the class's simple name and is replaced by oPenLog(String).
     */
    private String TAG = getClass().getSimpleName();
    private String url;
    private Context context;
    private Activity activity;
    private OnResponseListener onResponseListener;
    private boolean isRunUi;
    private boolean needLog;
    private boolean special;//是否使用非jsonp的Content-type
    /**
     * Only the success path reads this flag. The failure path records statistics regardless of it.
     */
    private boolean isSetStatistics = true;//是否设置接口开户统计
    private int requestMethod = 0;//请求类型，默认为GET,1为POST
    private String body;
    private Handler handler;
    private int delayTime;
    private Runnable runnable;

    public NetworkManager(Context context, String url, OnResponseListener onResponseListener) {
        this.url = url;
        this.context = context;
        this.onResponseListener = onResponseListener;
        init();
    }

    private void init() {

    }

    /**
     * 使用普通的content-type请求
     */
    public NetworkManager setCustomContentTypeStringRequest() {
        special = true;
        return this;
    }

    public NetworkManager setPost() {
        requestMethod = 1;
        return this;
    }

    public NetworkManager setBody(String body) {
        this.body = body;
        return this;
    }

    /***
     * 是否打开接口失败统计
     *
     * @return
     */
    public NetworkManager setStatistics(boolean bool) {
        this.isSetStatistics = bool;
        return this;
    }
    /**
     * 异步请求，回调是运行在异步线程中，若希望运行到主线程中，需要导入Activity
     */
    public NetworkManager setResponseRunUI(Activity activity) {
        this.activity = activity;
        isRunUi = true;
        return this;
    }


    public NetworkManager oPenLog(){
        needLog = true;
        return this;
    }

    /**
     * 打开log日志
     * @param TAG log标记
     * @return
     */
    public NetworkManager oPenLog(String TAG){
        needLog = true;
        this.TAG = TAG;
        return this;
    }


    public void connect() {
        RequestBuilder.obtain().get().setUrl(url).into(this, "getLocate").buildStringRequest().send();
    }




    @NetworkCallback(name = "getLocate", type = ResponseType.SUCCESS)
    public void getLocateSuccess(final String response) {
        // An empty or null response returns here without calling the listener, so the caller gets
        // neither onResponse nor onError.
        if(TextUtils.isEmpty(response)){
            return;
        }

        if (needLog) {
            SLog.d(TAG, "url:" + url + "-------------onResponse:" + response);
        }
        // Parsing runs on a worker thread through DataProcess, off the network callback thread,
        // unless an activity is set (below).
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A missing listener is replaced by one that ignores results, so parsing and the
                // statistics check below still have an object to read.
                if (onResponseListener == null) {
                    onResponseListener = new OnResponseListener<BaseEntity>(BaseEntity.class) {
                        @Override
                        public void onError(String t) {

                        }

                        @Override
                        public void onResponse(BaseEntity responseInfo) {

                        }
                    };
                }

                if (isRunUi) {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // parSerNoResponse parses without delivering. Delivery happens
                                // here, with onError when parsing produced no data.
                                onResponseListener.parSerNoResponse(response);
                                if (onResponseListener.getData() != null) {
                                    onResponseListener.onResponse(onResponseListener.getData());
                                }else{
                                    onResponseListener.onError("JSON转换错误获得空对象");
                                }
                                // Cleared after delivery so the manager stops holding the
                                // activity.
                                activity = null;
                            }
                        });

                    }
                } else {
                    // Without the UI flag, the listener's parSer handles the response on the
                    // worker thread.
                    onResponseListener.parSer(response);
                }

                // A failure is recorded only when the parsed base data has status false, its code
                // is neither 200 nor 10000, and statistics are enabled. The record uses code -1
                // with the server message. Example: status false with code 500 is recorded; status
                // false with code 10000 is not.
                if (!onResponseListener.getBaseDate().isStatus()&&onResponseListener.getBaseDate().getCode()!=200&&onResponseListener.getBaseDate().getCode()!=10000 && isSetStatistics) {
                    String message = onResponseListener.getBaseDate().getMessage();
                    MainNetworkUtil.addInterfaceCallFailureStatistics(context, -1, url,message);
                }
                context = null;
            }
        };
        // With an activity set, parsing and the statistics check run on its UI thread, so that
        // the check reads what was parsed there.
        if (isRunUi && activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            DataProcess.getInstance().postWorkerTask(runnable);
        }
    }

    @NetworkCallback(name = "getLocate", type = ResponseType.FAILED)
    public void getLocateResponse(CommonError volleyError) {
        // With no listener the error callback is skipped, but the statistics below are still
        // recorded.
        if (onResponseListener != null) {
            if (volleyError != null) {
                onResponseListener.onError("服务接口错误" + volleyError.toString());
                if (needLog) {
                    SLog.w(TAG, url + "服务接口错误" + volleyError.toString());
                }
            } else {
                onResponseListener.onError("服务接口错误");
                if (needLog) {
                    SLog.w(TAG, url + "服务接口错误");
                }
            }
        }
        // A null error is recorded with code -1 and an empty message.
        int code = -1;
        String message = "";
        if (volleyError != null) {
            code = Integer.valueOf(volleyError.getResponseCode());
            message = volleyError.getMessage();
        }
        MainNetworkUtil.addInterfaceCallFailureStatistics(context, code, url,message);
        context = null;
        activity = null;
    }

    public NetworkManager cancel() {
        return this;
    }

    public NetworkManager setDelayTime(int delayTime) {
        // A zero or negative delay returns without changing anything, so an earlier positive delay
        // stays in effect. The Handler is created once, bound to the looper of the thread that
        // first sets a delay.
        if (delayTime <= 0) {
            return this;
        }
        this.delayTime = delayTime;
        if (handler == null) {
            handler = new Handler();
        }
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                }
            };

        }
        return this;
    }
}
