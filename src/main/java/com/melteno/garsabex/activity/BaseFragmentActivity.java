/*
 * Hosts a hybrid web view and acts on named actions that page JavaScript sends through
 * onActionEvent: title bar and pull-to-refresh control, photo picking and upload, QR scanning,
 * WeChat sharing, Alipay and WeChat payment, third-party account binding, and login checks.
 * Results go back to the page by loading "javascript:callback(...)" URLs into the fragment's web
 * view. Each action stores the name of the JS callback in a field, and a later path reads that
 * field and clears it: onActivityResult for pictures and scans, mHandler for Alipay, onResume for
 * WeChat pay and reload requests, and watch() plus the Weibo and Taobao listeners for sharing and
 * binding. Subclasses supply windvaneFragment, and a subclass that needs WeChat must set needWXAPI
 * before onCreate runs. The lifecycle callbacks also pause analytics, pause shake detection and
 * check for a bind flow the user left without finishing.
 */
package com.melteno.garsabex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.company.cube.mints.base.MintsBaseActivity;
import com.company.sdk.util.JsonMapper;
import com.company.sdk.util.StringUtil;
import com.company.sdk.util.URLUtil;
import com.company.sdk.webview.HybridWebView;
import com.raldavik.cache.CacheController;
import com.raldavik.cornerstone.module.AsyncResultNotice;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.cornerstone.utils.UrlHelper;
import com.raldavik.cornerstone.utils.Utilities;
import com.raldavik.customnetwork.WaitingRequestController;
import com.raldavik.login.context.GetByCaptcha;
import com.raldavik.login.context.LoginCallback;
import com.raldavik.login.context.LoginContext;
import com.raldavik.login.context.LoginErrorCode;
import com.raldavik.login.thirdparty.TaobaoAPI;
import com.raldavik.login.thirdparty.WXAPI;
import com.raldavik.login.thirdparty.WeiboAPI;
import com.raldavik.network.NetworkController;
import com.raldavik.statistics.StatisticsInsert;
import com.raldavik.statistics.StatisticsUploader;
import com.raldavik.statistics.db.StatisticsDBUtil;
import com.raldavik.statistics.model.PayFailLogInfo;
import com.melteno.alipay.PayResult;
import com.melteno.alipay.SignUtils;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.base.BaseImpl;
import com.melteno.garsabex.anim.GoodsToCartAnimation;
import com.melteno.garsabex.controller.CartManager;
import com.melteno.garsabex.controller.PullToRefreshController;
import com.melteno.garsabex.controller.TitleBarController;
import com.melteno.garsabex.fragment.WindVaneFragment;
import com.melteno.garsabex.model.ResponseInfo;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.module.connection.ServiceInterface.MainNetworkUtil;
import com.melteno.garsabex.module.connection.ServiceInterface.ResponseListener;
import com.raldavik.login.safe.SafeDuplicate;
import com.melteno.garsabex.module.db.DBUtil;
import com.melteno.garsabex.module.glue.ActionEvent;
import com.melteno.garsabex.module.glue.ActionProcessResult;
import com.melteno.garsabex.module.glue.ActivityActions;
import com.melteno.garsabex.module.glue.CHybridWebViewClient;
import com.melteno.garsabex.module.glue.DataLinker;
import com.melteno.garsabex.module.glue.DataProcess;
import com.melteno.garsabex.module.glue.SActionManager;
import com.melteno.garsabex.module.glue.SActionMessage;
import com.melteno.garsabex.module.glue.WebActionManager;
import com.melteno.garsabex.module.statistics.IStatistics;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.AppUpdateManager;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.NewPageGenerator;
import com.melteno.garsabex.toolkit.SensorEventListener;
import com.melteno.garsabex.view.SDialog;
import com.melteno.garsabex.wxapi.SnsUtils;
import com.melteno.garsabex.wxpay.Constants;
import com.melteno.garsabex.wxpay.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements several listener interfaces, so one instance receives web actions, shake events,
 * SAction messages, statistics ids, and the Weibo and Taobao authorization results.
 */
public abstract class BaseFragmentActivity extends MintsBaseActivity implements CHybridWebViewClient.WebActionTarget, SensorEventListener.ShakeListener, SActionManager.SActionWatcher, IStatistics, WeiboAPI.WBCallbackListener, TaobaoAPI.TBCallbackListener {

    /**
     * Created in onCreate only when needWXAPI is true. The public share and pay entry points check
     * it for null and do nothing without it, so a subclass that leaves the flag false gets no
     * WeChat behaviour and no error.
     */
    private IWXAPI mIWXAPI;
    /**
     * Preference store that onResume reads for the "payback" key, which holds the WeChat pay
     * result.
     */
    private SharedPreferences mJsSharedPreferences;

    /**
     * Application-wide helper taken from OneApplication in onCreate; it is told about each resume
     * and stop.
     */
    private BaseImpl baseImpl;
    /**
     * Holds the hybrid web view. getHybirdWebView and most helpers null-check it, so page
     * callbacks issued while it is absent are dropped.
     */
    protected WindVaneFragment windvaneFragment;
    protected TitleBarController titleBarController;
    protected SensorEventListener mSensorEvent;
    protected GoodsToCartAnimation goodsToCartAnimation;

    /**
     * At most one dialog is referenced: showLoadingDialog replaces the current one, and
     * hideLoadingDialog dismisses it and nulls the field.
     */
    protected Dialog mLoadingDialog;
    /**
     * Page URL to load after a payment. pay() or weiXinPay() sets it, and it is cleared as soon as
     * the result URL is built, so each payment is reported to the page at most once.
     */
    protected String mPayCallBackUrl = null;

    // 使用需要微信api的需设置为true，如 分享到微信，微信登录，微信支付
    protected boolean needWXAPI = false;

    // 支付结果，alipay的结果为success,fail,inprocess,weixin为success,fail
    private String payResult = null;
    /**
     * True from the moment weiXinPay() sends a request until the next onResume that still has a
     * callback URL; that onResume then reads the result from preferences.
     */
    private boolean isWxPay = false;

    // 是否需要支持双击返回键退出app操作
    protected boolean mIsDoubleBack = false;

    // app自身是否需要后退(前进)操作
    protected boolean mIsGoBackSelf = false;

    // 需要后退多少个网页
    protected int mBackNum = 0;

    // 是否需要重新加载网页
    public boolean mIsNeedDisplayReload = false;

    // 刷新回调地址
    public String mReloadCallback = "";

    // 购物车回调
    public String mSyncCallback = "";

    // 返回回调地址
    protected String mGobackCallback = "";

    // 打开相册图片回调
    protected String mOpenPicCallback = "";

    // 打开二维码回调
    protected String mScanCallback = "";

    // 微信分享的回调
    private String mWeiXinCallback = "";
    /**
     * JS function that receives the outcome of a third-party account bind. The authorize actions
     * set it, and it is nulled once a result is reported. checkBindStatus treats a non-empty value
     * as a bind that is still waiting.
     */
    private volatile String mBindCallback = null;
    /**
     * binding becomes true once a bind request has gone to the server, and onStop becomes true
     * when the activity is stopped. checkBindStatus reads both flags and then resets them on every
     * resume.
     */
    private boolean binding = false, onStop = false;
    /**
     * Provider of the pending bind as set in onActionEvent: 1 is WeChat, 2 is Weibo and 3 is
     * Taobao. It stays 0 until the first authorize action.
     */
    private int bindType = 0;

    /**
     * Action names this activity accepts. The list is built once per process from ActivityActions
     * during the first onCreate and shared by all instances; actionHit needs it to be built.
     */
    private static List<String> mActionCollections;

    /**
     * When true and the fragment exists, title-bar actions go to the fragment's own controller
     * instead of titleBarController.
     */
    protected boolean isTspBar;
    /**
     * Current page URL; it is passed as the referrer when a scanned in-app link is opened.
     */
    protected String url;

    // 用于监测程序是否处于前台进出状态
    protected boolean isActive = true;
    /**
     * Time of the last back press in double-back mode. onBackPressed compares it with mWaitTime,
     * which is in milliseconds.
     */
    protected long mBackTouchTime = 0L;
    protected long mWaitTime = 2000L;
    /**
     * Source of the shop ids sent with the cart sync that runs before logout.
     */
    protected Director director;
    /**
     * Static so the exit timer scheduled in onBackPressed can read it; the timer closes the
     * databases and kills the process only while it is still true.
     */
    protected static boolean killingProcess = false;

    private ClipboardManager clipboardManager;
    private ClipData clipData;

    /**
     * Request codes for startActivityForResult, which onActivityResult routes on. CHOOSE_PICTURE
     * uploads the picked image directly, CROP sends it to CropActivity first, and CROP_PICTURE
     * uploads the cropped file.
     */
    private static final int CHOOSE_PICTURE = 1;
    private static final int CROP = 2;
    private static final int CROP_PICTURE = 3;
    private static final int GO_TO_SCAN_REQUEST_CODE = 101;
    /**
     * Minimum value of getWXAppSupportAPI() that the timeline share paths require; a lower value
     * shows a not-supported toast instead.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    // 微信分享 --> 图片大小
    private static final int THUMB_SIZE = 120;

    private long enterBackgroundTime;
    private long enterForegroundTime;

    /**
     * Blocks repeated "accountCheckLogin" checks while one is still pending. The login-status
     * callback and onDestroy clear it.
     */
    private volatile boolean accountClicked = false;

    // alipay
    private static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    private static final String SELLER = "seller@shop.example";
    /**
     * Message codes for mHandler. SDK_PAY_FLAG carries the raw Alipay result string,
     * SDK_CHECK_FLAG carries the value posted by check(), MSG_ONFINISH finishes the activity, and
     * MSG_PAY_RESULT delivers payResult to the page.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private static final int MSG_ONFINISH = 3;
    private static final int MSG_PAY_RESULT = 4;

    /**
     * Created lazily on the first Weibo or Taobao authorize action and kept, so onActivityResult
     * can forward SDK results to them.
     */
    private WeiboAPI weiboAPI;
    private TaobaoAPI taobaoAPI;

    /**
     * Bound to the main looper, so pay and check results posted from worker threads are handled on
     * the UI thread. Subclasses see each message first through interruptMessage and can consume
     * it.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (interruptMessage(msg)) {
                return;
            }
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Status "9000" becomes "success", "8000" becomes "inprocess" and any other
                    // status becomes "fail". Every status except 9000, including 8000, is logged
                    // through addAlipayFailStatistics before MSG_PAY_RESULT is sent.
                    PayResult resultObj = new PayResult((String) msg.obj);
                    String resultStatus = resultObj.getResultStatus();
                    // 9000: 支付成功; 8000: 支付结果确认中; 其他: 支付失败
                    if (TextUtils.equals(resultStatus, "9000")) {
                        payResult = "success";
                    } else {
                        addAlipayFailStatistics(resultStatus);
                        if (TextUtils.equals(resultStatus, "8000")) {
                            payResult = "inprocess";
                        } else {
                            payResult = "fail";
                        }
                    }
                    sendEmptyMessage(MSG_PAY_RESULT);
                    break;
                }
                case SDK_CHECK_FLAG:
                    // Shows in a toast whatever object check() posted.
                    Toast.makeText(BaseFragmentActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_ONFINISH:
                    finish();
                    break;
                case MSG_PAY_RESULT:
                    // Loading is posted to the web view's queue. With no web view nothing is
                    // delivered and mPayCallBackUrl keeps its value.
                    if (getHybirdWebView() != null) {
                        getHybirdWebView().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mPayCallBackUrl != null) {
                                    // For example, callback "pay/done" with payResult "fail" loads
                                    // "pay/done?payback=fail"; the URL is cleared before loading
                                    // so the result is delivered only once.
                                    String urlString = handleUrl(mPayCallBackUrl, payResult);
                                    mPayCallBackUrl = null;
                                    hyBirdLoadUrl(urlString);
                                }
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context must be OneApplication; any other class makes this cast throw
        // ClassCastException.
        baseImpl = ((OneApplication) getApplicationContext()).getBaseImpl();
        mJsSharedPreferences = PreferenceProvider.instance(this).getJSParamsPreference();

        // needWXAPI is read here, so a subclass must set it in a field initializer or before
        // calling super.onCreate.
        if (needWXAPI) {
            mIWXAPI = WXAPIFactory.createWXAPI(this, Constants.getAppId(this), false);
            mIWXAPI.registerApp(Constants.getAppId(this));
        }

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // Built only on the first onCreate in the process; later activities reuse the static list.
        if (mActionCollections == null) {
            mActionCollections = DataLinker.WebActionCollections.setUpActions(ActivityActions.class);
        }
        // Shake detection starts here. onResume resumes it, onPause pauses it and onDestroy
        // releases it, so it listens only while the screen is in the foreground.
        mSensorEvent = new SensorEventListener(this);
        mSensorEvent.setShakeCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        /** wxpay*/
        if (isWxPay && mPayCallBackUrl != null && getHybirdWebView() != null) {
            // Runs only after weiXinPay() set isWxPay and a callback URL. The stored "payback"
            // value, or "fail" when none is stored, is added to the callback URL, and both fields
            // are cleared so the result is reported once.
            String payResult = mJsSharedPreferences.getString("payback", "fail");
            String urlString = handleUrl(mPayCallBackUrl, payResult);

            mPayCallBackUrl = null;
            isWxPay = false;
            hyBirdLoadUrl(urlString);
        }
        // One-shot reload requested by the "displayReload" action: mReloadCallback('') is called
        // on the first resume after the request and the flag is then cleared.
        if (mIsNeedDisplayReload) {
            mIsNeedDisplayReload = false;
            hyBirdLoadUrl("javascript:" + mReloadCallback + "('')");
        }

        if (baseImpl != null) {
            baseImpl.onResume(this);
        }

        mSensorEvent.resume();
        // Runs last so that a return from an external authorization app, with the bind never
        // started, is reported to the page.
        checkBindStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        mSensorEvent.pause();
    }

    /**
     * Calls baseImpl with the referrer id, then marks the stop so the next onResume can recognise
     * a return from another app.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (baseImpl != null) {
            String referrerId = getReferrerId();
            baseImpl.onStop(this, referrerId);
        }
        onStop = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SLog.d("前后台测试", "onDestroy ", this.toString());
        // Stops share and bind messages from reaching this activity after it is destroyed; the
        // WeChat API is detached for the same reason.
        SActionManager.getInstance().unregisterActionWatch(this);
        mSensorEvent.destroy();

        if (mIWXAPI != null) {
            mIWXAPI.detach();
        }

        accountClicked = false;
    }

    /**
     * 子类Activity覆盖该方法以拦截消息，不被mHandler消费.
     *
     * @param msg
     * @return true : 消息被消费掉; 否则消息继续被mHandler处理
     */
    protected boolean interruptMessage(Message msg) {
        return false;
    }

    /**
     * On API 19 and above, hides the navigation bar in immersive mode; older versions are left
     * unchanged.
     */
    private void hideVirtualButtons() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    /**
     * getReferrerId and getSPM return empty strings unless a subclass overrides them; onStop
     * passes the referrer id to baseImpl.
     */
    @Override
    public String getReferrerId() {
        return "";
    }

    @Override
    public String getSPM() {
        return "";
    }

    @SuppressLint("WorldWriteableFiles")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are routed by request code. The Weibo and Taobao APIs below
        // receive every result, whatever its result code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PICTURE:
                    if (data != null) {
                        Uri uri = data.getData();
                        // Resolves the picked content Uri to a file path. An empty path ends
                        // handling with no dialog and no upload.
                        final String mPath = CropActivity.getPath(getApplicationContext(), uri);
                        if (TextUtils.isEmpty(mPath)) {
                            break;
                        }
                        showLoadingDialog();
                        // The upload starts on a new thread; the dialog shown above is hidden when
                        // the upload response is handled.
                        new Thread() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(mPath)) {
                                    uploadFile(mPath);
                                }
                            }
                        }.start();
                    }
                    break;
                // With a content Uri, the image goes to CropActivity by Uri. With no data, the
                // path is rebuilt from the "tempName" entry of the "temp" preferences under
                // external storage and passed as a file name. Both paths return as CROP_PICTURE.
                case CROP:
                    if (data != null) {
                        Uri uri = data.getData();
                        cropImage(uri, 600, 600, CROP_PICTURE);
                    } else {
                        SharedPreferences preferences = getSharedPreferences("temp", MODE_PRIVATE);
                        String fileName = preferences.getString("tempName", "");

                        File f = new File(Environment.getExternalStorageDirectory(), fileName);

                        final String imgPath = f.getPath();

                        cropImageByNoUri(imgPath, 600, 600, CROP_PICTURE);
                    }

                    break;
                case CROP_PICTURE:
                    // CropActivity returns the saved file in the "file_path" extra, and that file
                    // is uploaded the same way as a picked picture.
                    String filename = data.getExtras().getString("file_path");

                    showLoadingDialog();
                    final String filePath = filename;
                    new Thread() {
                        @Override
                        public void run() {
                            uploadFile(filePath);
                        }
                    }.start();
                    break;

                case GO_TO_SCAN_REQUEST_CODE:
                    // The scanner result comes in the "result" extra. It is trimmed; text
                    // recognised as a URL, or starting with "http", is opened, and any other text
                    // goes back to the page through mScanCallback.
                    String content = data.getStringExtra("result");
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(this, "扫描结果为空", Toast.LENGTH_LONG).show();
                    } else {
                        content = content.trim();
                        if (StringUtil.isUrl(content) || content.startsWith("http")) {
                            handlerScanUrlResult(content);
                        } else {
                            handlerScanTxtResult(content);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // 微博登录回调
        if (weiboAPI != null) {
            weiboAPI.onActivityResult(requestCode, resultCode, data);
        }
        // 淘宝登录回调
        if (taobaoAPI != null) {
            taobaoAPI.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are handled only while mBackNum is zero. A non-zero value set by
        // "gobackspecified" makes a press do nothing here.
        if (mBackNum == 0) {
            // Order of checks: a one-shot page callback set by "gobackself", then the double-back
            // exit, then a stored "backCallback", and finally finish().
            if (mIsGoBackSelf && windvaneFragment != null && getHybirdWebView() != null) {
                mIsGoBackSelf = false;
                hyBirdLoadUrl("javascript:" + mGobackCallback + "('')");

            } else if (mIsDoubleBack) {
                long currentTime = System.currentTimeMillis();
                // With mWaitTime at 2000: presses at 10000 ms and 11500 ms are 1500 ms apart, so
                // the app exits. A second press at 12500 ms is 2500 ms after the first, so it only
                // shows the toast again and restarts the window.
                if ((currentTime - mBackTouchTime) >= mWaitTime) {
                    Toast.makeText(getApplicationContext(), "再按一次退出闪电购", Toast.LENGTH_SHORT).show();
                    mBackTouchTime = currentTime;
                } else {
                    // Stops the request, statistics, network and cache components before the
                    // process kill is scheduled.
                    WaitingRequestController.getInstance(getApplicationContext()).quit();
                    StatisticsUploader.getInstance(this).stopUploadTask();
                    NetworkController.getInstance().stop(getApplicationContext());
                    CacheController.getInstance(getApplicationContext()).close();
                    killingProcess = true;
                    // After 1000 ms the timer closes each database that was opened, tells
                    // analytics the process is ending and kills the process. finish() runs at
                    // once, so the screen closes before that happens.
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            if (killingProcess) {
                                if (!DBUtil.isNull()) {
                                    DBUtil.getInstance(getApplicationContext()).closeDB();
                                }
                                if (!StatisticsDBUtil.isNull()) {
                                    StatisticsDBUtil.getInstance(getApplicationContext()).getDb().close();
                                }
                                try {
                                    MobclickAgent.onKillProcess(getApplicationContext());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                android.os.Process.killProcess(android.os.Process.myPid());
                                killingProcess = false;
                            }
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task, 1000);
                    finish();
                }
            } else {
                // Looks up a "backCallback" the page registered. If one exists and there is a web
                // view, the entry is deleted first so it fires only once, the callback is run with
                // '', and the activity stays open; otherwise the activity finishes.
                DataProcess.getInstance().getAsync(this, "backCallback", new AsyncResultNotice() {
                    @Override
                    public void processFinish(final Object result) {
                        final String jsCallback = (String) result;
                        if (!TextUtils.isEmpty(jsCallback)) {
                            if (getHybirdWebView() != null) {
                                DataProcess.getInstance().deleteBykeyAsync(BaseFragmentActivity.this, "backCallback", new AsyncResultNotice() {
                                    @Override
                                    public void processFinish(Object result) {

                                    }
                                });
                                final WebView web = getHybirdWebView();
                                web.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        web.loadUrl("javascript:" + jsCallback + "(" + "''" + ")");
                                    }
                                });
                                return;
                            }
                        }
                        BaseFragmentActivity.this.finish();
                    }
                });
            }
        }
    }

    @Override
    public void onShake() {
        SDialog shakeDialog = new SDialog(this, SDialog.DIALOG_REPORT_ERROR);
        shakeDialog.setDialogListener(new SDialog.DialogListener() {
            @Override
            public void whichClick(int i) {
            }
        });
    }

    /**
     * Affects only subclasses that also implement WebActionWatcher.
     */
    protected void unRegisterActionWatch() {
        if (this instanceof WebActionManager.WebActionWatcher) {
            WebActionManager.WebActionWatcher watcher = (WebActionManager.WebActionWatcher) this;
            WebActionManager.getInstance().unregisterActionWatch(watcher);
        }
    }

    /**
     * 执行上传文件
     *
     * @param filename
     */
    private void uploadFile(String filename) {
        // Called from a worker thread. On HTTP 200, the "key" field of the JSON data is the
        // uploaded image path, which is passed to mOpenPicCallback on the UI thread. A code of -1
        // hides the dialog and shows a retry toast.
        String url = UrlProvider.getUploadImageStreamUrl();
        MainNetworkUtil.uploadImage(this, url, filename, new ResponseListener() {
            @Override
            public void onResponse(ResponseInfo response) {
                if (response != null) {
                    if (response.getCode() == HttpURLConnection.HTTP_OK) {
                        Map<String, Object> resultMap = JsonMapper.json2map(response.getData());
                        String relativeUrl = (String) resultMap.get("key");
                        String picUrl = null;
                        if (!TextUtils.isEmpty(relativeUrl)) {
                            // Removes all spaces, tabs, carriage returns and newlines from the
                            // key; for example " a/b.jpg\n" becomes "a/b.jpg".
                            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                            Matcher m = p.matcher(relativeUrl);
                            picUrl = m.replaceAll("");
                        }
                        final String pic = picUrl;

                        if (getHybirdWebView() != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callbackWebView(mOpenPicCallback, pic);
                                    hideLoadingDialog();
                                }
                            });

                        }
                    } else if (response.getCode() == -1) {
                        hideLoadingDialog();
                        showToast("图片上传失败，请重试");
                    }
                }
            }
        });
    }

    /**
     * Returns null when either the fragment or its view is missing; callers treat null as having
     * no page to talk to.
     */
    protected HybridWebView getHybirdWebView() {
        if (windvaneFragment != null && windvaneFragment.getWebView() != null) {
            return windvaneFragment.getWebView();
        }
        return null;
    }

    /**
     * Most JS callbacks in this class pass through here, so with no web view they are skipped
     * without error.
     */
    protected void hyBirdLoadUrl(String url) {
        if (getHybirdWebView() != null) {
            getHybirdWebView().loadUrl(url);
        }
    }

    protected void syncCookie() {
        if (windvaneFragment != null) {
            windvaneFragment.syncCookies();
        }
    }

    /**
     * Builds javascript:callback('value') and loads it on the UI thread. The value is placed
     * between the single quotes as is; for example callback "onPic" with value "x.jpg" gives
     * javascript:onPic('x.jpg').
     */
    protected void callbackWebView(final String callback, final String value) {
        runOnUiThread(new Runnable() {
            public void run() {
                hyBirdLoadUrl("javascript:" + callback + "('" + value + "')");
            }
        });

    }

    /**
     * The reload is posted to the web view's queue, and the view is looked up again inside the
     * Runnable.
     */
    public void refreshWebView() {
        if (getHybirdWebView() != null) {
            getHybirdWebView().post(new Runnable() {
                @Override
                public void run() {
                    getHybirdWebView().reload();
                }
            });
        }
    }

    /**
     * Show toast
     *
     * @param toastText
     */
    private void showToast(final String toastText) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(BaseFragmentActivity.this, toastText, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Tells the web client whether this activity handles an action name; a null name is never
     * handled. It needs mActionCollections, which onCreate builds.
     */
    @Override
    public boolean actionHit(String actionName) {
        if (actionName == null) {
            return false;
        }
        if (mActionCollections.contains(actionName)) {
            return true;
        }
        return false;
    }

    /**
     * Dispatches a page action by its name, ignoring case. Parameters come from the page, and
     * String.valueOf turns a missing entry into the text "null", which several branches then treat
     * as an ordinary value. Every return, including the one for unknown actions, is
     * ActionProcessResult(true, "true"); exceptions from parsing are not caught here.
     */
    @Override
    public ActionProcessResult onActionEvent(ActionEvent actionEvent) {
        String action = actionEvent.getAction();
        Map<String, Object> params = actionEvent.getParams();

        // showTitleBar: 显示标题栏
        if ("showTitleBar".equalsIgnoreCase(action)) {
            showTitleBar();
            // hideTitleBar: 隐藏标题栏
        } else if ("hideTitleBar".equalsIgnoreCase(action)) {
            hideTitleBar();
            // setTitleBarBackground: 设置标题栏背景色
        } else if ("setTitleBarBackground".equalsIgnoreCase(action)) {
            setTitleBarBackground(params);
            // setTitleBarLeft: 设置标题栏左边按钮
        } else if ("setTitleBarLeft".equalsIgnoreCase(action)) {
            setTitleBarLeft(params);
            // setTitleBarMiddle: 设置标题栏中间区域
        } else if ("setTitleBarMiddle".equalsIgnoreCase(action)) {
            setTitleBarMiddle(params);
            // setTitleBarRight: 设置标题栏右边按钮
        } else if ("setTitleBarRight".equalsIgnoreCase(action)) {
            setTitleBarRight(params);
            // pullRefreshStart: 刷新开始
        } else if ("pullRefreshStart".equalsIgnoreCase(action)) {
            pullRefreshStart(params);
            // pullRefreshFinish: 刷新完成
        } else if ("pullRefreshFinish".equalsIgnoreCase(action)) {
            pullRefreshFinish(params);
            // pullRefreshOpen: 刷新功能开启
        } else if ("pullRefreshOpen".equalsIgnoreCase(action)) {
            pullRefreshOpen();
            // pullRefreshClose: 刷新功能关闭
        } else if ("pullRefreshClose".equalsIgnoreCase(action)) {
            pullRefreshClose();
            // setChangePosition: 设置变色
        } else if ("setChangePos".equalsIgnoreCase(action)) {
            setChangePosition(params);
            // networkError: 网络问题
        } else if ("netWorkError".equalsIgnoreCase(action)) {
            networkError();
            // setTitleBarTransparent: 设置透明
        } else if ("setAlpha".equalsIgnoreCase(action)) {
            setTitleBarTransparent();
            // showAlert: 提示弹窗
        } else if ("showAlert".equalsIgnoreCase(action)) {
            // Shown as a long toast reading "title : content".
            String title = String.valueOf(params.get("title"));
            String content = (String) params.get("content");
            Toast.makeText(this, title + " : " + content, Toast.LENGTH_LONG).show();
            // page: 打开新页面, 方法param: url
        } else if ("page".equalsIgnoreCase(action)) {
            String url = String.valueOf(params.get("url"));

            // Opens the URL in a new WindVaneActivity with NEW_TASK set; the URL is passed as both
            // entry_url and from_html_url.
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setClass(this, WindVaneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("entry_url", url);
            intent.putExtra("is_from_html", true);
            intent.putExtra("from_html_url", url);

            startActivity(intent);

            // openPicPicker - param: callback
        } else if ("openPicPicker".equalsIgnoreCase(action)) {
            String callback = String.valueOf(params.get("callback"));

            // Crops only when needCrop is the exact text "true"; a missing value or any other
            // value picks the image without cropping.
            if (params.get("needCrop") == null) {
                getPhoto(callback, false);
            } else {
                String needCrop = String.valueOf(params.get("needCrop"));
                if (!TextUtils.isEmpty(needCrop) && TextUtils.equals(needCrop, "true")) {
                    getPhoto(callback, true);
                } else {
                    getPhoto(callback, false);
                }
            }

            // openScan: 调用扫描
        } else if ("openScan".equalsIgnoreCase(action)) {
            String callback = String.valueOf(params.get("callback"));
            goToScanActivity(callback);

        } else if ("backNavigation".equalsIgnoreCase(action)) {
            H5Finish();

        } else if ("weixin".equalsIgnoreCase(action)) {
            // type "shareFriend" shares to a single chat, and any other type shares to the
            // timeline. A URL ending in jpg or png is shared as an image without title or
            // description; any other URL is shared as a web page link. The callback is stored and
            // "weixin_share" registered first, so watch() can report the outcome.
            String type = String.valueOf(params.get("type"));
            String title = String.valueOf(params.get("title"));
            String description = String.valueOf(params.get("description"));
            String url = String.valueOf(params.get("url"));
            String urlImg = String.valueOf(params.get("imgUrl"));
            String callback = String.valueOf(params.get("callback"));

            mWeiXinCallback = callback;
            SActionManager.getInstance().registerActionWatch(this, "weixin_share");

            boolean isImg = false;
            if (UrlHelper.getSuffix(url).equals("jpg") || UrlHelper.getSuffix(url).equals("png")) {
                isImg = true;
            }

            if (type.equals("shareFriend")) {
                if (isImg) {
                    shareImgToWeixin(url);
                } else {
                    shareLinkToWeixin(title, description, url, urlImg);
                }

            } else {
                if (isImg) {
                    shareImgToFriends(url);
                } else {
                    shareLinkToFriends(title, description, url, urlImg);
                }
            }

        } else if ("displayReload".equalsIgnoreCase(action)) {
            // Only records the callback; onResume calls it once on the next return to this screen.
            String callback = String.valueOf(params.get("callback"));
            needDisplayReload(callback);

        } else if ("syncShopcart".equalsIgnoreCase(action)) {
            // Stored for syncDisplayReload, which calls it whenever that method is invoked.
            mSyncCallback = String.valueOf(params.get("callback"));

        } else if ("alipay".equalsIgnoreCase(action)) {
            // All values are passed on as text. pay() builds and signs the order and reports the
            // result through mPayCallBackUrl.
            String productName = String.valueOf(params.get("productName"));
            String productDescription = String.valueOf(params.get("productDescription"));
            String amount = String.valueOf(params.get("amount"));
            String tradeNO = String.valueOf(params.get("tradeNO"));
            String notifyURL = String.valueOf(params.get("notifyURL"));
            String callbackURL = String.valueOf(params.get("callbackURL"));

            pay(productName, productDescription, amount, tradeNO, notifyURL, callbackURL);

        } else if ("alipayCheck".equalsIgnoreCase(action)) {
            check();

        } else if ("weixinpay".equalsIgnoreCase(action)) {
            // Values of an order that is already prepared; the result is read in onResume after
            // the user returns.
            String partnerId = String.valueOf(params.get("partnerid"));
            String prepay_id = String.valueOf(params.get("prepayid"));
            String nonceStr = String.valueOf(params.get("noncestr"));
            String timestamp = String.valueOf(params.get("timestamp"));
            String sign = String.valueOf(params.get("sign"));
            String callbackURL = String.valueOf(params.get("callbackURL"));

            weiXinPay(partnerId, prepay_id, nonceStr, timestamp, sign, callbackURL);

        } else if ("doubleback".equalsIgnoreCase(action)) {
            doubleBackApp();

        } else if ("gobackself".equalsIgnoreCase(action)) {
            String callback = String.valueOf(params.get("callback"));
            goBackSelf(callback);

        } else if ("gobackspecified".equalsIgnoreCase(action)) {
            // backNum must be numeric: a missing value becomes "null" and Integer.valueOf throws
            // NumberFormatException.
            int num = Integer.valueOf(String.valueOf(params.get("backNum")));
            goBackSpecified(num);

        } else if ("showLoading".equalsIgnoreCase(action)) {
            showLoading();

        } else if ("hideLoading".equalsIgnoreCase(action)) {
            hideLoading();

        } else if ("opengps".equalsIgnoreCase(action)) {
            // Opens location settings. If no activity handles that, it falls back to general
            // settings, and a failure there is ignored.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // The location settings activity may not be found. In that case show
                // general settings.
                intent.setAction(Settings.ACTION_SETTINGS);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        } else if ("umengEvent".equalsIgnoreCase(action)) {

            if (params != null && params.get("umengevent") != null) {
                String key = String.valueOf(params.get("umengevent"));
                umengEvent(key);
            }
        } else if ("orderAnim".equalsIgnoreCase(action)) {
            // Coordinates arrive in dp and may be decimals. The fraction is cut by splitting at
            // ".", so "120.7" becomes "120", and only digit strings are accepted, so negative
            // values are skipped. Workspace animates from the start point alone; WindVaneActivity
            // also needs a valid end point or nothing runs.
            if (params != null && params.size() > 0) {
                String x = null;
                String y = null;
                String x_end = null;
                String y_end = null;
                if (params.get("x") != null) {
                    x = params.get("x").toString();
                }
                if (params.get("y") != null) {
                    y = params.get("y").toString();
                }
                if (params.get("x_end") != null) {
                    x_end = params.get("x_end").toString();
                }
                if (params.get("y_end") != null) {
                    y_end = params.get("y_end").toString();
                }
                if (!TextUtils.isEmpty(x) && !TextUtils.isEmpty(y)) {
                    if (x.contains(".")) {
                        x = x.split("\\.")[0];
                    }
                    if (y.contains(".")) {
                        y = y.split("\\.")[0];
                    }
                    Pattern pattern = Pattern.compile("[0-9]*");
                    Matcher isNumX = pattern.matcher(x);
                    Matcher isNumY = pattern.matcher(y);
                    if (isNumX.matches() && isNumY.matches()) {
                        final int[] loc_start = new int[2];
                        // Converted from dp to pixels for the device density before being handed
                        // to the animation.
                        loc_start[0] = Utilities.dip2px(this, Integer.valueOf(x));
                        loc_start[1] = Utilities.dip2px(this, Integer.valueOf(y));
                        if (this instanceof Workspace) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((Workspace) BaseFragmentActivity.this).setAnim(loc_start, null);
                                }
                            });
                        } else if (this instanceof WindVaneActivity) {
                            if (!TextUtils.isEmpty(x_end) && !TextUtils.isEmpty(y_end)) {

                                if (x_end.contains(".")) {
                                    x_end = x_end.split("\\.")[0];
                                }
                                if (y_end.contains(".")) {
                                    y_end = y_end.split("\\.")[0];
                                }
                                Matcher isNumX_end = pattern.matcher(x_end);
                                Matcher isNumY_end = pattern.matcher(y_end);
                                if (isNumX_end.matches() && isNumY_end.matches()) {
                                    final int[] loc_end = new int[2];
                                    loc_end[0] = Utilities.dip2px(this, Integer.valueOf(x_end));
                                    loc_end[1] = Utilities.dip2px(this, Integer.valueOf(y_end));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((WindVaneActivity) BaseFragmentActivity.this).setAnim(loc_start, loc_end);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

            }
        } else if ("startNativePage".equalsIgnoreCase(action)) {
            // Only a string url starts a native page; the web view's current URL is passed as the
            // referrer.
            Object urlObject = params.get("url");
            String callback = String.valueOf(params.get("callback"));
            String referrer = actionEvent.getWebView().getUrl();
            String spm = String.valueOf(params.get("spm"));

            if (urlObject instanceof String) {
                String url = (String) urlObject;
                NewPageGenerator.startNativePageByWebView(this, url, callback, referrer, spm);
            }

        } else if ("weixinImg".equalsIgnoreCase(action)) {
            // Chooses the target the same way as "weixin", but always shares an image and gives no
            // result callback.
            String type = String.valueOf(params.get("type"));
            String url = String.valueOf(params.get("url"));

            if (type.equals("shareFriend")) {
                shareImgToWeixin(url);
            } else {
                shareImgToFriends(url);
            }

        } else if ("copyToClipboard".equalsIgnoreCase(action)) {
            // A missing data parameter arrives as the text "null", which is not empty and so is
            // copied.
            String data = String.valueOf(params.get("data"));
            copyToClipboard(data);
            return new ActionProcessResult(true, "true");
        } else if ("setCartLoc".equalsIgnoreCase(action)) {
            setCartLoc(params);
        } else if ("setCartVisibility".equalsIgnoreCase(action)) {
            setCartVisibility(params);
        } else if ("weixinAuthorize".equalsIgnoreCase(action)) {
            // Registers for "weixin_bind" before starting the WeChat login, so watch() receives
            // the code. If the login cannot be started, the page is told 'false' at once, and
            // bindType is still set to 1.
            SActionManager.getInstance().registerActionWatch(this, "weixin_bind");
            String callback = String.valueOf(params.get("callback"));
            mBindCallback = callback;
            boolean status = WXAPI.wxLogin(this, "garsabex_wx_bind");
            if (!status && !TextUtils.isEmpty(mBindCallback)) {
                hyBirdLoadUrl("javascript:" + mBindCallback + "('false')");
            }
            bindType = 1;
        } else if ("weiboAuthorize".equalsIgnoreCase(action)) {
            String callback = String.valueOf(params.get("callback"));
            mBindCallback = callback;
            // Created once and reused, and kept so onActivityResult can forward SDK results to it.
            if (weiboAPI == null) {
                weiboAPI = new WeiboAPI(this, this);
            }
            weiboAPI.login();
            bindType = 2;
        } else if ("taobaoAuthorize".equalsIgnoreCase(action)) {
            String callback = String.valueOf(params.get("callback"));
            mBindCallback = callback;
            if (taobaoAPI == null) {
                taobaoAPI = new TaobaoAPI(this, this);
            }
            taobaoAPI.login();
            bindType = 3;
        } else if ("login_in_app".equalsIgnoreCase(action)) {
            // Reads the action URL. When it contains redirectUrl=, a new-page URL opens that
            // redirect after a successful login, while otherwise the fragment is marked to go back
            // and reloads after login. The login screen opens in every case, and the click is
            // logged with the page URL as referrer.
            final WebView webView = actionEvent.getWebView();
            String urlTemp = actionEvent.getUrl();
            String referrer = webView.getUrl();
            boolean needNewPage = urlTemp.contains("page=new-app-page");
            int redirectUrlIndex = urlTemp.indexOf("redirectUrl=");
            if (redirectUrlIndex != -1) {
                if (needNewPage) {
                    // Takes the rest of the URL after the marker, so any parameters that follow
                    // belong to the redirect; for example "x?page=new-app-page&redirectUrl=a%2Fb"
                    // passes "a%2Fb" to URLUtil.decodeUrl.
                    final String redirectUrl = URLUtil.decodeUrl(urlTemp.substring(redirectUrlIndex + "redirectUrl=".length()));
                    getWindVaneFragment().setLoginEvent(new WindVaneFragment.LoginEvent() {
                        @Override
                        public void execute(boolean isLogin) {
                            if (isLogin) {
                                NewPageGenerator.startNewPage(BaseFragmentActivity.this, redirectUrl, webView.getUrl());
                            }
                        }
                    });
                } else {
                    getWindVaneFragment().setNeedBack(true);
                    getWindVaneFragment().setLoginEvent(new WindVaneFragment.LoginEvent() {
                        @Override
                        public void execute(boolean isLogin) {
                            if (isLogin) {
                                getWindVaneFragment().refreshWebView();
                            }
                        }

                    });

                }
            }
            LoginContext.getInstance(this).startActivity(this, new GetByCaptcha(), new Bundle());
            STAgent.onClickEvent(this, UrlProvider.getLoginReferrer(), referrer);

        } else if ("checkLogin".equalsIgnoreCase(action)) {
            // For the "accountCheckLogin" callback, a second check while one is pending returns at
            // once. Any other callback resets the guard.
            final String callback = String.valueOf(params.get("callback"));
            if ("accountCheckLogin".equals(callback)) {
                if (accountClicked) {
                    return new ActionProcessResult(true, "true");
                }
                accountClicked = true;
            } else {
                accountClicked = false;
            }
            String type = String.valueOf(params.get("type"));
            // "isLogin" reports 'true' when logged in. A not-logged-in answer clears the local
            // session and reports 'false'. Any other code only shows a toast, and the page gets no
            // callback.
            if (TextUtils.equals(type, "isLogin")) {
                LoginContext.getInstance(this).checkLoginStatus(new LoginCallback() {
                    @Override
                    public void loginStatus(String response, int resCode) {
                        if (resCode == LoginErrorCode.SUCCESS.getValue()) {
                            hyBirdLoadUrl("javascript:" + callback + "('true')");
                        } else if (resCode == LoginErrorCode.USER_NOT_LOGIN_ERROR.getValue()) {
                            LoginContext.getInstance(BaseFragmentActivity.this).logout(null, false);
                            hyBirdLoadUrl("javascript:" + callback + "('false')");
                        } else {
                            LoginContext.getInstance(BaseFragmentActivity.this).showToast(-1, response);
                        }
                        accountClicked = false;
                    }
                });
            } else if (TextUtils.equals(type, "logout")) {

                // Logout first syncs the cart for the current user and shop ids, then logs the
                // "buyer" out on the server whatever the sync status was. On success the page
                // hears 'true' and the local session is cleared; otherwise it hears 'false'.
                CartManager.getInstance(getApplicationContext()).updateCart(PreferenceProvider.instance(getApplicationContext()).getUserId(), director.getShopIds(), null, new CartManager.SyncListener() {
                    @Override
                    public void onFinishSync(boolean status) {
                        LoginContext.getInstance(BaseFragmentActivity.this).logout("buyer", new LoginCallback() {
                            @Override
                            public void loginStatus(String response, int resCode) {
                                if (resCode == LoginErrorCode.SUCCESS.getValue()) {
                                    hyBirdLoadUrl("javascript:" + callback + "('true')");
                                    LoginContext.getInstance(BaseFragmentActivity.this).logout(null, false);
                                } else {
                                    hyBirdLoadUrl("javascript:" + callback + "('false')");
                                }
                            }
                        });
                    }
                });

            }
        } else if ("getVersion".equalsIgnoreCase(action)) {
            // Calls back with two quoted arguments: the update flag as "true" or "false", and the
            // latest version string.
            String callback = String.valueOf(params.get("callback"));
            boolean needUpdate = AppUpdateManager.isAppNeedUpdate(this);
            String latestVersion = AppUpdateManager.getLatestVersion(this);
            hyBirdLoadUrl("javascript:" + callback + "('" + needUpdate + "','" + latestVersion + "')");
        }

        return new ActionProcessResult(true, "true");
    }

    /**
     * Stores the callback that will receive the uploaded image path, then opens the picker.
     */
    public void getPhoto(String callback, boolean needCrop) {

        mOpenPicCallback = callback;

        showPicturePicker(needCrop);
    }

    /**
     * 调用系统相册
     *
     * @param isCrop 是否需要裁剪
     */
    public void showPicturePicker(boolean isCrop) {
        // Does nothing once the activity is finishing. On API 19 and above it uses OPEN_DOCUMENT
        // unless Utilities.getMiuiVersion() returns "5"; otherwise it uses GET_CONTENT. The
        // request code decides the later path: CROP goes through CropActivity, and CHOOSE_PICTURE
        // uploads directly.
        if (!isFinishing()) {
            final boolean crop = isCrop;
            final Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && TextUtils.equals(Utilities.getMiuiVersion(), "5") == false) {
                openAlbumIntent.setAction("android.intent.action.OPEN_DOCUMENT");
            } else {
                openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
            }
            openAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
            openAlbumIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            final int REQUEST_CODE = crop ? CROP : CHOOSE_PICTURE;
            openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            try {
                startActivityForResult(openAlbumIntent, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                // 切换另一种打开相册的方式重试
                if (openAlbumIntent.getAction().equals("android.intent.action.OPEN_DOCUMENT")) {
                    openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);

                } else if (openAlbumIntent.getAction().equals(Intent.ACTION_GET_CONTENT)) {
                    openAlbumIntent.setAction("android.intent.action.OPEN_DOCUMENT");
                }
                // Retries once with the other action; if that also fails, the exception propagates
                // to the caller.
                startActivityForResult(openAlbumIntent, REQUEST_CODE);
            }
        }
    }

    /**
     * Crop image
     *
     * @param uri
     * @param outputX
     * @param outputY
     * @param requestCode
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        // Only the Uri goes to CropActivity, under the "path" extra; the result comes back with
        // requestCode.
        Intent intent = new Intent();
        intent.putExtra("path", uri);
        intent.setClass(this, CropActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 根据路径裁剪图片，系统相册裁剪返回data为空
     *
     * @param filename
     * @param outputX
     * @param outputY
     * @param requestCode
     */
    public void cropImageByNoUri(String filename, int outputX, int outputY, int requestCode) {
        // Same as cropImage, but passes a file path under "filename"; used when the crop step
        // returned no data.
        Intent intent = new Intent();
        intent.putExtra("filename", filename);
        intent.setClass(this, CropActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Dismisses any earlier dialog first, so there is never more than one. The dialog is
     * indeterminate and can be cancelled.
     */
    public void showLoadingDialog() {
        hideLoadingDialog();
        mLoadingDialog = ProgressDialog.show(BaseFragmentActivity.this, null, "正在处理，请稍候...", true, true);
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * 处理扫一扫返回结果
     *
     * @param content
     */
    private void handlerScanUrlResult(String content) {
        // formatUrl normalises the scanned text. In-app URLs open in-app with this page's url as
        // referrer; any other URL is handed to the system with ACTION_VIEW.
        String url = StringUtil.formatUrl(content);
        // 如果链接为内部链接，在内部打开
        if (StringUtil.isInnerUrl(url)) {
            NewPageGenerator.startNewPage(this, url, this.url);
        } else {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            startActivity(intent);
        }
    }

    /**
     * Backslashes are escaped first so the later escapes are not doubled. For example, the text
     * it's, a line break and ok becomes it\'s\nok with literal backslashes inside the quoted
     * argument.
     */
    private void handlerScanTxtResult(String content) {
        // 转义后作为js字符串参数传入
        String txt = content.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        hyBirdLoadUrl("javascript:" + mScanCallback + "('" + txt + "')");

    }

    /**
     * 进入扫一扫
     *
     * @return
     */
    public boolean goToScanActivity(String callback) {
        // Remembers the callback for text results; URL results do not use it. Always returns true.
        mScanCallback = callback;
        Intent intent = new Intent(this, ScanActivity.class);
        startActivityForResult(intent, GO_TO_SCAN_REQUEST_CODE);
        return true;
    }

    /**
     * 分享链接到微信好友
     *
     * @param title       分享标题
     * @param description 分享内容
     * @param url         分享链接
     * @param urlImg      分享的图标
     */
    public void shareLinkToWeixin(String title, String description, String url, String urlImg) {
        // Needs WeChat installed with its API supported; otherwise a toast names the check that
        // failed. With no API object nothing happens.
        if (mIWXAPI != null) {
            if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
                MobclickAgent.onEvent(this, "shareLinkToWeixin");
                shareWeixinWeb(SendMessageToWX.Req.WXSceneSession, url, title, description, urlImg);
            } else if (!mIWXAPI.isWXAppInstalled()) {
                Toast.makeText(this, R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
            } else if (!mIWXAPI.isWXAppSupportAPI()) {
                Toast.makeText(this, R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 分享链接到微信朋友圈
     *
     * @param title       分享标题
     * @param description 分享内容
     * @param url         分享链接
     * @param urlImg      分享的图标
     */
    public void shareLinkToFriends(String title, String description, String url, String urlImg) {
        if (mIWXAPI != null) {
            if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
                // Timeline sharing also needs the supported API level to reach
                // TIMELINE_SUPPORTED_VERSION.
                if (mIWXAPI.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
                    MobclickAgent.onEvent(this, "sharelinkToFriends");
                    shareWeixinWeb(SendMessageToWX.Req.WXSceneTimeline, url, title, description, urlImg);
                } else {
                    Toast.makeText(this, R.string.save_share_weixin_timeline_not_support, Toast.LENGTH_LONG).show();
                }
            } else if (!mIWXAPI.isWXAppInstalled()) {
                Toast.makeText(this, R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
            } else if (!mIWXAPI.isWXAppSupportAPI()) {
                Toast.makeText(this, R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 分享链接到微信
     *
     * @param sence       分享类型
     * @param url         分享链接
     * @param title       分享标题
     * @param description 分享内容
     * @param urlImg      分享的图标
     */
    private void shareWeixinWeb(final int sence, final String url, final String title, final String description, final String urlImg) {
        // "null" is tested because String.valueOf on a missing imgUrl parameter produces that
        // text. In both cases the launcher icon is used and no thread is started.
        if (TextUtils.isEmpty(urlImg) || urlImg.equals("null")) {
            useDefaultIcon(sence, url, title, description);
            return;
        }

        // The icon is loaded off the UI thread. A null bitmap falls back to the launcher icon, and
        // any exception sends the share again through useDefaultIcon on this same thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;

                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = description;

                    Bitmap bitmap = SnsUtils.loadPicture(urlImg);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    }
                    msg.thumbData = SnsUtils.getThumbData(bitmap);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = SnsUtils.buildTransaction("webpage");
                    req.message = msg;
                    req.scene = sence;

                    mIWXAPI.sendReq(req);
                } catch (Exception e) {
                    useDefaultIcon(sence, url, title, description);
                }
            }
        }.start();
    }

    /**
     * 坏图，用默认图标
     *
     * @param sence       0:分享到微信好友，1:分享到微信朋友圈
     * @param url         链接
     * @param title       分享标题
     * @param description 分享描述
     */
    public void useDefaultIcon(int sence, String url, String title, String description) {
        // Runs on whichever thread calls it, including the share thread after an exception. It
        // uses mIWXAPI without a check, because its callers have already checked it.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        msg.thumbData = SnsUtils.getThumbData(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = SnsUtils.buildTransaction("webpage");
        req.message = msg;
        req.scene = sence;
        mIWXAPI.sendReq(req);
    }

    /**
     * 分享图片
     *
     * @param url
     */
    private void shareImgToWeixin(String url) {
        if (mIWXAPI != null) {
            if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
                MobclickAgent.onEvent(this, "shareImgToWeixin");
                // Scene 0 here and 1 in shareImgToFriends, matching the values documented on
                // useDefaultIcon.
                shareWeixinImgUrl(0, url);
            } else if (!mIWXAPI.isWXAppInstalled()) {
                Toast.makeText(this, R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
            } else if (!mIWXAPI.isWXAppSupportAPI()) {
                Toast.makeText(this, R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 分享图片
     *
     * @param url
     */
    private void shareImgToFriends(String url) {
        if (mIWXAPI != null) {
            if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
                if (mIWXAPI.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
                    MobclickAgent.onEvent(this, "shareImgToFriends");
                    shareWeixinImgUrl(1, url);
                } else {
                    Toast.makeText(this, R.string.save_share_weixin_timeline_not_support, Toast.LENGTH_LONG).show();
                }
            } else if (!mIWXAPI.isWXAppInstalled()) {
                Toast.makeText(this, R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
            } else if (!mIWXAPI.isWXAppSupportAPI()) {
                Toast.makeText(this, R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 分享图片
     *
     * @param sence
     * @param url
     */
    private void shareWeixinImgUrl(final int sence, final String url) {
        // Loads the full image, wraps it as the message and builds a thumbnail THUMB_SIZE pixels
        // high with the same aspect ratio. Any failure, including a bitmap that failed to load, is
        // printed and the share is dropped.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (mIWXAPI != null) {
                        Bitmap bmp = SnsUtils.loadPicture(url);

                        WXImageObject imgObj = new WXImageObject(bmp);

                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;

                        int width = bmp.getWidth();
                        int height = bmp.getHeight();
                        // For example, an 800x600 image gives an index of 1.333, so the thumbnail
                        // is 160x120.
                        double index = (double) width / (double) height;
                        width = (int) (index * THUMB_SIZE);
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, width, THUMB_SIZE, true);
                        bmp.recycle();
                        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  // 设置缩略图

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("img");
                        req.message = msg;
                        req.scene = sence;
                        mIWXAPI.sendReq(req);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Transaction id made of the type followed by the current milliseconds; for example "img" at
     * 12345 ms gives "img12345". A null type gives the milliseconds alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 是否需要重新加载网页
     */
    public void needDisplayReload(String callback) {
        mIsNeedDisplayReload = true;
        mReloadCallback = callback;
    }

    /**
     * Calls the cart sync callback with ''; nothing happens until a "syncShopcart" action has
     * stored one.
     */
    public void syncDisplayReload() {
        if (!TextUtils.isEmpty(mSyncCallback)) {
            hyBirdLoadUrl("javascript:" + mSyncCallback + "('')");
        }
    }

    /**
     * Activity结束
     */
    public void H5Finish() {
        // onH5Finish runs before finish() so subclasses can react first; it is empty here.
        Log.e("hashCode", "H5Finish");
        onH5Finish();
        finish();
    }

    public void onH5Finish() {
    }

    /**
     * 双击才能退出app
     */
    public void doubleBackApp() {
        // From now on, leaving the app needs a second back press within mWaitTime.
        mIsDoubleBack = true;
    }

    /**
     * 后退自身的网页
     *
     * @param callback
     */
    public void goBackSelf(String callback) {
        // The next back press calls the callback instead of leaving. onBackPressed clears the
        // flag, so each call covers one press.
        mIsGoBackSelf = true;
        mGobackCallback = callback;
    }

    public void goBackSpecified(int num) {
        // Any non-zero value stops onBackPressed from handling presses.
        mBackNum = num;
    }

    public void showLoading() {
        if (getHybirdWebView() != null) {
            // Asks the web view to show its loading state with onMessage code 400 and
            // isShowLoading set; hideLoading sends code 406 with no data.
            Bundle data = new Bundle();
            data.putBoolean("isShowLoading", true);
            getHybirdWebView().onMessage(400, data);
        }
    }

    public void hideLoading() {
        if (getHybirdWebView() != null) {
            getHybirdWebView().onMessage(406, null);
        }
    }

    // getTitleBarController: 获取标题栏controller
    public TitleBarController getTitleBarController() {
        // Screens with a transparent bar use the fragment's controller; others use the one given
        // to setTitleBarController, which may be null.
        return (isTspBar && windvaneFragment != null) ? windvaneFragment.getTitleBarController() : titleBarController;
    }

    public void setTitleBarController(TitleBarController titleBarController) {
        this.titleBarController = titleBarController;
    }

    // getWindVaneFragment: 获取WindVaneFragment
    public WindVaneFragment getWindVaneFragment() {
        return windvaneFragment;
    }

    // showTitleBar: setTitleBar visibility to VISIBLE
    public void showTitleBar() {
        TitleBarController titleBar = getTitleBarController();
        // Switches only when the current visibility differs.
        if (titleBar != null && !titleBar.getTitleBarVisibility()) {
            titleBar.setTitleBarVisibility(View.VISIBLE);
        }
    }

    // hideTitleBar: setTitleBar visibility to GONE
    public void hideTitleBar() {
        TitleBarController titleBar = getTitleBarController();
        if (titleBar != null && titleBar.getTitleBarVisibility()) {
            titleBar.setTitleBarVisibility(View.GONE);
        }
    }

    // setTitleBarBackground: 设置标题栏背景色
    public void setTitleBarBackground(Map params) {
        TitleBarController titleBar = getTitleBarController();
        if (titleBar != null && (params != null && !params.isEmpty())) {
            // Alpha defaults to 1 when it is missing or empty, and a non-numeric value makes
            // parseFloat throw. Height and colour are passed through as text, possibly null.
            String backgroundAlpha = getData(params, "backgroundAlpha");
            float alpha = (TextUtils.isEmpty(backgroundAlpha) ? 1 : Float.parseFloat(backgroundAlpha));

            titleBar.setBackgroundHeight(getData(params, "backgroundHeight"));
            titleBar.setBackgroundColor(getData(params, "backgroundColor"));
            titleBar.setBackgroundAlpha(alpha);
        }
    }

    // setTitleBarLeft: 设置标题栏左边按钮
    public void setTitleBarLeft(Map params) {
        // Each property is read as text through getData; an absent key passes null to the
        // controller. The middle and right variants below work the same way.
        TitleBarController titleBar = getTitleBarController();
        if (titleBar != null && (params != null && !params.isEmpty())) {
            titleBar.setTitlebarLeftText(getData(params, "text"));
            titleBar.setTitlebarLeftTextSize(getData(params, "textSize"));
            titleBar.setTitlebarLeftTextColor(getData(params, "textOriginColor"), getData(params, "textChangeColor"));
            titleBar.setTitlebarLeftIcon(getData(params, "iconName"));
            titleBar.setTitlebarLeftIconColor(getData(params, "iconColor"));
            titleBar.setTitlebarLeftEvent(getData(params, "clickEvent"));
        }
    }

    // setTitleBarMiddle: 设置标题栏中间区域
    public void setTitleBarMiddle(Map params) {
        TitleBarController titleBar = getTitleBarController();
        if (titleBar != null && (params != null && !params.isEmpty())) {
            titleBar.setTitlebarMiddleText(getData(params, "text"));
            titleBar.setTitlebarMiddleTextSize(getData(params, "textSize"));
            titleBar.setTitlebarMiddleTextColor(getData(params, "textOriginColor"), getData(params, "textChangeColor"));
            titleBar.setTitlebarMiddleIcon(getData(params, "iconName"));
            titleBar.setTitlebarMiddleIconColor(getData(params, "iconColor"));
            titleBar.setTitlebarMiddleEvent(getData(params, "clickEvent"));
        }
    }

    // setTitleBarRight: 设置标题栏右边按钮
    public void setTitleBarRight(Map params) {
        TitleBarController titleBar = getTitleBarController();
        if (titleBar != null && (params != null && !params.isEmpty())) {
            titleBar.setTitlebarRightText(getData(params, "text"));
            titleBar.setTitlebarRightTextSize(getData(params, "textSize"));
            titleBar.setTitlebarRightTextColor(getData(params, "textOriginColor"), getData(params, "textChangeColor"));
            titleBar.setTitlebarRightIcon(getData(params, "iconName"));
            titleBar.setTitlebarRightIconColor(getData(params, "iconColor"));
            titleBar.setTitlebarRightEvent(getData(params, "clickEvent"));
        }
    }

    /**
     * Returns the value's toString, or null if the key is absent, so numbers from the page arrive
     * as their string form.
     */
    private String getData(Map params, String type) {
        return (params.get(type) != null) ? params.get(type).toString() : null;
    }

    /**
     * Null when no fragment exists; the pull-refresh actions then do nothing.
     */
    public PullToRefreshController getRefreshController() {
        return (windvaneFragment == null) ? null : windvaneFragment.getPullToRefreshController();
    }

    // pullRefreshStart: 刷新开始
    public void pullRefreshStart(Map params) {
        if (params != null && !params.isEmpty()) {
            PullToRefreshController refreshController = getRefreshController();
            if (refreshController != null && refreshController.getEnablePullRefresh()) {
                // Only stores the page's "startRefresh" callback, and only while pull-to-refresh
                // is enabled.
                String callback = getData(params, "startRefresh");
                refreshController.setCallback(callback);
            }
        }
    }

    // pullRefreshFinish: 刷新完成
    public void pullRefreshFinish(Map params) {
        // Params must be non-empty even though no entry is read.
        if (params != null && !params.isEmpty()) {
            PullToRefreshController refreshController = getRefreshController();
            if (refreshController != null && refreshController.getEnablePullRefresh()) {
                refreshController.pullRefreshFinish();
            }
        }
    }

    // pullRefreshOpen: 刷新功能开启
    public void pullRefreshOpen() {
        PullToRefreshController refreshController = getRefreshController();
        // Changes the setting only when it differs from the requested state.
        if (refreshController != null && refreshController.getEnablePullRefresh() == false) {
            refreshController.setEnablePullRefresh(true);
        }
    }

    // pullRefreshClose: 刷新功能关闭
    public void pullRefreshClose() {
        PullToRefreshController refreshController = getRefreshController();
        if (refreshController != null && refreshController.getEnablePullRefresh()) {
            refreshController.setEnablePullRefresh(false);
        }
    }

    // setChangePosition: 设置变色
    public void setChangePosition(Map params) {
        if (params != null && !params.isEmpty()) {
            // -1 means no distance was given. A given distance is scaled to the screen height
            // before use, and a non-integer value makes parseInt throw.
            int dis = -1;
            if (params.get("distance") != null) {
                dis = Integer.parseInt(params.get("distance").toString());
            }

            if (dis != -1) {
                windvaneFragment.setFadingDistance(Utilities.getScaledHeight(this, dis));
            }
        }
    }

    // networkError: 网络问题
    public void networkError() {
        if (getHybirdWebView() != null) {
            // Signals the web view with onMessage code 408.
            getHybirdWebView().onMessage(408, null);
        }
    }

    // setTitleBarTransparent: 设置透明
    public void setTitleBarTransparent() {
        if (windvaneFragment != null) {
            windvaneFragment.setTitleBarTransparent();
        }
    }

    /**
     * get the alipay sdk version. 获取SDK版本号
     */
    public void getSDKVersion() {
        // Shows the Alipay SDK version in a toast.
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void pay(String subject, String body, String price, String tradeNo, String notifyUrl, String callbakcURL) {

        // Builds the order string, RSA-signs it, remembers the callback URL, URL-encodes only the
        // signature, then appends sign and sign_type. The blocking PayTask.pay call runs on a new
        // thread, and its result is posted to mHandler as SDK_PAY_FLAG.
        String orderInfo = getOrderInfo(subject, body, price, tradeNo, notifyUrl);

        // 对订单做RSA 签名
        String sign = sign(orderInfo);
        mPayCallBackUrl = callbakcURL;
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch does not run in
            // practice.
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(BaseFragmentActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * check whether the device has authentication alipay account.
     * 查询终端设备是否存在支付宝认证账户
     */
    public void check() {
        // Posts SDK_CHECK_FLAG with the value of isExist; mHandler shows that value in a toast.
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                new PayTask(BaseFragmentActivity.this);
                boolean isExist = false;

                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }

    /** create the order info. 创建订单信息 */
    public String getOrderInfo(String subject, String body, String price, String tradeNo, String notifyUrl) {
        // 签约合作者身份ID
        String orderInfo = "partner=\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=\"" + tradeNo + "\"";

        // 商品名称
        orderInfo += "&subject=\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=\"" + notifyUrl + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        // The result is key="value" pairs joined by '&', with values inserted without encoding.
        // For example, tradeNo "T1" and price "0.01" add &out_trade_no="T1" and &total_fee="0.01".
        return orderInfo;
    }

    /** sign the order info. 对订单信息进行签名 */
    public String sign(String content) {
        // Signs with the RSA key that SafeDuplicate returns for this application; getSignType
        // supplies the matching sign_type pair.
        return SignUtils.sign(content, SafeDuplicate.getInstance().getAlipayRSA(getApplicationContext()));
    }

    /** get the sign type we use. 获取签名方式 */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }


    /**
     * 添加支付失败日志
     *
     * @param status
     */
    private void addAlipayFailStatistics(String status) {
        // Errors while logging are swallowed, so statistics cannot interrupt the payment result
        // flow.
        try {
            PayFailLogInfo payFail = new PayFailLogInfo();
            payFail.setStatus(status);
            payFail.setType("alipay");
            StatisticsInsert.getInstance(this).insertLog("payFail", JSON.toJSONString(payFail));
        } catch (Exception e) {

        }
    }

    /**
     * 微信支付
     *
     * @param partnerId
     * @param prepay_id
     * @param nonceStr
     * @param timestamp
     * @param sign
     * @param callbackURL
     */
    public void weiXinPay(final String partnerId, final String prepay_id, final String nonceStr, final String timestamp, final String sign, final String callbackURL) {
        // Fills a PayReq with the app id and the page's prepared values, with packageValue fixed
        // to "Sign=WXPay". Setting mPayCallBackUrl and isWxPay hands the result to onResume.
        if (mIWXAPI != null && mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            req = new PayReq();
            req.appId = Constants.getAppId(this);
            req.partnerId = partnerId;
            req.prepayId = prepay_id;
            req.packageValue = "Sign=WXPay";
            req.nonceStr = nonceStr;
            req.timeStamp = timestamp;
            req.sign = sign;
            mPayCallBackUrl = callbackURL;
            isWxPay = true;
            mIWXAPI.sendReq(req);
        } else if (mIWXAPI != null && !mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(this, R.string.save_share_weixin_install2, Toast.LENGTH_LONG).show();
        } else if (mIWXAPI != null && !mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(this, R.string.save_share_weixin_version2, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Last WeChat pay request sent; it is kept on the instance.
     */
    protected PayReq req;

    /**
     * Passes a page-supplied event key to analytics unchanged.
     */
    public void umengEvent(String key) {
        MobclickAgent.onEvent(this, key);
    }

    /**
     * Adds payback=result to a callback URL, or replaces an existing payback pair. Null or empty
     * input gives null. With no "?", "?payback=result" is appended, so "pay/done" becomes
     * "pay/done?payback=fail". Otherwise the pairs are rebuilt from a HashMap, so their order may
     * change, and each pair is followed by "&": "pay/done?id=7" gives id=7&payback=fail& in some
     * order.
     */
    private String handleUrl(String url, String result) {

        String callbackUrlString;
        if (url == null || url.length() == 0) {

            callbackUrlString = null;

        } else {

            String[] urlSplits = url.split("\\?");
            if (urlSplits == null) {
                callbackUrlString = null;
            } else if (urlSplits.length == 1) {
                callbackUrlString = url + "?" + "payback" +
                        "=" + result;
            } else {
                String urlHead = urlSplits[0];
                String[] splits = urlSplits[1].split("&");
                if (splits == null || splits.length == 0) {
                    callbackUrlString = url + "?" + "payback" +
                            "=" + result;
                } else {
                    Map<String, String> queryUrlMap = new HashMap<String, String>();
                    for (String s : splits) {
                        // The limit of 2 keeps any "=" inside a value, so "a=b=c" maps a to "b=c";
                        // a pair with no "=" is dropped.
                        String[] keyString = s.split("=", 2);
                        if (keyString != null && keyString.length >= 2) {

                            queryUrlMap.put(keyString[0], keyString[1]);
                        }
                    }
                    queryUrlMap.put("payback", result);
                    callbackUrlString = urlHead + "?";
                    for (Map.Entry<String, String> entry : queryUrlMap.entrySet()) {
                        callbackUrlString = callbackUrlString + entry.getKey() + "=" + entry.getValue() + "&";
                    }
                }
            }
        }
        return callbackUrlString;
    }

    /**
     * 复制到剪切板
     *
     * @param data
     */
    private void copyToClipboard(String data) {
        // Empty text is ignored. Otherwise the new clip replaces the primary clip and a toast
        // repeats the text.
        if (!TextUtils.isEmpty(data)) {

            // 创建一个新的文本clip对象
            clipData = ClipData.newPlainText("text", data);

            // 将clip对象放置到剪贴板中
            clipboardManager.setPrimaryClip(clipData);

            Toast.makeText(getApplicationContext(), "复制成功：" + data,
                    Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 设置购物车是否显示
     *
     * @param params
     */
    private void setCartVisibility(Map params) {
        if (params != null && !params.isEmpty() && getWindVaneFragment() != null) {
            //获取是否显示购物车的标示
            String visibility = getData(params, "visibility");

            // The cart is visible only for the exact text "true"; any other value, including a
            // missing one, hides it.
            if (TextUtils.equals(visibility, "true")) {
                getWindVaneFragment().setCartVisibility(View.VISIBLE);
            } else {
                getWindVaneFragment().setCartVisibility(View.GONE);
            }

        }
    }

    /**
     * 设置购物车位置（从底部或者右边开始标注）
     *
     * @param params
     */
    private void setCartLoc(Map params) {
        if (params != null && !params.isEmpty() && getWindVaneFragment() != null) {
            //获取右边距
            String margin_right = getData(params, "marginRight");

            //获取下边距
            String margin_bottom = getData(params, "marginBottom");
            // Both margins are required, and non-integer text makes parseInt throw.
            if (TextUtils.isEmpty(margin_right) || TextUtils.isEmpty(margin_bottom)) {
                return;
            }
            getWindVaneFragment().setCartLoc(Integer.parseInt(margin_right), Integer.parseInt(margin_bottom));
        }

    }

    /**
     * Receives the SAction messages registered in onActionEvent; for both actions, message.what ==
     * 1 means success. The share callback is used once and then cleared. Bind messages carry the
     * WeChat code in msg.
     */
    @Override
    public void watch(String action, SActionMessage message) {
        if ("weixin_share".equals(action) && !TextUtils.isEmpty(mWeiXinCallback)) {
            boolean isSuccess = message.what == 1;
            hyBirdLoadUrl("javascript:" + mWeiXinCallback + "('" + isSuccess + "')");
            mWeiXinCallback = "";
        } else if ("weixin_bind".equals(action)) {
            boolean isSuccess = message.what == 1;
            bindWeixin(message.msg, isSuccess);
        }
    }

    /**
     * An empty code reports 'false' at once. Otherwise binding is set so that checkBindStatus
     * reports nothing, and the server result decides the toast; on success, cookies are synced
     * before the callback. The callback receives isOK from the watcher rather than a fixed 'true',
     * and is cleared in both cases.
     */
    private void bindWeixin(String wxCode, final boolean isOK) {
        if (!TextUtils.isEmpty(wxCode)) {
            binding = true;
            LoginContext.getInstance(this).bindWeixin(wxCode, new LoginCallback() {
                @Override
                public void loginStatus(String response, int code) {
                    if (LoginErrorCode.SUCCESS.getValue() == code) {
                        if (!TextUtils.isEmpty(mBindCallback)) {
                            syncCookie();
                            hyBirdLoadUrl("javascript:" + mBindCallback + "('" + isOK + "')");
                        }
                        LoginContext.getInstance(BaseFragmentActivity.this).showToast(0, "绑定成功");
                    } else {
                        if (!TextUtils.isEmpty(mBindCallback)) {
                            hyBirdLoadUrl("javascript:" + mBindCallback + "('" + isOK + "')");
                        }
                        LoginContext.getInstance(BaseFragmentActivity.this).showToast(-1, response);
                    }
                    mBindCallback = null;
                }
            });
        } else {
            if (!TextUtils.isEmpty(mBindCallback)) {
                hyBirdLoadUrl("javascript:" + mBindCallback + "('false')");
            }
            mBindCallback = null;
            LoginContext.getInstance(this).showToast(1, "绑定失败");
        }
    }

    /**
     * Same flow as bindWeixin, but it needs both the token and the uid, and it reports a fixed
     * 'true' or 'false'.
     */
    private void bindWeibo(String accessToken, String wbUId) {
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(wbUId)) {
            binding = true;
            LoginContext.getInstance(this).bindWeibo(accessToken, wbUId, new LoginCallback() {
                @Override
                public void loginStatus(String data, int code) {
                    if (LoginErrorCode.SUCCESS.getValue() == code) {
                        if (!TextUtils.isEmpty(mBindCallback)) {
                            syncCookie();
                            hyBirdLoadUrl("javascript:" + mBindCallback + "('true')");
                        }
                        LoginContext.getInstance(BaseFragmentActivity.this).showToast(0, "绑定成功");
                    } else {
                        if (!TextUtils.isEmpty(mBindCallback)) {
                            hyBirdLoadUrl("javascript:" + mBindCallback + "('false')");
                        }
                        LoginContext.getInstance(BaseFragmentActivity.this).showToast(-1, data);
                    }
                    mBindCallback = null;
                }
            });
        } else {
            if (!TextUtils.isEmpty(mBindCallback)) {
                hyBirdLoadUrl("javascript:" + mBindCallback + "('false')");
            }
            mBindCallback = null;
            LoginContext.getInstance(this).showToast(1, "绑定失败");
        }
    }

    /**
     * Same flow, keyed on the auth code; nick is passed to the login context as given.
     */
    private void bindTaobao(String tbCode, final String nick) {
        if (!TextUtils.isEmpty(tbCode)) {
            binding = true;
            LoginContext.getInstance(this).bindTaobao(tbCode, nick, new LoginCallback() {
                @Override
                public void loginStatus(String response, int resCode) {
                    if (LoginErrorCode.SUCCESS.getValue() == resCode) {
                        if (!TextUtils.isEmpty(mBindCallback)) {
                            syncCookie();
                            hyBirdLoadUrl("javascript:" + mBindCallback + "('true')");
                        }
                        LoginContext.getInstance(BaseFragmentActivity.this).showToast(0, "绑定成功");
                    } else {
                        if (!TextUtils.isEmpty(mBindCallback)) {
                            hyBirdLoadUrl("javascript:" + mBindCallback + "('false')");
                        }
                        LoginContext.getInstance(BaseFragmentActivity.this).showToast(-1, response);
                    }
                    mBindCallback = null;
                }
            });
        } else {
            if (!TextUtils.isEmpty(mBindCallback)) {
                hyBirdLoadUrl("javascript:" + mBindCallback + "('false')");
            }
            mBindCallback = null;
            LoginContext.getInstance(this).showToast(1, "绑定失败");
        }
    }

    /**
     * Called on every resume. If a bind callback is pending, no bind request was sent and the
     * activity had been stopped, the flow counts as abandoned and the page hears 'false'. Taobao
     * binds (bindType 3) are left out. Both flags are reset afterwards, and mBindCallback keeps
     * its value.
     */
    private void checkBindStatus() {
        if (!TextUtils.isEmpty(mBindCallback) && !binding && onStop && 3 != bindType) {
            syncCookie();
            hyBirdLoadUrl("javascript:" + mBindCallback + "('false')");
            LoginContext.getInstance(this).showToast(1, "绑定失败");
        }
        binding = false;
        onStop = false;
    }

    @Override
    public void onWeiboComplete(String uid, String token) {
        // Binds only when uid, token and a pending callback are all present. If a value is missing
        // while a callback is pending, the page hears 'false' and no toast is shown.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(mBindCallback)) {
            bindWeibo(token, uid);
        } else if (!TextUtils.isEmpty(mBindCallback)) {
            hyBirdLoadUrl("javascript:" + mBindCallback + "('false')");
            mBindCallback = null;
        }
    }

    @Override
    public void onWeiboException(String msg) {
        // An exception and a cancel end the bind the same way: cookies are synced, 'false' is
        // reported if a callback is pending, the callback is cleared, and a failure toast is
        // shown.
        syncCookie();
        if (!TextUtils.isEmpty(mBindCallback)) {
            hyBirdLoadUrl("javascript:" + mBindCallback + "('false')");
        }
        mBindCallback = null;
        LoginContext.getInstance(this).showToast(1, "绑定失败");
    }

    @Override
    public void onWeiboCancel() {
        syncCookie();
        if (!TextUtils.isEmpty(mBindCallback)) {
            hyBirdLoadUrl("javascript:" + mBindCallback + "('false')");
        }
        mBindCallback = null;
        LoginContext.getInstance(this).showToast(1, "绑定失败");
    }

    @Override
    public void onTaobaoSuccess(String userId, String nick, String authCode) {
        // Needs userId, authCode and a pending callback; otherwise it reports 'false' when a
        // callback is pending.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(authCode) && !TextUtils.isEmpty(mBindCallback)) {
            bindTaobao(authCode, nick);
        } else if (!TextUtils.isEmpty(mBindCallback)) {
            hyBirdLoadUrl("javascript:" + mBindCallback + "('false')");
            mBindCallback = null;
        }
    }

    @Override
    public void onTaobaoFailure(int code, String msg) {
        // Handled the same way as a Weibo failure: 'false' is reported if a callback is pending,
        // the callback is cleared, and a failure toast is shown.
        syncCookie();
        if (!TextUtils.isEmpty(mBindCallback)) {
            syncCookie();
            hyBirdLoadUrl("javascript:" + mBindCallback + "('false')");
        }
        mBindCallback = null;
        LoginContext.getInstance(this).showToast(1, "绑定失败");
    }
}
