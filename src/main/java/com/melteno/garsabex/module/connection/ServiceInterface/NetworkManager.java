/*
 * Builds and sends one string HTTP request through the raldavik network library and turns its
 * reply into callbacks on an OnResponseListener. Callers configure it with the chained setters,
 * then call connect(), which picks a request class, attaches the single NetworkResponseListener
 * built in init(), and either queues the request at once or posts it after a delay. A non-empty
 * reply is parsed on a Workshop worker thread or on the activity's UI thread, then checked for
 * success, and failures are passed to MainNetworkUtil.addInterfaceCallFailureStatistics. Both the
 * response and error paths set context to null, so a later connect() on the same instance passes a
 * null context.
 */
package com.melteno.garsabex.module.connection.ServiceInterface;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.raldavik.cornerstone.concurrent.Workshop;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.customnetwork.req.CustomBodyStringRequest;
import com.raldavik.customnetwork.req.CustomContentTypeStringRequest;
import com.raldavik.network.NetworkController;
import com.raldavik.network.modle.StringResponseInfo;
import com.raldavik.network.req.RaldavikBodyStringRequest;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.response.RaldavikNetworkError;
import com.melteno.garsabex.model.BaseEntity;
import com.melteno.garsabex.module.connection.parser.ConnectionCode;

import io.github.galvodex.droidfix.AntilazyLoad;

public class NetworkManager {

    /**
     * Turns on the SLog debug and warning lines; only oPenLog sets it.
     */
    private boolean needLog;
    private NetworkResponseListener responseListener;
    /**
     * Log tag: the simple class name unless oPenLog(tag) replaces it.
     */
    private String TAG = getClass().getSimpleName();
    private String url;
    private String body;
    /**
     * 0 from init(), 1 after setPost(); passed unchanged to the request constructor in connect().
     */
    private int requestMethod;
    /**
     * May be null; the response path then substitutes a no-op listener so parsing and the success
     * check still run.
     */
    private OnResponseListener onResponseListener;
    /**
     * Holds the request from the latest connect(); cancel() and the delayed runnable both read
     * this field, so they act on the newest request.
     */
    private RaldavikBodyStringRequest customStringRequest;
    /**
     * Set to null after the first response or error.
     */
    private Context context;
    /**
     * Set together with activity by setResponseRunUI; chooses whether replies are parsed and
     * delivered on the activity's UI thread.
     */
    private boolean isRunUi;
    private Activity activity;
    /**
     * Both stay null until setDelayTime gets a positive value; connect() takes the delayed path
     * only when handler is non-null.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * True after setCustomContentTypeStringRequest, which makes connect() build a
     * CustomContentTypeStringRequest.
     */
    private boolean special;
    //请求时间
    private int delayTime;
    /**
     * 是否通知统计
     */
    private boolean isSetStatistics = true;

    /**
     * Stores the arguments and builds the shared response listener; nothing is sent until
     * connect().
     */
    public NetworkManager(Context context, String url, OnResponseListener onResponseListener) {
        this.url = url;
        this.context = context;
        this.onResponseListener = onResponseListener;
        init();
        // 引用 AntilazyLoad，供热修复加载使用
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }


    //初始化所有监听
    private void init() {
        requestMethod = 0;
        responseListener = new NetworkResponseListener<StringResponseInfo>() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onResponse(StringResponseInfo stringResponseInfo) {
                // A null reply or an empty data string ends here with no callback and no
                // statistics.
                if (stringResponseInfo != null) {
                    final String response = stringResponseInfo.getData();
                    if (!TextUtils.isEmpty(response)) {
                        if (needLog) {
                            SLog.d(TAG, "url:" + url + "-------------onResponse:" + response);
                        }

                        Runnable run = new Runnable() {
                            {
                                if (Boolean.FALSE) {
                                    System.out.println(AntilazyLoad.class);
                                }
                            }

                            @Override
                            public void run() {
                                // The substitute listener parses into a plain BaseEntity and
                                // ignores both callbacks, so the success check below still has
                                // data to read.
                                if (onResponseListener == null) {
                                    onResponseListener = new OnResponseListener<BaseEntity>(BaseEntity.class) {
                                        {
                                            if (Boolean.FALSE) {
                                                System.out.println(AntilazyLoad.class);
                                            }
                                        }

                                        @Override
                                        public void onError(String errorString) {

                                        }

                                        @Override
                                        public void onResponse(BaseEntity baseEntity) {
                                        }
                                    };
                                }
                                if (isRunUi) {
                                    if (activity != null) {
                                        // This runnable already runs on the UI thread here, and
                                        // Activity.runOnUiThread runs the action at once when
                                        // called on that thread, so parsing finishes before the
                                        // success check below.
                                        activity.runOnUiThread(new Runnable() {
                                            {
                                                if (Boolean.FALSE) {
                                                    System.out.println(AntilazyLoad.class);
                                                }
                                            }

                                            @Override
                                            public void run() {
                                                // If parsing throws, parSerNoResponse reports
                                                // ERRORCHANGE and, with no data left from an earlier
                                                // parse, getData() is still null, so
                                                // onError(ERRORNULL) follows as a second callback.
                                                onResponseListener.parSerNoResponse(response);
                                                if (onResponseListener.getData() != null) {
                                                    onResponseListener.onResponse(onResponseListener.getData());
                                                } else {
                                                    onResponseListener.onError(OnResponseListener.ERRORNULL);
                                                }
                                                activity = null;
                                            }
                                        });
                                    }
                                } else {
                                    // parSer calls onResponse or onError itself, on the worker
                                    // thread.
                                    onResponseListener.parSer(response);
                                }

                                // Success means status is true or the code equals
                                // ResponseCode.SUCCESS_CODE (200) or ConnectionCode.CODE_SUCCESS;
                                // when parsing yields nothing, getBaseDate() supplies a new
                                // BaseEntity, so the check never meets null.
                                if (onResponseListener.getBaseDate().isStatus() || onResponseListener.getBaseDate().getCode() == ResponseCode.SUCCESS_CODE || onResponseListener.getBaseDate().getCode() == ConnectionCode.CODE_SUCCESS) {
                                }else {
                                    //添加请求错误根据传入属性统计
                                    if (isSetStatistics) {
                                        // Failed replies are reported with code -1 and the parsed
                                        // message; setStatistics(false) skips this report.
                                        String msg = onResponseListener.getBaseDate().getMessage();
                                        MainNetworkUtil.addInterfaceCallFailureStatistics(context, -1, url, msg);
                                    }
                                }
                                // After this the error path and any later connect() see a null
                                // context.
                                context = null;
                            }
                        };
                        // Parsing and the success check run on a Workshop worker thread, not on
                        // the thread that delivered the response; with an activity set, on its UI
                        // thread, so that the check reads what was parsed there.
                        if (isRunUi && activity != null) {
                            activity.runOnUiThread(run);
                        } else {
                            Workshop.instance().postWorkerTask(run);
                        }
                    }
                }
            }

            // onError is called here directly, without runOnUiThread, even when setResponseRunUI
            // was used.
            @Override
            public void onErrorResponse(RaldavikNetworkError raldavikNetworkError) {
                if (onResponseListener != null) {
                    if (raldavikNetworkError != null) {
                        onResponseListener.onError(OnResponseListener.ERRORFROMSERVICE + raldavikNetworkError.toString());
                        if (needLog) {
                            SLog.w(TAG, url + OnResponseListener.ERRORFROMSERVICE + raldavikNetworkError.toString());
                        }
                    } else {
                        onResponseListener.onError(OnResponseListener.ERRORFROMSERVICE);
                        if (needLog) {
                            SLog.w(TAG, url + OnResponseListener.ERRORFROMSERVICE);
                        }
                    }
                }
                // Example: an error with status 404 reports code 404 and its message; a null error
                // reports -1 and an empty message. This report ignores isSetStatistics.
                int code = -1;
                String msg = "";
                if (raldavikNetworkError != null) {
                    code = raldavikNetworkError.getStatusCode();
                    msg = raldavikNetworkError.getMessage();
                }
                MainNetworkUtil.addInterfaceCallFailureStatistics(context, code,
                        url, msg);
                context = null;
                activity = null;

            }
        };
    }

    /**
     * 调用它请求，请求方式通过自定义CustomContentTypeStringRequest
     */
    public NetworkManager setCustomContentTypeStringRequest() {
        // Takes effect at the next connect().
        special = true;
        return this;
    }
    public NetworkManager setPost() {
        // Changes the method value connect() passes from 0 to 1.
        requestMethod = 1;
        return this;
    }

    /**
     * Copied into the request by connect(), so it must be set before that call.
     */
    public NetworkManager setBody(String body) {
        this.body = body;
        return this;
    }

    /**
     * 设置统计的方式
     */
    public NetworkManager setStatistics(boolean isSet) {
        // Controls only the failed-reply report in the response path; network errors are reported
        // either way.
        isSetStatistics = isSet;
        return this;
    }

    /**
     * The reference is set to null after a delivered reply or an error.
     */
    public NetworkManager setResponseRunUI(Activity activity) {
        this.activity = activity;
        isRunUi = true;
        return this;
    }

    public NetworkManager oPenLog() {
        needLog = true;
        return this;
    }


    /**
     * Also replaces TAG for every later log line of this instance.
     */
    public NetworkManager oPenLog(String tag) {
        needLog = true;
        TAG = tag;
        return this;
    }

    /**
     * Cancels only the request built by the latest connect(); before connect() it does nothing.
     */
    public NetworkManager cancel() {
        if (customStringRequest != null)
            customStringRequest.cancel();
        return this;
    }

    /**
     * Call order is setters, then setDelayTime if wanted, then connect(); the request object is
     * built here from the current field values.
     */
    public void connect() {
        if (special) {
            customStringRequest = new CustomContentTypeStringRequest<>(context, requestMethod, url, responseListener);
        } else {
            customStringRequest = new CustomBodyStringRequest<>(context, requestMethod, url, responseListener);
        }
        customStringRequest.setBody(body);
        // Without a positive setDelayTime, the request is queued immediately through
        // NetworkController.
        if (handler == null) {
            NetworkController.getInstance().addToRequestQueue(context, customStringRequest);
        } else {
            if (runnable != null) {
                // Removing the pending post first restarts the delay on each connect(): with
                // setDelayTime(500), calls at 0 ms and 300 ms queue one request at 800 ms, the one
                // built by the second call.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, delayTime);
            }
        }

    }

    /**
     * Values of 0 or less are ignored and leave any earlier delay and handler in place.
     */
    public NetworkManager setDelayTime(int delayTime) {
        if (delayTime > 0) {
            this.delayTime = delayTime;
            if (handler == null)
                handler = new Handler();
            if (runnable == null)
                runnable = new Runnable() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(AntilazyLoad.class);
                        }
                    }

                    @Override
                    public void run() {
                        // Reads customStringRequest when it runs, not when it was created, so it
                        // sends the newest request.
                        NetworkController.getInstance().addToRequestQueue(context, customStringRequest);
                    }
                };

        }
        return this;
    }
}
