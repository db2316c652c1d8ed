/*
 * Serves as the shared base activity for pages that host a hybrid web view. It turns named actions
 * sent from page script into native work and reports results back by loading
 * "javascript:callback('value')" URLs into that web view. Actions arrive through onActionEvent,
 * which dispatches on the action name. Results of work done by other modules come back through
 * onTrigger, for event names registered with SActionManager just before that work starts. Payment
 * flows share one pending callback field, mPayCallBackUrl: each flow sets it when it starts and
 * clears it once the result is reported.
 */
package com.raldavik.sjlh.app.main.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.company.cube.mints.base.MintsBaseActivity;
import com.raldavik.alipay.PayResult;
import com.raldavik.alipay.SignUtils;
import com.raldavik.glue.SAction;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.network.FileBinary;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ILogin;
import com.raldavik.runtime.IPay;
import com.raldavik.runtime.IPush;
import com.raldavik.runtime.IUpdate;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.security.Safe;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.base.BaseImpl;
import com.raldavik.sjlh.app.main.anim.GoodsToCartAnimation;
import com.raldavik.sjlh.app.main.controller.CartManager;
import com.raldavik.sjlh.app.main.controller.PullToRefreshController;
import com.melteno.garsabex.controller.TitleBarController;
import com.raldavik.sjlh.app.main.fragment.WindVaneFragment;
import com.raldavik.sjlh.app.main.module.connection.toolkit.SignatureTool;
import com.raldavik.sjlh.app.main.module.glue.ActionEvent;
import com.raldavik.sjlh.app.main.module.glue.ActionProcessResult;
import com.raldavik.sjlh.app.main.module.glue.ActivityActions;
import com.raldavik.sjlh.app.main.module.glue.CHybridWebViewClient;
import com.raldavik.sjlh.app.main.module.glue.DataLinker;
import com.raldavik.sjlh.app.main.module.glue.WebActionManager;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;
import com.raldavik.sjlh.app.main.toolkit.SensorEventListener;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.view.SDialog;
import com.raldavik.sjlh.wxapi.SnsUtils;
import com.raldavik.toast.ToastUtils;
import com.raldavik.utils.BitmapUtils;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.JsonMapper;
import com.raldavik.utils.SLog;
import com.raldavik.utils.UrlUtils;
import com.raldavik.utils.Utilities;
import com.raldavik.webview.HybridWebView;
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
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseFragmentActivity extends MintsBaseActivity implements
        CHybridWebViewClient.WebActionTarget, SensorEventListener.ShakeListener,
        SActionManager.SActionWatcher, IPageTracker {

    /**
     * Holds at most one progress dialog. showLoadingDialog dismisses any earlier dialog before
     * storing the new one, and hideLoadingDialog sets the field to null, so repeated hides do
     * nothing.
     */
    protected Dialog mLoadingDialog;
    public static final int GO_TO_SCAN_REQUEST_CODE = 101;

    /**
     * These are the what codes handled by mHandler. SDK_PAY_FLAG carries the raw Alipay result
     * string, SDK_CHECK_FLAG carries a boolean that is shown in a toast, MSG_ONFINISH finishes the
     * activity, and MSG_PAY_RESULT reports the stored payResult to the page.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private static final int MSG_ONFINISH = 3;
    private static final int MSG_PAY_RESULT = 4;

    private static final String PARTNER = "";
    private static final String SELLER = "";

    private static final int THUMB_SIZE = 120;
    /**
     * The timeline share methods compare getWXAppSupportAPI against this minimum before sharing to
     * the timeline scene; below it they only show a toast.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * Created in onCreate only when needWXAPI is true. Every share and WeChat pay entry point
     * checks it for null first, so without it those actions return or do nothing.
     */
    private IWXAPI mIWXAPI;
    protected PayReq req;
    /**
     * onResume reads the "payback" value from these preferences after a WeChat pay returns; it
     * falls back to "fail" when the key is absent.
     */
    private SharedPreferences mJsSharedPreferences;
    private BaseImpl baseImpl;
    private ClipboardManager clipboardManager;
    private ClipData clipData;

    protected TitleBarController titleBarController;
    protected GoodsToCartAnimation goodsToCartAnimation;
    protected WindVaneFragment windvaneFragment;
    protected String url;
    protected boolean isTspBar;

    /**
     * The pending payment callback, which is either a JS function name or a URL containing "http"
     * (see handleUrl). Each pay entry point sets it, and reporting a result clears it. A newer pay
     * call overwrites an older pending one. onTrigger's sdg_pay and set_pwd_to_pay branches only
     * report while it is non-empty.
     */
    protected String mPayCallBackUrl = null;
    /**
     * Read once in onCreate after super.onCreate. A subclass must set it to true in a field
     * initializer or constructor to get a WeChat API instance; otherwise mIWXAPI stays null.
     */
    protected boolean needWXAPI = false;
    /**
     * Written on the main thread by the SDK_PAY_FLAG branch and read later by the MSG_PAY_RESULT
     * runnable. It holds "success", "inprocess" or "fail".
     */
    private String payResult = null;
    /**
     * True from the moment a WeChat pay request is sent until the next onResume. That onResume
     * uses it to report the stored payback value exactly once.
     */
    private boolean isWxPay = false;
    /**
     * Set by the doubleback action. When true, the first back press shows an exit hint instead of
     * finishing; see onBackPressed.
     */
    protected boolean mIsDoubleBack = false;

    //返回时先回调js，不直接关闭页面
    protected boolean mIsGoBackSelf = false;
    protected int mBackNum = 0;//需要返回的层数，不为0时返回键不做处理

    public boolean mIsNeedDisplayReload = false; //重新显示页面时是否需要回调js
    public String mReloadCallback = "";
    public String mSyncCallback = "";
    protected String mGobackCallback = ""; //gobackself回调函数，可以填""
    protected String mOpenPicCallback = "";
    protected String mScanCallback = "";
    private String mWeiXinCallback = "";

    private volatile String mBindCallback = null;

    private boolean binding = false;

    private boolean onStop = false;

    private int bindType = 0;

    //应用是否处于前台
    protected boolean isActive = true;
    private long enterBackgroundTime;
    private long enterForegroundTime;

    /**
     * mBackTouchTime is the time of the last back press that showed the exit hint. mWaitTime, 2000
     * ms, is the window in which a second press finishes the activity.
     */
    protected long mBackTouchTime = 0L;
    protected long mWaitTime = 2000L;
    /**
     * Suppresses repeated "accountCheckLogin" checks while one is pending. It is set when that
     * check starts. It is cleared when the check_login_status result arrives, when a checkLogin
     * with any other callback comes in, and in onDestroy.
     */
    private volatile boolean accountClicked = false;

    private boolean isMarsoo = false;


    /**
     * Bound to the main looper, so Alipay worker threads can post here and the branches below run
     * on the main thread. A subclass can consume any message first by returning true from
     * interruptMessage.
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
                    // msg.obj is the raw string returned by PayTask.pay; PayResult extracts the
                    // status code from it.
                    PayResult payResult = new PayResult((String) msg.obj);

                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        BaseFragmentActivity.this.payResult = ("success");
                        mHandler.sendEmptyMessage(MSG_PAY_RESULT);
                    } else if (TextUtils.equals(resultInfo, "6001")) {
                        // 用户中途取消，不需要通知
                    } else {
                        // Every status other than "9000" and "6001" is traced as a failure. "8000"
                        // is still traced, but the page is told "inprocess"; every other code
                        // becomes "fail".
                        addAlipayFailStatistics(resultInfo);
                        if (TextUtils.equals(resultInfo, "8000")) {
                            BaseFragmentActivity.this.payResult = ("inprocess");
                        } else {
                            BaseFragmentActivity.this.payResult = ("fail");
                        }
                        mHandler.sendEmptyMessage(MSG_PAY_RESULT);
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(BaseFragmentActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                case MSG_ONFINISH: {
                    finish();
                    break;
                }
                case MSG_PAY_RESULT: {

                    // The report is posted to the web view's queue. Inside the runnable, the null
                    // check makes a second MSG_PAY_RESULT do nothing, because the first run clears
                    // mPayCallBackUrl. Example: callback "onPaid" with payResult "success" loads
                    // "javascript:onPaid('success')".
                    if (BaseFragmentActivity.this.getHybirdWebView() != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (mPayCallBackUrl != null) {
                                    String webUrl = handleUrl(mPayCallBackUrl, payResult);
                                    mPayCallBackUrl = null;
                                    hybridLoadUrl(webUrl);
                                }
                            }
                        };
                        BaseFragmentActivity.this.getHybirdWebView().post(runnable);
                    }
                    break;
                }

                default:
                    break;
            }
        }

    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // baseImpl is notified from onResume and onStop, together with this activity and its
        // referrer id.
        baseImpl = BaseImpl.getInstance();
        mJsSharedPreferences = PreferenceProvider.instance(this).getJSParamsPreference();
        if (needWXAPI) {
            mIWXAPI = WXAPIFactory.createWXAPI(this, Constants.getWXAppId(), false);
            mIWXAPI.registerApp(Constants.getWXAppId());
        }
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The action list is static, so the first instance builds it from ActivityActions and all
        // later instances reuse it. actionHit needs it to be non-null.
        if (mActionCollections == null) {
            mActionCollections = DataLinker.WebActionCollections.setUpActions(ActivityActions.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //微信支付返回后回调支付结果
        if (isWxPay && mPayCallBackUrl != null && getHybirdWebView() != null) {
            String payback = mJsSharedPreferences.getString("payback", "fail");
            hybridLoadUrl(handleUrl(mPayCallBackUrl, payback));
            mPayCallBackUrl = null;
            isWxPay = false;
        }
        if (mIsNeedDisplayReload) {
            // The flag is cleared before the page is called, so each needDisplayReload request
            // fires the reload callback on only one resume.
            mIsNeedDisplayReload = false;
            hybridLoadUrl("javascript:" + mReloadCallback + "('')");
        }
        if (baseImpl != null) {
            baseImpl.onResume(this);
        }
        // Pairs with onStop, which clears isActive when the app goes to the background.
        // enterForeground is therefore reported once per return, not on every resume.
        if (!isActive) {
            isActive = true;
            ModuleManager.enterForeground();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

        // The background state is decided by Utilities.isInBackground, not by this activity
        // stopping. Only when that check is true is isActive cleared and enterBackground reported.
        if (Utilities.isInBackground(this)) {
            isActive = false;
            ModuleManager.enterBackground();
        }
        if (baseImpl != null) {
            baseImpl.onStop(this, getReferrerId());
        }
        onStop = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from SActionManager, so events it registered for in onActionEvent
        // or the pay methods are no longer delivered to it.
        SActionManager.getInstance().unregisterActionWatch(this);
        if (mIWXAPI != null) {
            mIWXAPI.detach();
        }
        accountClicked = false;
    }

    @SuppressLint("InlinedApi")
    private void hideVirtualButtons() {
        // SYSTEM_UI_FLAG_IMMERSIVE is only available from KitKat on, hence the version check. On
        // older devices nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    @SuppressLint("WorldWriteableFiles")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While a page has asked to go back a set number of levels through gobackspecified, the
        // back key is swallowed entirely.
        if (mBackNum != 0) {
            return;
        }
        // gobackself is one-shot: the flag is cleared and the page's callback runs instead of
        // closing. Without a fragment or web view, the press falls through to the normal handling
        // below.
        if (mIsGoBackSelf) {  //返回自己
            if (windvaneFragment != null && getHybirdWebView() != null) {
                mIsGoBackSelf = false;
                hybridLoadUrl("javascript:" + mGobackCallback + "('')");
                return;
            }
        }
        // Without double-back the activity finishes at once. With double-back: a press at t=10000
        // with mBackTouchTime 0 shows the hint and records 10000. A press at 11500 is within 2000
        // ms and finishes. A press at 12500 would show the hint again.
        long currentTime = System.currentTimeMillis();
        if (mIsDoubleBack && currentTime - mBackTouchTime >= mWaitTime) {
            Toast.makeText(getApplicationContext(), "再按一次退出" + Utilities.getAppName(this), Toast.LENGTH_SHORT).show();
            mBackTouchTime = currentTime;
        } else {
            finish();
        }
    }

    @Override
    public void onShake() {
        SDialog dialog = new SDialog(BaseFragmentActivity.this, 10);
        dialog.setDialogListener(new SDialog.DialogListener() {

            @Override
            public void whichClick(int type) {
            }
        });
    }

    /**
     * Removes a WebActionManager watcher only when this activity implements WebActionWatcher;
     * otherwise it does nothing.
     */
    protected void unRegisterActionWatch() {
        if (this instanceof WebActionManager.WebActionWatcher) {
            WebActionManager.WebActionWatcher watcher = (WebActionManager.WebActionWatcher) this;
            WebActionManager.getInstance().unregisterActionWatch(watcher);
        }
    }

//******************************************图片的拍摄或获取************************************************************

    private static final int CHOOSE_PICTURE = 1;
    /**
     * CROP and CHOOSE_PICTURE above are the request codes showPicturePicker passes to
     * startActivityForResult, without and with cropping. CROP_PICTURE and CAMERA_PICTURE complete
     * the set.
     */
    private static final int CROP = 2;
    private static final int CROP_PICTURE = 3;
    private static final int CAMERA_PICTURE = 4;

    /**
     * Runs when the get_photo_path event delivers a local path. It posts the file as the request
     * stream to the upload URL. UploadFilePresenter's methods receive the answer through the name
     * "uploadFile". The catch here covers only failures to build or send the request.
     */
    private void uploadFile(String mPicpath) {
        String url = UrlProvider.getUploadImageStreamUrl();
        File file = new File(mPicpath);
        // 调用异步的方法上传
        UploadFilePresenter presenter = new UploadFilePresenter();
        try {
            RequestBuilder.obtain()
                    .postJson()
                    .setUrl(url)

                    .postStream(new FileBinary(file))
                    .into(presenter, "uploadFile")
                    .buildStringRequest().send();
        } catch (Exception e) {
            e.printStackTrace();
            hideLoadingDialog();
            showToast("图片上传失败，请重试");
        }
    }

    private class UploadFilePresenter {
        @NetworkCallback(name = "uploadFile", type = ResponseType.SUCCESS)
        private void uploadFileSuccess(String response) {
            Map responseMap = JsonMapper.json2map(response);
            String code = (String) responseMap.get("code");
            // Success needs "code" to be "0" in the JSON body. Any other code gets the same
            // dialog-and-toast handling as a network failure.
            if (TextUtils.equals(code, "0")) {
                String key = (String) responseMap.get("key");
                String result = null;
                if (!TextUtils.isEmpty(key)) {
                    // The pattern strips all whitespace from the returned key; for example " ab
                    // c\n" becomes "abc". A missing or empty key leaves result null, which string
                    // concatenation in callbackWebView turns into the text null.
                    Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                    Matcher m = p.matcher(key);
                    result = m.replaceAll("");
                }
                if (getHybirdWebView() != null) {
                    final String mergeResult = result;
                    // The page callback and the dialog dismissal both run on the main thread. The
                    // dialog shown before the upload is closed here.
                    BaseFragmentActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callbackWebView(mOpenPicCallback, mergeResult);
                            hideLoadingDialog();
                        }
                    });
                }
            }else{
                hideLoadingDialog();
                showToast("图片上传失败，请重试");
            }
        }

        @NetworkCallback(name = "uploadFile", type = ResponseType.FAILED)
        private void uploadFileFailed(CommonError error) {
            hideLoadingDialog();
            showToast("图片上传失败，请重试");
        }
    }

    /**
     * 获取HybridWebView.
     *
     * @return 当前fragment中的webview，没有时返回null
     */
    protected HybridWebView getHybirdWebView() {
        // Returns null until windvaneFragment is set and its web view exists. Every script call in
        // this class goes through this method, so calls made before then are dropped.
        if (windvaneFragment != null && windvaneFragment.getWebView() != null) {
            return windvaneFragment.getWebView();
        } else {
            return null;
        }
    }

    /**
     * Drops the URL without an error when there is no web view.
     */
    protected void hybridLoadUrl(String url) {
        if (getHybirdWebView() == null) {
            return;
        }
        getHybirdWebView().loadUrl(url);
    }

    /**
     * 同步cookie
     */
    protected void syncCookie() {
        if (windvaneFragment != null) {
            windvaneFragment.syncCookies();
        }
    }

    /**
     * 回调给js.
     *
     * @param mCallback 回调id
     * @param result    回调参数
     */
    protected void callbackWebView(String mCallback, String result) {
        // result is placed between single quotes as it is. Example: callback "onPic" and result
        // "k1" load "javascript:onPic('k1')" on the main thread.
        final String callback = mCallback;
        final String pic = result;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hybridLoadUrl("javascript:" + callback + "('" + pic + "')");
            }
        });
    }

    /**
     * 刷新webview.
     */
    public void refreshWebView() {
        // The reload is posted to the web view's own queue, so it runs on the UI thread whichever
        // thread calls this method.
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
     * 在主线程显示Toast.
     *
     * @param toastText 要显示的内容
     */
    private void showToast(final String toastText) {
        // Posts the toast to the main thread, so callers on any thread, such as network callbacks,
        // can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseFragmentActivity.this, toastText, Toast.LENGTH_SHORT).show();
            }
        });
    }
//*********************************************************************************************************************

    private static List<String> mActionCollections;

    @Override
    public boolean actionHit(String action) {
        if (action == null) {
            return false;
        }
        return mActionCollections.contains(action);
    }

    @Override
    public ActionProcessResult onActionEvent(ActionEvent event) {
        String text;
        String action = event.getAction();
        Map params = event.getParams();
        if ("showTitleBar".equalsIgnoreCase(action)) {
            showTitleBar();
            return new ActionProcessResult(true, "true");
        }
        if ("hideTitleBar".equalsIgnoreCase(action)) {
            hideTitleBar();
            return new ActionProcessResult(true, "true");
        }
        if ("setTitleBarBackground".equalsIgnoreCase(action)) {
            setTitleBarBackground(params);
            return new ActionProcessResult(true, "true");
        }
        if ("setTitleBarLeft".equalsIgnoreCase(action)) {
            setTitleBarLeft(params);
            return new ActionProcessResult(true, "true");
        }
        if ("setTitleBarMiddle".equalsIgnoreCase(action)) {
            setTitleBarMiddle(params);
            return new ActionProcessResult(true, "true");
        }
        if ("setTitleBarRight".equalsIgnoreCase(action)) {
            setTitleBarRight(params);
            return new ActionProcessResult(true, "true");
        }
        if ("pullRefreshStart".equalsIgnoreCase(action)) {
            pullRefreshStart(params);
            return new ActionProcessResult(true, "true");
        }
        if ("pullRefreshFinish".equalsIgnoreCase(action)) {
            pullRefreshFinish(params);
            return new ActionProcessResult(true, "true");
        }
        if ("pullRefreshOpen".equalsIgnoreCase(action)) {
            pullRefreshOpen();
            return new ActionProcessResult(true, "true");
        }
        if ("pullRefreshClose".equalsIgnoreCase(action)) {
            pullRefreshClose();
            return new ActionProcessResult(true, "true");
        }
        if ("setChangePos".equalsIgnoreCase(action)) {
            setChangePosition(params);
            return new ActionProcessResult(true, "true");
        }
        if ("netWorkError".equalsIgnoreCase(action)) {
            networkError();
            return new ActionProcessResult(true, "true");
        }
        if ("setAlpha".equalsIgnoreCase(action)) {
            setTitleBarTransparent();
            return new ActionProcessResult(true, "true");
        }

        if ("showAlert".equalsIgnoreCase(action)) {
            text = params.get("title") + " : " + (String) params.get("content");
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();

        } else if ("page".equalsIgnoreCase(action)) {
            // Opens a new WindVaneActivity in a new task. The page's url is passed both as
            // entry_url and as from_html_url, and the intent is marked as coming from HTML.
            String url = String.valueOf(params.get("url"));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(this, WindVaneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("entry_url", url);
            intent.putExtra("is_from_html", true);
            intent.putExtra("from_html_url", url);
            startActivity(intent);

        } else if ("openPicPicker".equalsIgnoreCase(action)) {
            // The callback is stored through getPhoto. The chosen path later comes back as the
            // get_photo_path event and goes to uploadFile. Cropping is requested only when
            // needCrop is exactly "true".
            String mOpenPicCallback = String.valueOf(params.get("callback"));
            if (params.get("needCrop") == null) {
                SActionManager.getInstance().registerActionWatch(this, "get_photo_path");
                getPhoto(mOpenPicCallback, false);
                return new ActionProcessResult(true, "true");
            }
            String needCrop = String.valueOf(params.get("needCrop"));
            SActionManager.getInstance().registerActionWatch(this, "get_photo_path");
            if (!TextUtils.isEmpty(needCrop) && TextUtils.equals(needCrop, "true")) {
                getPhoto(mOpenPicCallback, true);
            } else {
                getPhoto(mOpenPicCallback, false);
            }
        } else if ("openScan".equalsIgnoreCase(action)) {
            // Registers for the scan message action before the scanner starts, so its result
            // reaches onTrigger and then handleScanResult.
            String mScanCallback = String.valueOf(params.get("callback"));
            SActionManager.getInstance().registerActionWatch(this, SAction.getScanMessageAction(this));
            goToScanActivity(mScanCallback);
        } else if ("backNavigation".equalsIgnoreCase(action)) {
            H5Finish();
        } else if ("weixin".equalsIgnoreCase(action)) {
            // Urls ending in jpg or png are shared as images; others are shared as web links with
            // a title, description and thumbnail. Type "shareFriend" goes to a chat; any other
            // type goes to the timeline. The outcome returns as "weixin_share" to onTrigger, which
            // calls mWeiXinCallback.
            String type = String.valueOf(params.get("type"));
            String title = String.valueOf(params.get("title"));
            String description = String.valueOf(params.get("description"));
            String url = String.valueOf(params.get("url"));
            String imgUrl = String.valueOf(params.get("imgUrl"));
            mWeiXinCallback = String.valueOf(params.get("callback"));
            SActionManager.getInstance().registerActionWatch(this, "weixin_share");
            boolean isImgUrl = false;
            if (UrlUtils.getSuffix(url).equals("jpg") || UrlUtils.getSuffix(url).equals("png")) {
                isImgUrl = true;
            }
            if (type.equals("shareFriend")) {
                if (isImgUrl) {
                    shareImgToWeixin(url);
                } else {
                    shareLinkToWeixin(title, description, url, imgUrl);
                }
            } else {
                if (isImgUrl) {
                    shareImgToFriends(url);
                } else {
                    shareLinkToFriends(title, description, url, imgUrl);
                }
            }
        } else if ("displayReload".equalsIgnoreCase(action)) {
            needDisplayReload(String.valueOf(params.get("callback")));
        } else if ("syncShopcart".equalsIgnoreCase(action)) {
            mSyncCallback = String.valueOf(params.get("callback"));
        } else if ("alipay".equalsIgnoreCase(action)) {
            // The local callback is handed to pay, which stores it in mPayCallBackUrl before the
            // worker thread starts; the result comes back through mHandler.
            String orderStr = String.valueOf(params.get("orderStr"));
            String mPayCallBackUrl = String.valueOf(params.get("callback"));
            pay(orderStr, mPayCallBackUrl);
        } else if ("dfire_alipay".equalsIgnoreCase(action)) {
            // dfire_alipay and marsooo_alipay run the same Alipay flow as alipay. The only
            // difference is that marsooo_alipay takes its callback from "callbackURL".
            dFireAlipay(String.valueOf(params.get("orderStr")), String.valueOf(params.get("callback")));
        } else if ("marsooo_alipay".equalsIgnoreCase(action)) {
            marsAlipay(String.valueOf(params.get("orderStr")), String.valueOf(params.get("callbackURL")));
        } else if ("alipayCheck".equalsIgnoreCase(action)) {
            check();
        } else if ("weixinpay".equalsIgnoreCase(action)) {
            weiXinPay(String.valueOf(params.get("partnerid")), String.valueOf(params.get("prepayid")), String.valueOf(params.get("noncestr")), String.valueOf(params.get("timestamp")), String.valueOf(params.get("sign")), String.valueOf(params.get("callback")));
        } else if ("dfire_weixinpay".equalsIgnoreCase(action)) {
            dFireWeiXinPay(String.valueOf(params.get("appid")), String.valueOf(params.get("partnerid")), String.valueOf(params.get("prepayid")), String.valueOf(params.get("noncestr")),
                    String.valueOf(params.get("timestamp")), String.valueOf(params.get("package")), String.valueOf(params.get("sign")), String.valueOf(params.get("callback")));
        } else if ("doubleback".equalsIgnoreCase(action)) {
            doubleBackApp();
        } else if ("gobackself".equalsIgnoreCase(action)) {
            goBackSelf(String.valueOf(params.get("callback")));
        } else if ("gobackspecified".equalsIgnoreCase(action)) {
            // backNum is parsed from text. A missing value (the text "null") or non-digits throw
            // NumberFormatException out of this method. Any parsed value other than 0 then blocks
            // the back key.
            goBackSpecified(Integer.valueOf(String.valueOf(params.get("backNum"))));
        } else if ("showLoading".equalsIgnoreCase(action)) {
            showLoading();
        } else if ("hideLoading".equalsIgnoreCase(action)) {
            hideLoading();
        } else if ("opengps".equalsIgnoreCase(action)) {
            // Tries the location settings screen first. If no activity handles it, the general
            // settings screen is opened instead; a second failure is only logged.
            Intent intent;
            intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                intent.setAction(Settings.ACTION_SETTINGS);
                try {
                    startActivity(intent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } else if ("umengEvent".equalsIgnoreCase(action)) {
            if (params != null && params.get("umengevent") != null) {
                umengEvent(String.valueOf(params.get("umengevent")));
            }
        } else if ("orderAnim".equalsIgnoreCase(action)) {
            // Start coordinates are required. Fractional parts are cut off, so "12.7" becomes
            // "12". Values that are not plain digits, such as "-5", end the action without effect.
            // The digits are then converted through DisplayUtils.dip2px.
            if (params != null && params.size() > 0) {
                final int[] loc_start;
                String x_value = params.get("x") == null ? null : params.get("x").toString();
                String y_value = params.get("y") == null ? null : params.get("y").toString();
                String x_end =   params.get("x_end") == null ? null : params.get("x_end").toString();
                String y_end =   params.get("y_end") == null ? null : params.get("y_end").toString();

                if (TextUtils.isEmpty(x_value) || TextUtils.isEmpty(y_value)) {
                    return new ActionProcessResult(true, "true");
                }
                if (x_value.contains(".")) {
                    x_value = x_value.split("\\.")[0];
                }
                if (y_value.contains(".")) {
                    y_value = y_value.split("\\.")[0];
                }
                Pattern pattern = Pattern.compile("[0-9]*");
                Matcher matcher_x = pattern.matcher(x_value);
                Matcher matcher_y = pattern.matcher(y_value);
                if (matcher_x.matches() && matcher_y.matches()) {
                    loc_start = new int[2];
                    loc_start[0] = DisplayUtils.dip2px(this, Integer.valueOf(x_value));
                    loc_start[1] = DisplayUtils.dip2px(this, Integer.valueOf(y_value));
                } else {
                    return new ActionProcessResult(true, "true");
                }
                final int[] loc_end;
                // A Workspace animates from the start point only, with a null end. A
                // WindVaneActivity also needs x_end and y_end, which are trimmed and checked the
                // same way. Any other activity does nothing.
                if (this instanceof Workspace) {

                    final Workspace workspace = (Workspace) this;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            workspace.setAnim(loc_start, null);
                        }
                    });

                } else if (this instanceof WindVaneActivity) {
                    final WindVaneActivity windVaneActivity = (WindVaneActivity) this;
                    if (TextUtils.isEmpty(x_end) || TextUtils.isEmpty(y_end)) {
                        return new ActionProcessResult(true, "true");
                    }

                    if (x_end.contains(".")) {
                        x_end = x_end.split("\\.")[0];
                    }
                    if (y_end.contains(".")) {
                        y_end = y_end.split("\\.")[0];
                    }

                    Matcher matcher_x_end = pattern.matcher(x_end);
                    Matcher matcher_y_end = pattern.matcher(y_end);
                    if (matcher_x_end.matches() && matcher_y_end.matches()) {
                        loc_end = new int[2];
                        loc_end[0] = DisplayUtils.dip2px(this, Integer.valueOf(x_end));
                        loc_end[1] = DisplayUtils.dip2px(this, Integer.valueOf(y_end));
                    } else {
                        return new ActionProcessResult(true, "true");
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            windVaneActivity.setAnim(loc_start, loc_end);
                        }
                    });

                }
            }
        } else if ("startNativePage".equalsIgnoreCase(action)) {
            // Only a String url starts a native page; the web view's current URL is passed along
            // as the referrer.
            Object url = params.get("url");
            String callback = String.valueOf(params.get("callback"));
            String refer = event.getWebView().getUrl();
            String spm = String.valueOf(params.get("spm"));
            if (url instanceof String) {
                NewPageGenerator.startNativePageByWebView(this, (String) url, callback, refer, spm);
            }
        } else if ("weixinImg".equalsIgnoreCase(action)) {
            String type = String.valueOf(params.get("type"));
            String imgUrl = String.valueOf(params.get("url"));
            if (type.equals("shareFriend")) {
                shareImgToWeixin(imgUrl);
            } else {
                shareImgToFriends(imgUrl);
            }

        } else if ("copyToClipboard".equalsIgnoreCase(action)) {
            String data = String.valueOf(params.get("data"));
            copyToClipboard(data);
            return new ActionProcessResult(true, "true");
        } else if ("setCartLoc".equalsIgnoreCase(action)) {
            setCartLoc(params);
        } else if ("setCartVisibility".equalsIgnoreCase(action)) {
            setCartVisibility(params);
        } else if ("weixinAuthorize".equalsIgnoreCase(action) || "weiboAuthorize".equalsIgnoreCase(action) || "taobaoAuthorize".equalsIgnoreCase(action)) {
            //授权动作在此不做处理
        } else if ("login_in_app".equalsIgnoreCase(action)) {
            // Works on the event URL. Without "redirectUrl=" no login event is set, but the login
            // page still opens below. If the URL contains "page=new-app-page", a successful login
            // opens the decoded text after "redirectUrl=" as a new page. Otherwise the fragment
            // comes back and refreshes its web view.
            final WebView webView = event.getWebView();
            String webViewUrl = event.getUrl();
            webView.getUrl();
            boolean isActive = webViewUrl.contains("page=new-app-page");
            int index = webViewUrl.indexOf("redirectUrl=");
            if (index == -1) {
                //非法参数，什么都不做
            } else if (isActive) {
                //登录成功后打开redirectUrl
                final String url = UrlUtils.decodeUrl(webViewUrl.substring(index + "redirectUrl=".length()));
                getWindVaneFragment().setLoginEvent(new WindVaneFragment.LoginEvent() {
                    @Override
                    public void execute(boolean success) {
                        if (success) {
                            String refer = webView.getUrl();
                            NewPageGenerator.startNewPage(BaseFragmentActivity.this, url, refer);
                        }
                    }
                });

            } else {
                //登录成功后回来刷新webview
                getWindVaneFragment().setNeedBack(true);
                getWindVaneFragment().setLoginEvent(new WindVaneFragment.LoginEvent() {
                    @Override
                    public void execute(boolean success) {
                        if (success) {
                            getWindVaneFragment().refreshWebView();
                        }
                    }
                });
            }
            Router.openUri(UrlProvider.UIR_LOGIN_BY_CAPTCHA, this);
        } else if ("checkLogin".equalsIgnoreCase(action)) {
            // For callback "accountCheckLogin", a request that arrives while an earlier one is
            // still pending returns at once. Any other callback clears the guard and always
            // continues.
            final String callback = String.valueOf(params.get("callback"));
            if ("accountCheckLogin".equals(callback)) {
                if (accountClicked) {
                    return new ActionProcessResult(true, "true");
                } else {
                    accountClicked = true;
                }
            } else {
                accountClicked = false;
            }
            String type = String.valueOf(params.get("type"));
            // "isLogin" reports through the check_login_status event. "logout" first uploads the
            // cart; once that sync finishes, successful or not, it registers for logout_msg and
            // logs out.
            if (TextUtils.equals(type, "isLogin")) {
                SActionManager.getInstance().registerActionWatch(this, "check_login_status");
                ModuleManager.getModule(ILogin.class).checkLoginStatus(callback);
            } else if (TextUtils.equals(type, "logout")) {
                //先同步购物车再退出登录
                CartManager.getInstance(getApplication()).uploadCartInfo(new CartManager.SyncListener() {
                    @Override
                    public void onFinishSync(boolean success) {
                        SActionManager.getInstance().registerActionWatch(BaseFragmentActivity.this, "logout_msg");
                        ModuleManager.getModule(ILogin.class).logOut(callback);
                    }
                });
            }

        } else if ("getVersion".equalsIgnoreCase(action)) {
            String mGetVersionCallback = String.valueOf(params.get("callback"));
            // Calls the page with two quoted arguments: whether an update is needed, and the
            // latest version. Without an update module these are 'false' and ''.
            IUpdate updateModule = ModuleManager.getModule(IUpdate.class);
            boolean isNeedUpdate = updateModule != null ? updateModule.isNeedUpdate() : false;
            hybridLoadUrl("javascript:" + mGetVersionCallback + "('" + isNeedUpdate + "','" + (updateModule != null ? updateModule.getLastVersion() : "") + "')");
        } else if ("openMediaPlayer".equals(action)) {
            String videoUrl = (String) params.get("url");
            NewPageGenerator.startVideoPlayActivity(this, videoUrl);
        } else if ("goPayWithPassword".equals(action)) {
            // The callback is stored before the pay module is called, and the result returns as
            // the sdg_pay event. If no IPay module is registered, nothing is sent and the callback
            // stays stored.
            SActionManager.getInstance().registerActionWatch(this, "sdg_pay");
            String from = String.valueOf(params.get("from"));
            String orderInfo = String.valueOf(params.get("orderInfo"));
            String mCallBackUrl = String.valueOf(params.get("callback"));
            String price = String.valueOf(params.get("price"));
            mPayCallBackUrl = mCallBackUrl;
            IPay iPay = ModuleManager.getModule(IPay.class);
            if (iPay != null) {
                iPay.sdgPay(this, from, orderInfo, price);
            }
        } else if (TextUtils.equals("goPayWithoutPassword", action)) {
            SActionManager.getInstance().registerActionWatch(this, "sdg_pay");
            String from = String.valueOf(params.get("from"));
            String orderInfo = String.valueOf(params.get("orderInfo"));
            String mCallBackUrl = String.valueOf(params.get("callback"));
            String price = String.valueOf(params.get("price"));
            IPay iPay = ModuleManager.getModule(IPay.class);
            mPayCallBackUrl = mCallBackUrl;
            if (iPay != null) {
                iPay.sdgPayWithoutPassword(this, from, orderInfo, price);
            }
        } else if (TextUtils.equals("openPayPwdSetPage", action)) {
            // The callback is carried in the route's query string. The set_pat_pwd_from_h5 event
            // later brings it back in message.msg.
            SActionManager.getInstance().registerActionWatch(this, "set_pat_pwd_from_h5");
            String callback = String.valueOf(params.get("callback"));
            Router.openUri(UrlProvider.UIR_PAY_PWD_SET + "?" +
                            "callback=" + callback +
                            "&isFromH5=" + true
                    , this);
        }
        return new ActionProcessResult(true, "true");
    }

    /**
     * Stores the page callback that UploadFilePresenter later calls with the key of the uploaded
     * picture.
     */
    public void getPhoto(String mOpenPicCallback, boolean needCrop) {
        this.mOpenPicCallback = mOpenPicCallback;
    }

    /**
     * Does nothing once the activity is finishing. On KitKat and later, unless
     * Utilities.getMiuiVersion returns "5", it uses ACTION_OPEN_DOCUMENT; otherwise it uses
     * ACTION_GET_CONTENT.
     */
    public void showPicturePicker(boolean isCrop) {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && !TextUtils.equals(Utilities.getMiuiVersion(), "5")) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // The request code lets a result handler tell apart a plain pick (CHOOSE_PICTURE) from a
        // pick that should be cropped (CROP).
        int type = !isCrop ?
                CHOOSE_PICTURE : CROP;

        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            startActivityForResult(intent, type);
        } catch (ActivityNotFoundException e) {
            // Switches between OPEN_DOCUMENT and GET_CONTENT and tries once more. If that also
            // fails, the ActivityNotFoundException leaves this method.
            if (intent.getAction().equals(Intent.ACTION_OPEN_DOCUMENT)) {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            } else if (intent.getAction().equals(Intent.ACTION_GET_CONTENT)) {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            }
            startActivityForResult(intent, type);
        }
    }

    public void showLoadingDialog() {
        // Hiding first keeps only one dialog in mLoadingDialog. The dialog is indeterminate and
        // can be cancelled by the user.
        hideLoadingDialog();
        mLoadingDialog = ProgressDialog.show(BaseFragmentActivity.this, null, "正在处理，请稍候...", true, true);
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

//*******************************************扫描部分***********************************************************

    /**
     * 用于处理扫描完成后的结果.
     */
    public void handleScanResult(String result) {
        // Empty or null text only shows a toast. Text that UrlUtils accepts as a URL, or that
        // starts with "http", opens a page; anything else goes to the page's scan callback.
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(this, "扫描结果为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (UrlUtils.isUrl(result) || result.startsWith("http")) {
            handlerScanUrlResult(result);
        } else {
            handlerScanTxtResult(result);
        }
    }

    /**
     * 处理扫描结果为URL的跳转.
     *
     * @param result 结果
     */
    private void handlerScanUrlResult(String result) {
        // The scanned URL is normalised by formatUrl, and the url field is passed as the referrer
        // of the new page.
        String entryUrl = UrlUtils.formatUrl(result);
        NewPageGenerator.startNewPage(this, entryUrl, url);
    }

    protected void handlerScanTxtResult(String result) {
        // 转义后作为js字符串参数传入，避免扫描内容被当作脚本执行
        String escaped = result.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        hybridLoadUrl("javascript:" + mScanCallback + "('" + escaped + "')");
    }

    /**
     * 去扫描的界面.
     *
     * @param callback js回调.
     * @return 是否成功
     */
    public boolean goToScanActivity(String callback) {
        // Always returns true. The callback is kept for handlerScanTxtResult, and the scanner's
        // result returns through the scan message action that onActionEvent registered.
        mScanCallback = callback;
        NewPageGenerator.startScanActivity(this, SAction.getScanMessageAction(this));
        return true;
    }

//**************************微信分享******************************************************************

    /**
     * 发送链接到微信好友.
     *
     * @param title 标题
     * @param des   描述
     * @param path  跳转路径
     * @param url   图片路径
     */
    public void shareLinkToWeixin(String title, String des, String path, String url) {
        // Needs WeChat to be installed and to support the API; otherwise a toast names the check
        // that failed. The link is sent to WXSceneSession, a single chat.
        if (mIWXAPI == null) {
            return;
        }
        if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            MobclickAgent.onEvent(this, "shareLinkToWeixin");
            shareWeixinWeb(SendMessageToWX.Req.WXSceneSession, path, title, des, url);//分享给好友
        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(this, R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(this, R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 分享链接到朋友圈.
     *
     * @param title 标题
     * @param des   描述
     * @param path  跳转路径
     * @param url   图片路径
     */
    public void shareLinkToFriends(String title, String des, String path, String url) {
        if (mIWXAPI == null) {
            return;
        }
        if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            // The timeline also needs the installed WeChat to report at least
            // TIMELINE_SUPPORTED_VERSION; below that, only a toast is shown.
            if (mIWXAPI.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
                MobclickAgent.onEvent(this, "sharelinkToFriends");
                shareWeixinWeb(SendMessageToWX.Req.WXSceneTimeline, path, title, des, url);//分享到朋友圈
            } else {
                Toast.makeText(this, R.string.save_share_weixin_timeline_not_support, Toast.LENGTH_LONG).show();
            }
        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(this, R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(this, R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
        }
    }

    private void shareWeixinWeb(final int weixinFlag, final String path, final String title, final String des, final String url) {
        // A missing url arrives as the text "null" after String.valueOf in onActionEvent. That
        // text and an empty string both mean no thumbnail, so the app icon is used without a
        // download.
        if (TextUtils.isEmpty(url) || url.equals("null")) {
            useDefaultIcon(weixinFlag, path, title, des);
            return;
        }
        // The thumbnail is downloaded on a worker thread, and the message is built and sent from
        // that thread. If decoding returns null, the launcher icon is used. Any exception, such as
        // a bad URL or an I/O error, falls back to useDefaultIcon on the same thread.
        new Thread() {
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = path;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = des;
                    URL mURL = new URL(url);
                    InputStream is = mURL.openStream();
                    Bitmap thumb;
                    try {
                        thumb = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                    if (thumb == null) {
                        thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    }
                    msg.thumbData = SnsUtils.getThumbData(thumb);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = SnsUtils.buildTransaction("webpage");
                    req.message = msg;
                    req.scene = weixinFlag;
                    mIWXAPI.sendReq(req);
                } catch (Exception e) {
                    useDefaultIcon(weixinFlag, path, title, des);
                }
            }
        }.start();
    }

    /**
     * 使用在应用中定义的默认的图片.
     *
     * @param weixinFlag 分享类型
     * @param path       路径
     * @param title      标题
     * @param des        描述
     */
    public void useDefaultIcon(int weixinFlag, String path, String title, String des) {
        // Builds the same web page message as shareWeixinWeb but with the launcher icon as the
        // thumbnail. It calls mIWXAPI without a null check; both callers in this class only reach
        // it after their share method has checked it.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = path;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = des;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        msg.thumbData = SnsUtils.getThumbData(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = SnsUtils.buildTransaction("webpage");
        req.message = msg;
        req.scene = weixinFlag;
        mIWXAPI.sendReq(req);
    }

    /**
     * 发送图片到微信好友.
     *
     * @param imgUrl 图片路径
     */
    private void shareImgToWeixin(String imgUrl) {
        // Same checks as shareLinkToWeixin, but the image itself is sent to a chat.
        if (mIWXAPI == null) {
            return;
        }
        if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            MobclickAgent.onEvent(this, "shareImgToWeixin");
            shareWeixinImgUrl(SendMessageToWX.Req.WXSceneSession, imgUrl);
        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(this, R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(this, R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 发送图片到朋友圈.
     *
     * @param imgUrl 图片路径
     */
    private void shareImgToFriends(String imgUrl) {
        // Same checks as shareLinkToFriends, including the timeline version, but the image itself
        // is sent to the timeline.
        if (mIWXAPI == null) {
            return;
        }
        if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            if (mIWXAPI.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
                MobclickAgent.onEvent(this, "shareImgToFriends");
                shareWeixinImgUrl(SendMessageToWX.Req.WXSceneTimeline, imgUrl);
            } else {
                Toast.makeText(this, R.string.save_share_weixin_timeline_not_support, Toast.LENGTH_LONG).show();
            }
        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(this, R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(this, R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 根据传来的URL，将图片信息分享到微信
     *
     * @param shareFlag 分享的模式，聊天还是朋友圈
     * @param sImageUrl 图片的URL
     */
    private void shareWeixinImgUrl(final int shareFlag, final String sImageUrl) {
        // Downloads the full image on a worker thread and sends it as a WXImageObject. The
        // thumbnail is THUMB_SIZE px high, with its width scaled by the aspect ratio: a 600x400
        // image gives a 180x120 thumbnail. Exceptions are only logged.
        new Thread() {
            public void run() {
                try {
                    if (mIWXAPI == null) {
                        return;
                    }

                    URL mUrl = new URL(sImageUrl);
                    InputStream is = mUrl.openStream();
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }

                    WXImageObject imgObj = new WXImageObject(bitmap);

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;
                    Bitmap thumb = Bitmap.createScaledBitmap(bitmap, (int) (((double) bitmap.getWidth() / (double) bitmap.getHeight()) * THUMB_SIZE), THUMB_SIZE, true);
                    bitmap.recycle();
                    msg.thumbData = BitmapUtils.bmpToByteArray(thumb, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    req.scene = shareFlag;
                    mIWXAPI.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Appends the current time in milliseconds to the type, so the id changes from call to call. A
     * null type gives just the milliseconds.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

//*********************************************************************************************************

    /**
     * 是否需要H5页面刷新reload.
     *
     * @param callback js方法调用id
     */
    public void needDisplayReload(String callback) {
        // The callback runs on the next onResume, and the flag is cleared there.
        mIsNeedDisplayReload = true;
        mReloadCallback = callback;
    }

    /**
     * 同步购物车信息.
     */
    public void syncDisplayReload() {
        // Calls the callback stored by the syncShopcart action with an empty string. Until a page
        // has stored one, this does nothing.
        if (!TextUtils.isEmpty(mSyncCallback)) {
            hybridLoadUrl("javascript:" + mSyncCallback + "('')");
        }

    }

    /**
     * 结束H5方法.
     */
    public void H5Finish() {
        // onH5Finish runs before finish, so a subclass can act on a close requested by the page.
        // The default onH5Finish below does nothing.
        SLog.e("simply", "H5Finish");
        onH5Finish();
        finish();
    }

    public void onH5Finish() {
    }

    /**
     * 再次点击退出.
     */
    public void doubleBackApp() {
        // Once set, the back key needs a second press within mWaitTime to finish.
        mIsDoubleBack = true;
    }

    /**
     * 页面跳回自己.
     *
     * @param callback js方法调用id.
     */
    public void goBackSelf(String callback) {
        mIsGoBackSelf = true; //返回自己
        mGobackCallback = callback;
    }

    /**
     * 返回指定页数.
     *
     * @param backNum 返回页数
     */
    public void goBackSpecified(int backNum) {
        mBackNum = backNum;
    }

    public void showLoading() {

        // The loading indicator is driven by sending message 400 with isShowLoading set to true to
        // the web view; hideLoading sends 406 with no bundle.
        if (getHybirdWebView() != null) {
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("isShowLoading", true);
            getHybirdWebView().onMessage(400, mBundle);
        }


    }

    public void hideLoading() {
        if (getHybirdWebView() != null) {
            getHybirdWebView().onMessage(406, null);
        }

    }

//************************************TitleBar************************************************************

    public TitleBarController getTitleBarController() {
        // In the transparent-bar mode, the fragment's own controller is used when there is a
        // fragment. Otherwise the controller stored through setTitleBarController is used; either
        // may be null, and the title-bar methods check for that.
        if (isTspBar && windvaneFragment != null) {
            return windvaneFragment.getTitleBarController();
        } else {
            return titleBarController;
        }
    }

    public void setTitleBarController(TitleBarController titleBarController) {
        this.titleBarController = titleBarController;
    }

    public WindVaneFragment getWindVaneFragment() {
        return windvaneFragment;
    }

    /**
     * 打开titlebar.
     */
    public void showTitleBar() {
        TitleBarController mTitleBarController = getTitleBarController();
        // Visibility is changed only when it differs from the current state, so repeated
        // showTitleBar calls cost nothing.
        if (mTitleBarController != null && !mTitleBarController.getTitleBarVisibility()) {
            mTitleBarController.setTitleBarVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭titlebar.
     */
    public void hideTitleBar() {
        TitleBarController mTitleBarController = getTitleBarController();
        if (mTitleBarController != null && mTitleBarController.getTitleBarVisibility()) {
            mTitleBarController.setTitleBarVisibility(View.GONE);
        }
    }

    /**
     * 修改titlebar背景.
     *
     * @param params 背景颜色配置
     */
    public void setTitleBarBackground(Map params) {

        TitleBarController mTitleBarController = getTitleBarController();
        if (mTitleBarController == null || params == null || params.isEmpty()) {
            return;
        }
        // backgroundAlpha defaults to 1 when absent, and "0.5" gives 0.5f. Text that is not a
        // number throws NumberFormatException from Float.parseFloat. Height and color are passed
        // through as text or null.
        String sTransAlpha = getData(params, "backgroundAlpha");
        float fTransAlpha = 1;
        if (!TextUtils.isEmpty(sTransAlpha)) {
            fTransAlpha = Float.parseFloat(sTransAlpha);
        }
        mTitleBarController.setBackgroundHeight(getData(params, "backgroundHeight"));
        mTitleBarController.setBackgroundColor(getData(params, "backgroundColor"));
        mTitleBarController.setBackgroundAlpha(fTransAlpha);
    }

    /**
     * 设置左侧返回键.
     *
     * @param params 左侧返回键配置
     */
    public void setTitleBarLeft(Map params) {

        TitleBarController mTitleBarController = getTitleBarController();
        if (mTitleBarController == null || params == null || params.isEmpty()) {
            return;
        }

        // Each setter receives the value as text, or null when the key is absent. Left, middle and
        // right use the same six keys.
        mTitleBarController.setTitlebarLeftText(getData(params, "text"));
        mTitleBarController.setTitlebarLeftTextSize(getData(params, "textSize"));
        mTitleBarController.setTitlebarLeftTextColor(getData(params, "textOriginColor"), getData(params, "textChangeColor"));
        mTitleBarController.setTitlebarLeftIcon(getData(params, "iconName"));
        mTitleBarController.setTitlebarLeftIconColor(getData(params, "iconColor"));
        mTitleBarController.setTitlebarLeftEvent(getData(params, "clickEvent"));
    }

    /**
     * 设置中部.
     *
     * @param params 中部配置
     */
    public void setTitleBarMiddle(Map params) {

        TitleBarController mTitleBarController = getTitleBarController();
        if (mTitleBarController == null || params == null || params.isEmpty()) {
            return;
        }

        mTitleBarController.setTitlebarMiddleText(getData(params, "text"));
        mTitleBarController.setTitlebarMiddleTextSize(getData(params, "textSize"));
        mTitleBarController.setTitlebarMiddleTextColor(getData(params, "textOriginColor"), getData(params, "textChangeColor"));
        mTitleBarController.setTitlebarMiddleIcon(getData(params, "iconName"));
        mTitleBarController.setTitlebarMiddleIconColor(getData(params, "iconColor"));
        mTitleBarController.setTitlebarMiddleEvent(getData(params, "clickEvent"));
    }

    /**
     * 设置右侧.
     *
     * @param params 右侧配置
     */
    public void setTitleBarRight(Map params) {

        TitleBarController mTitleBarController = getTitleBarController();
        if (mTitleBarController == null || params == null || params.isEmpty()) {
            return;
        }
        mTitleBarController.setTitlebarRightText(getData(params, "text"));
        mTitleBarController.setTitlebarRightTextSize(getData(params, "textSize"));
        mTitleBarController.setTitlebarRightTextColor(getData(params, "textOriginColor"), getData(params, "textChangeColor"));
        mTitleBarController.setTitlebarRightIcon(getData(params, "iconName"));
        mTitleBarController.setTitlebarRightIconColor(getData(params, "iconColor"));
        mTitleBarController.setTitlebarRightEvent(getData(params, "clickEvent"));
    }

    /**
     * Returns null for a missing or null entry; otherwise toString, so the Integer 14 becomes
     * "14".
     */
    private String getData(Map param, String key) {
        return (param.get(key) == null) ? null : param.get(key).toString();
    }

    public PullToRefreshController getRefreshController() {
        return windvaneFragment == null ? null : windvaneFragment.getPullToRefreshController();
    }

    public void pullRefreshStart(Map params) {

        // The startRefresh callback is stored only while pull-to-refresh is enabled. Empty params
        // change nothing.
        PullToRefreshController mPullToRefreshController = getRefreshController();
        if (params == null || params.isEmpty()) {
            return;
        }
        if (mPullToRefreshController != null && mPullToRefreshController.getEnablePullRefresh()) {
            mPullToRefreshController.setCallback(getData(params, "startRefresh"));
        }
    }

    public void pullRefreshFinish(Map params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        PullToRefreshController mPullToRefreshController = getRefreshController();
        // The refresh is finished only when params are non-empty and pull-to-refresh is enabled.
        if (mPullToRefreshController != null && mPullToRefreshController.getEnablePullRefresh()) {
            mPullToRefreshController.pullRefreshFinish();
        }
    }

    public void pullRefreshOpen() {
        PullToRefreshController mPullToRefreshController = getRefreshController();
        // pullRefreshOpen and pullRefreshClose only toggle when the current state differs.
        if (mPullToRefreshController != null && !mPullToRefreshController.getEnablePullRefresh()) {
            mPullToRefreshController.setEnablePullRefresh(true);
        }
    }

    public void pullRefreshClose() {
        PullToRefreshController mPullToRefreshController = getRefreshController();
        if (mPullToRefreshController != null && mPullToRefreshController.getEnablePullRefresh()) {
            mPullToRefreshController.setEnablePullRefresh(false);
        }
    }

    public void setChangePosition(Map params) {
        // -1 stands for no distance. For example, "120" passes getScaledHeight(this, 120) to the
        // fragment as the fading distance. The value must be an integer string; "120.5" throws
        // NumberFormatException.
        int valueDistance = -1;
        if (params == null || params.isEmpty()) {
            return;
        }
        if (params.get("distance") != null) {
            valueDistance = Integer.parseInt(params.get("distance").toString());
        }
        if (valueDistance != -1) {
            windvaneFragment.setFadingDistance(DisplayUtils.getScaledHeight(BaseFragmentActivity.this, valueDistance));
        }
    }

    public void networkError() {
        if (getHybirdWebView() != null) {
            getHybirdWebView().onMessage(408, null);
        }
    }

    public void setTitleBarTransparent() {
        if (windvaneFragment != null) {
            windvaneFragment.setTitleBarTransparent();
        }
    }

//*********************************************************************************************************


    public void getSDKVersion() {
        // Shows the Alipay SDK version reported by PayTask in a toast.
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts from and orderInfo, signed with the stored salt, to the confirm endpoint. The
     * presenter reports success to the pending callback. Error "500" opens the password pay route,
     * "501" opens password setup, and any other error reports 'fail'.
     */
    public void sdgPayWithoutPassword(String from, String orderInfo, String payCallBackUrl) {

        mPayCallBackUrl = payCallBackUrl;
        String url = UrlProvider.getGoPayHttpsUrlPrefix() + "gopay/app/pay/confirm";
        Map<String, String> timestampMap = new HashMap<>();
        timestampMap.put("from", from);
        timestampMap.put("orderInfo", orderInfo);
        String saltValue = PreferenceProvider.instance(this).getSalt();
        Map<String, Object> map = Safe.getInstance().getPaySignature(timestampMap, saltValue);
        // When the signature cannot be built, nothing is sent and the page is told the payment failed.
        if (map == null) {
            hybridLoadUrl("javascript:" + mPayCallBackUrl + "('fail')");
            mPayCallBackUrl = null;
            return;
        }

        RequestBuilder.obtain()
                .setUrl(url)
                .postFormEncode()
                .addParams(map)
                .into(new SdgPayWithoutPasswordPresenter(), "payWithoutPassword", from, orderInfo)
                .buildJsonRequest(CommonResponse.class).send();
    }

    private class SdgPayWithoutPasswordPresenter {
        @NetworkCallback(name = "payWithoutPassword", type = ResponseType.SUCCESS)
        private void sdgPaySuccess(CommonResponse result, String from, String orderInfo) {
            hybridLoadUrl("javascript:" + mPayCallBackUrl + "('success')");
            mPayCallBackUrl = null;
        }

        @NetworkCallback(name = "payWithoutPassword", type = ResponseType.FAILED)
        private void sdgPayFailed(CommonError error, String from, String orderInfo) {
            // The path taken for 500 keeps mPayCallBackUrl stored; no new callback is given to
            // sdgPay.
            if (TextUtils.equals(error.getResponseCode(), "500")) {// 无密码，直接走支付
                sdgPay(from, orderInfo);
            } else if (TextUtils.equals(error.getResponseCode(), "501")) {// 需要设置支付密码
                SActionManager.getInstance().registerActionWatch(BaseFragmentActivity.this, "set_pwd_to_pay");
                // orderInfo is URL-encoded for the route query; from is inserted as it is.
                // set_pwd_to_pay is registered first, so onTrigger can resume or cancel the
                // payment.
                String encodeOrder = Uri.encode(orderInfo);
                Router.openUri(UrlProvider.UIR_PAY_PWD_SET + "?from=" + from + "&orderInfo=" + encodeOrder + "&isFromPay=true", BaseFragmentActivity.this);
            } else {
                hybridLoadUrl("javascript:" + mPayCallBackUrl + "('fail')");
                mPayCallBackUrl = null;
            }
        }
    }

    /**
     * Stores the callback and then opens the pay route. The two-argument overload below opens the
     * same route but leaves mPayCallBackUrl as it is.
     */
    public void sdgPay(String from, String orderInfo, String payCallBackUrl) {
        mPayCallBackUrl = payCallBackUrl;
        String encodeOrder = Uri.encode(orderInfo);
        Router.openUri(UrlProvider.UIR_PAY + "?from=" + from + "&orderInfo=" + encodeOrder + "&type=" + "pay", this);
    }

    public void sdgPay(String from, String orderInfo) {
        String encodeOrder = Uri.encode(orderInfo);
        Router.openUri(UrlProvider.UIR_PAY + "?from=" + from + "&orderInfo=" + encodeOrder + "&type=" + "pay", this);
    }

    /**
     * Clicking button type 1 registers set_pwd_to_pay and opens password setup; any other click
     * reports 'cancel' to the pending callback and clears it. Unlike sdgPay, this method puts
     * orderStr into the route without encoding it.
     */
    private void showErrorDialog(String msg, final String from, final String orderStr) {
        SDialog dialog = new SDialog(this, 8);
        dialog.setDialogContent(msg);
        dialog.setTitle("温馨提示");
        dialog.setDialogContent(msg);
        dialog.setDialogOkAndCancelButton("设置密码", "取消");
        dialog.setDialogListener(new SDialog.DialogListener() {
            @Override
            public void whichClick(int type) {
                if (type == 1) {
                    SActionManager.getInstance().registerActionWatch(BaseFragmentActivity.this, "set_pwd_to_pay");
                    Router.openUri(UrlProvider.UIR_PAY_PWD_SET + "?from=" + from + "&orderInfo=" + orderStr + "&isFromPay=" + true, BaseFragmentActivity.this);
                } else {
                    hybridLoadUrl("javascript:" + mPayCallBackUrl + "('cancel')");
                    mPayCallBackUrl = null;
                }
            }
        });
    }

    /**
     * The callback is stored first, because the MSG_PAY_RESULT step reads mPayCallBackUrl once the
     * worker thread's result reaches mHandler as SDK_PAY_FLAG.
     */
    public void pay(final String orderStr, String payCallBackUrl) {
        mPayCallBackUrl = payCallBackUrl;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {

                PayTask alipay = new PayTask(BaseFragmentActivity.this);
                String result = alipay.pay(orderStr, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Same flow as pay: the result reaches the same handler branch and is reported to the same
     * callback field.
     */
    public void dFireAlipay(final String orderStr, String payCallBackUrl) {
        mPayCallBackUrl = payCallBackUrl;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {

                PayTask alipay = new PayTask(BaseFragmentActivity.this);
                String result = alipay.pay(orderStr, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void marsAlipay(final String orderStr, String payCallBackUrl) {
        mPayCallBackUrl = payCallBackUrl;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {

                PayTask alipay = new PayTask(BaseFragmentActivity.this);
                String result = alipay.pay(orderStr, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The handler shows the boolean in a toast; no page callback is involved.
     */
    public void check() {
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                new PayTask(BaseFragmentActivity.this);
                // 结果固定为不存在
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

    /**
     * Builds key="value" pairs joined by "&". For example, subject "Tea" and price "0.01"
     * contribute &subject="Tea" and &total_fee="0.01", followed by the fixed service, payment
     * type, charset, timeout and return fields.
     */
    public String getOrderInfo(String subject, String body, String price, String outTradeNo, String notifyUrl) {

        // 合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=" + "\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=" + "\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=" + "\"utf-8\"";

        // 设置未付款交易的超时时间，30分钟
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        return orderInfo;
    }

    /**
     * Returns the sign_type pair in the same quoted key="value" form as getOrderInfo.
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * Signs content through SignUtils with the RSA key that SignatureTool provides for this app
     * context.
     */
    public String sign(String content) {
        return SignUtils.sign(content, SignatureTool.getInstance().getAlipayRSA(getApplicationContext()));
    }

    /**
     * Records the raw Alipay status code for every result that is neither success nor user cancel.
     */
    private void addAlipayFailStatistics(String resultInfo) {
        AppTraceTool.tracePayFail("alipay", resultInfo);
    }

    /**
     * The app id comes from Constants, and the package value is fixed. The callback and isWxPay
     * are set before sending, so the next onResume reports the stored result. With mIWXAPI null,
     * nothing happens.
     */
    public void weiXinPay(String partnerId, String prepayId, String nonceStr, String timeStamp, String sign, String callBackUrl) {
        if (mIWXAPI != null && mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            req = new PayReq();
            req.appId = Constants.getWXAppId();
            req.partnerId = partnerId;
            req.prepayId = prepayId;
            req.packageValue = "Sign=WXPay";
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.sign = sign;
            mPayCallBackUrl = callBackUrl;
            isWxPay = true;
            mIWXAPI.sendReq(req);
        } else if ((mIWXAPI != null && !mIWXAPI.isWXAppInstalled())) {
            Toast.makeText(this, R.string.save_share_weixin_install2, Toast.LENGTH_LONG).show();
        } else if (mIWXAPI != null && !mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(this, R.string.save_share_weixin_version2, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike weiXinPay, the app id and package come from the page. When WeChat is missing or too
     * old, 'fail' is also reported to the callback. With mIWXAPI null, nothing happens.
     */
    public void dFireWeiXinPay(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String packageValue, String sign, String callback) {
        if (mIWXAPI != null && mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            req = new PayReq();
            req.appId = appid;
            req.partnerId = partnerid;
            req.prepayId = prepayid;
            req.packageValue = packageValue;
            req.nonceStr = noncestr;
            req.timeStamp = timestamp;
            req.sign = sign;
            mPayCallBackUrl = callback;
            isWxPay = true;
            mIWXAPI.sendReq(req);
        } else if ((mIWXAPI != null && !mIWXAPI.isWXAppInstalled())) {
            Toast.makeText(this, R.string.save_share_weixin_install2, Toast.LENGTH_LONG).show();
            hybridLoadUrl("javascript:" + callback + "('fail')");
        } else if (mIWXAPI != null && !mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(this, R.string.save_share_weixin_version2, Toast.LENGTH_LONG).show();
            hybridLoadUrl("javascript:" + callback + "('fail')");
        }
    }

    public void umengEvent(String value) {
        MobclickAgent.onEvent(this, value);
    }

    private String handleUrl(String url, String payback) {
        if (url == null || url.length() == 0) {
            return null;
        }

        // Any url that does not contain "http" anywhere is treated as a JS function name.
        if (!url.contains("http")) {
            return "javascript:" + url + "('" + payback + "')";
        }
        String result;

        // 对JS函数传入的参数，进行处理，添加payback参数
        String[] first = url.split("\\?");
        if (first == null) {
            return null;
        }
        if (first.length == 1) {
            result = url + "?payback=" + payback;
            return result;
        }

        String first_first = first[0];
        String[] params = first[1].split("&");
        if (params == null || params.length == 0) {
            result = url + "?payback=" + payback;
            return result;
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        for (String temp : params) {
            String[] map = temp.split("=", 2);
            if (map == null || map.length < 2) {
                continue;
            }
            paramsMap.put(map[0], map[1]);
        }
        paramsMap.put("payback", payback);
        result = first_first + "?";
        for (Map.Entry<String, String> tempentry : paramsMap
                .entrySet()) {
            result += tempentry.getKey() + "=" + tempentry.getValue() + "&";
        }

        return result;
    }

    /**
     * 实现文本复制功能.
     *
     * @param content 复制的内容.
     */
    private void copyToClipboard(String content) {
        // Empty or null text is ignored. Otherwise the text is placed on the clipboard and echoed
        // in a toast.
        if (!TextUtils.isEmpty(content)) {
            clipData = ClipData.newPlainText("text", content);
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(getApplicationContext(), "复制成功：" + content, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置购物车可见性.
     *
     * @param params 购物车参数设置.
     */
    private void setCartVisibility(Map params) {
        // Only the exact text "true" shows the cart; any other value hides it. Empty params or a
        // missing fragment change nothing.
        if (params == null || params.isEmpty()) {
            return;
        }

        if (getWindVaneFragment() == null)
            return;

        if (TextUtils.equals(getData(params, "visibility"), "true")) {
            getWindVaneFragment().setCartVisibility(View.VISIBLE);
        } else {
            getWindVaneFragment().setCartVisibility(View.GONE);
        }
    }

    /**
     * 设置购物车位置.
     *
     * @param params 配置
     */
    private void setCartLoc(Map params) {
        if (params == null || params.isEmpty()) {
            return;
        }

        if (getWindVaneFragment() == null) {
            return;
        }
        // Both margins are required and parsed as integers. A non-integer string throws
        // NumberFormatException.
        String marginRight = getData(params, "marginRight");
        String marginBottom = getData(params, "marginBottom");
        if (TextUtils.isEmpty(marginRight) || TextUtils.isEmpty(marginBottom)) {
            return;
        }
        getWindVaneFragment().setCartLoc(Integer.parseInt(marginRight), Integer.parseInt(marginBottom));
    }

    @Override
    public void onTrigger(String eventAction, SActionMessage message) {
        if ("weixin_share".equals(eventAction) && !TextUtils.isEmpty(mWeiXinCallback)) {
            boolean result = false;
            // what 1 means the share succeeded, and the page receives 'true'; any other value
            // gives 'false'. The callback is then cleared.
            if (message.what == 1) {
                result = true;
            }
            hybridLoadUrl("javascript:" + mWeiXinCallback + "('" + result + "')");
            mWeiXinCallback = "";
        } else if ("weixin_bind".equals(eventAction)) {
        } else if (SAction.getScanMessageAction(this).equals(eventAction)) {
            handleScanResult(message.msg);
        } else if ("sdg_pay".equals(eventAction) && !TextUtils.isEmpty(mPayCallBackUrl)) {
            hybridLoadUrl("javascript:" + mPayCallBackUrl + "('" + message.msg + "')");
            mPayCallBackUrl = null;
        } else if (TextUtils.equals(eventAction, "set_pwd_to_pay") && !TextUtils.isEmpty(mPayCallBackUrl)) {
            // what 0 means a password was set. The Bundle in argObject then carries from and
            // orderStr to resume sdgPay; any other value reports 'cancel'.
            if (message.what == 0) {
                Bundle bundle = ((Bundle) (message.argObject));
                String from = bundle.getString("from");
                String orderStr = bundle.getString("orderStr");
                sdgPay(from, orderStr);
            } else {
                hybridLoadUrl("javascript:" + mPayCallBackUrl + "('cancel')");
                mPayCallBackUrl = null;
            }
        } else if (TextUtils.equals(eventAction, "need_set_pwd_to_pay")) { //忘记支付密码
            SActionManager.getInstance().registerActionWatch(this, "set_pwd_to_pay");
        } else if (TextUtils.equals(eventAction, "sdg_pay_without_password")) {
            hybridLoadUrl("javascript:" + mPayCallBackUrl + "('" + message.msg + "')");
            mPayCallBackUrl = null;
        } else if ("get_photo_path".equals(eventAction)) {
            // argObject holds the local file path. The loading dialog is shown before the upload
            // and is closed by the upload callbacks.
            String path = (String) message.argObject;
            showLoadingDialog();
            uploadFile(path);

        } else if (TextUtils.equals("set_pat_pwd_from_h5", eventAction)) {
            String pathStatus = (message.what == 0) ? "success" : "cancel";
            // message.msg holds the callback name that openPayPwdSetPage put into the route; what
            // 0 means success, anything else means cancel.
            hybridLoadUrl("javascript:" + message.msg + "('" + pathStatus + "')");
        } else if (TextUtils.equals("check_login_status", eventAction)) {
            // what 0 sends 'true'. what 1 sends 'false' and also clears the push phone binding and
            // the push account. Any other value only shows message.msg as a toast. The
            // account-check guard is cleared in every case.
            if (message.what == 0)//已登录
            {
                hybridLoadUrl("javascript:" + message.msg + "('true')");
            } else if (message.what == 1) {
                hybridLoadUrl("javascript:" + message.msg + "('false')");
                IPush push = ModuleManager.getModule(IPush.class);
                if (push != null) {
                    push.bindData("pushPhone", "");
                    push.unBindAccount();
                }
            } else {
                ToastUtils.show(this, ToastUtils.TYPE_INFO, message.msg);
            }
            accountClicked = false;
        } else if (TextUtils.equals("logout_msg", eventAction)) {
            // what 0 means logout succeeded; the callback name comes back in message.msg.
            if (message.what == 0)
            {
                hybridLoadUrl("javascript:" + message.msg + "('true')");
            } else {
                hybridLoadUrl("javascript:" + message.msg + "('false')");
            }
        }
    }

    /**
     * Called first for every mHandler message; returning true skips the built-in handling. The
     * default consumes nothing.
     */
    protected boolean interruptMessage(Message msg) {
        return false;
    }

    @Override
    public String getReferrerId() {
        return "";
    }
}
