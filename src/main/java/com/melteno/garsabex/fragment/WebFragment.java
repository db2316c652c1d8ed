/*
 * Hosts a hybrid web page in a fragment. onCreate reads the URL, inline HTML, title and a
 * transparent-title-bar flag from the arguments. onActivityCreated then builds and configures the
 * web view in configWebView and loads either the URL, with headers and user agent from
 * HeadsGetter, or the inline HTML. With the flag set, a title bar controller's alphas follow the
 * page's vertical scroll over a fading distance. Each resume may reload the page after a login
 * change, deliver a pending pay result, store the page's cookies for script use, and run a reload
 * callback named by the Workspace activity.
 */
package com.melteno.garsabex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewFragment;
import android.widget.RelativeLayout;

import com.company.cube.util.LocalDisplay;
import com.company.cube.views.ptr.MaterialHeader;
import com.company.cube.views.ptr.PtrClassicFrameLayout;
import com.company.cube.views.ptr.PtrDefaultHandler;
import com.company.cube.views.ptr.PtrFrameLayout;
import com.company.cube.views.ptr.PtrHandler;
import com.company.sdk.util.StringUtil;
import com.company.sdk.webview.HybridWebChromeClient;
import com.company.sdk.webview.HybridWebView;
import com.company.sdk.webview.util.NetWork;
import com.raldavik.config.ConfigController;
import com.raldavik.config.model.ConfigJsonInfo;
import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.Workspace;
import com.melteno.garsabex.controller.PullToRefreshController;
import com.melteno.garsabex.controller.TitleBarController;
import com.melteno.garsabex.module.glue.CHybridWebViewClient;
import com.melteno.garsabex.module.safejsinterface.HostJsScope_save;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.HeadsGetter;
import com.melteno.garsabex.util.Utils;
import com.melteno.garsabex.view.SDialog;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * onLoadUrl is the only hook meant for subclasses; every other step of the load is fixed here.
 */
public class WebFragment extends BaseFragment {
    public static final String TAG = WebViewFragment.class.getSimpleName();

    /**
     * Argument keys read in onCreate; instance() writes only the url key, so a missing title or
     * htmlContent reads as null and a missing isTspBar reads as false.
     */
    private final static String PARAM_URL = "url";
    private final static String PARAM_HTML_CONTENT = "htmlContent";
    private final static String PARAM_TITLE = "title";
    private final static String PARAM_IS_TSPBAR = "isTspBar";

    /*存放调用jsApi返回结果的地址*/
    private String mPayCallBackUrl = null;

    /**
     * Preference store shared with the script bridge: onResume reads the "payback" result from it
     * and writes the current cookies through mJsEditor.
     */
    protected SharedPreferences mJsSharedPreferences;
    protected SharedPreferences.Editor mJsEditor;

    private Activity mActivity;
    /**
     * configWebView sets this to false before handing it to mPtrFrame.setEnabled.
     */
    private boolean enablePullRefresh = false;
    /**
     * Set to true again on every pull start and passed to the web view client, which tracks
     * refresh state from it.
     */
    private boolean isOnRefresh = true;
    private View contentView;
    private HybridWebView webView;
    private String url;
    private String htmlContent;
    private String title;
    private TitleBarController titleBarController;
    private View mTitleBar;
    private PtrClassicFrameLayout mPtrFrame;
    private PullToRefreshController pullToRefreshController;
    private CHybridWebViewClient mCHybridWebViewClient;
    /**
     * Becomes true only at the end of configWebView; onDestroyView uses it to know that mPtrFrame
     * and the web view exist before tearing them down.
     */
    private boolean isInited = false;
    private boolean isUseWideViewPort = true;
    private boolean isLoadWithOverviewMode = false;
    /**
     * True until the end of the first onResume, so the Workspace reload callback is skipped right
     * after the first load and checked only on later resumes.
     */
    private boolean isFirstIn = true;

    private WindvaneLoginReceiver windvaneLoginReceiver;
    /**
     * Starts false and is compared with the stored login state on each resume.
     */
    private boolean isLogin;
    private LocalBroadcastManager mLocalBroadcastManager;
    private HeadsGetter headsGetter;
    /**
     * Scroll distance in pixels over which the title bar goes from transparent to opaque; it
     * divides the scroll offset in onScroll.
     */
    private int fadingDistance;
    private boolean isTspBar;
    /**
     * Mirrors the last onHiddenChanged value; a fragment shown from the start keeps false.
     */
    private boolean isHidden;

    /**
     * Caches the script-parameter preference and its editor; onCreate calls it so both exist
     * before onResume reads them.
     */
    private boolean initJsSharedPreferences() {
        PreferenceProvider preferenceProvider = PreferenceProvider.instance(getActivity());
        mJsSharedPreferences = preferenceProvider.getJSParamsPreference();
        mJsEditor = preferenceProvider.getJSEditor();
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initJsSharedPreferences();
        Bundle b = getArguments();
        // onResume later calls CookieSyncManager.getInstance(), which relies on this instance
        // having been created.
        CookieSyncManager.createInstance(this.getActivity().getApplicationContext());
        url = "http://daily.store.example/client/test/bridgeTest.html";
        // Arguments must already be set, as instance() does; a fragment built without them fails
        // here.
        url = b.getString(PARAM_URL);
        htmlContent = b.getString(PARAM_HTML_CONTENT);
        title = b.getString(PARAM_TITLE);
        isTspBar = b.getBoolean(PARAM_IS_TSPBAR);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (!isHidden) {
            // Showing the fragment again gives the host a chance to run its pending reload
            // callback.
            doJavascript();
        }
    }

    /**
     * Runs the host's reload callback at most once per request: the Workspace flag is cleared
     * before the call, and a callback named onReload, for example, becomes
     * javascript:onReload(''). Other host activities do nothing here.
     */
    private void doJavascript() {
        if (mActivity != null && mActivity instanceof Workspace) {
            if (((Workspace) mActivity).mIsNeedDisplayReload) {
                ((Workspace) mActivity).mIsNeedDisplayReload = false;
                webView.loadUrl("javascript:" + ((Workspace) mActivity).mReloadCallback + "('')");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and removed on pause, so the receiver is only active while the
        // fragment is resumed.
        registerReceiver();
        checkLoginStates();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this.getActivity());

        // A pending pay callback URL is used once: the stored payback value, "success" when
        // absent, is merged in by Utils.handleUrl, and the field is cleared before the load so a
        // later resume does not repeat it.
        if (mPayCallBackUrl != null) {
            String payResult = mJsSharedPreferences.getString("payback", "success");
            String urlString = Utils.handleUrl(mPayCallBackUrl, payResult);
            mPayCallBackUrl = null;
            webView.loadUrl(urlString);
        }
        // Cookies are synced before they are read for the current URL. An empty result leaves the
        // previously stored "cookies" value in place, and commit writes synchronously.
        CookieSyncManager.getInstance().sync();
        String cookies = CookieManager.getInstance().getCookie(url);
        if (!TextUtils.isEmpty(cookies)) {
            mJsEditor.putString("cookies", cookies).commit();
        }

        // Runs only when the fragment is visible and this is not the first resume after creation.
        if (!isHidden && !isFirstIn) {
            doJavascript();
        }
        isFirstIn = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver();
    }

    /**
     * isLogin starts false, so a user already logged in at the first resume gets one reload and
     * the flag catches up; after that the page reloads only when the stored state changes.
     */
    private void checkLoginStates() {
        if (isLogin != PreferenceProvider.instance(mActivity).getIsLogin()) {
            webView.loadUrl(url);
            isLogin = PreferenceProvider.instance(mActivity).getIsLogin();
        }
    }

    /**
     * The receiver and the local broadcast manager are created on first use and reused on every
     * later resume.
     */
    private void registerReceiver() {
        if (windvaneLoginReceiver == null) {
            windvaneLoginReceiver = new WindvaneLoginReceiver();
        }
        IntentFilter filter = new IntentFilter();
        if (mLocalBroadcastManager == null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext());
        }
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.registerReceiver(windvaneLoginReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (windvaneLoginReceiver != null) {
            if (mLocalBroadcastManager != null) {
                mLocalBroadcastManager.unregisterReceiver(windvaneLoginReceiver);
            }
        }
    }

    class WindvaneLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private final static int MSG_ONFINISH = 1;

    /**
     * Main-thread handler: MSG_ONFINISH finishes the host activity, and any other code is ignored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ONFINISH:
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; configWebView later looks up the pull frame and title bar
        // inside this view.
        contentView = inflater.inflate(R.layout.common_webview, null);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run first, because it creates webView and headsGetter, which are used below.
        configWebView();
        if (!StringUtil.isEmpty(url)) {
            // A subclass that intercepts the URL closes the activity instead of loading anything.
            if (onLoadUrl(url)) {
                mActivity.finish();
            } else {
                WebSettings settings = webView.getSettings();
                // The user agent is set before the first load so that request already carries it.
                settings.setUserAgentString(HeadsGetter.getInstance(getActivity().getApplicationContext()).getUa());
                Map<String, String> header = headsGetter.getHeaders(url);
                String referrer = webView.getUrl();
                if (referrer == null) {
                    referrer = url;
                }
                webView.loadUrl(url, header);
            }
        } else {
            // With no URL, the inline HTML is loaded with no base URL and the navigation bar
            // hidden.
            webView.getWvUIModel().hideNaviBar();
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configWebView() {
        // The client is created first, but it only gets its pull controller after the web view and
        // frame exist.
        mCHybridWebViewClient = new CHybridWebViewClient(mActivity);
        setEnablePullRefresh(false);
        setIsTspBar(isTspBar);
        webView = new HybridWebView(mActivity);
        setupErrorListener();
        // The layout must provide the category_webview pull frame with a RelativeLayout "parent"
        // inside it; the web view is added there and fills it.
        mPtrFrame = (PtrClassicFrameLayout) contentView.findViewById(R.id.category_webview);
        RelativeLayout layout = (RelativeLayout) mPtrFrame.findViewById(R.id.parent);
        layout.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pullToRefreshController = new PullToRefreshController(webView, mPtrFrame);
        mCHybridWebViewClient.setPullToRefreshController(pullToRefreshController);
        mCHybridWebViewClient.setIsTspBar(isTspBar);
        /*首页的titleBar变化处理*/
        if(isTspBar){
            // The fade completes after a scaled scroll of 300 units.
            setFadingDistance(Utilities.getScaledHeight(mActivity, 300.0f));
            titleBarController = new TitleBarController(mActivity, contentView);
            titleBarController.setIsTspBar(isTspBar);

            mTitleBar = titleBarController.getTitleBar();
            // The title bar starts fully transparent and fades in as the page scrolls.
            titleBarController.setTitlebarLineAlpha(0.0f);

            ConfigJsonInfo configJson = ConfigController.getInstance(mActivity.getApplicationContext()).getConfig();
            // The header color comes from the app config, with a fixed fallback in the same 0x
            // form when the config has none.
            String color_bg = configJson.getHeaderBgColor();
            if (!TextUtils.isEmpty(color_bg)) {
                titleBarController.setBackgroundColor(color_bg);
            } else {
                titleBarController.setBackgroundColor("0xfff9f9f9");
            }
            titleBarController.setBackgroundAlpha(0.0f);
            titleBarController.setTitleBarVisibility(View.VISIBLE);

        }

        // 支持javascript
        if (webView != null) {
            webView.supportJavascriptInterface(true);
        }
        webView.getWvUIModel().hideNaviBar();
        webView.setOnScrollListener(new HybridWebView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                if (isTspBar) {
                    // The scroll is capped at fadingDistance and scaled to 0..1. For example, with
                    // fadingDistance 600 a scrollY of 150 gives 0.25, and a scrollY of 900 gives
                    // 1.0.
                    float alpha = Math.min(scrollY, fadingDistance) * 1.0f / fadingDistance;
                    titleBarController.setBackgroundAlpha(alpha);
                    titleBarController.setTitlebarLeftAlpha(alpha);
                    titleBarController.setTitlebarMiddleAlpha(alpha);
                    titleBarController.setTitlebarRightAlpha(alpha);
                    titleBarController.setTitlebarLineAlpha(alpha);
                }
            }
        });
        webView.setOnReloadListener(new HybridWebView.OnReloadListener() {
            @Override
            public void load() {

            }
        });
        webView.setWebViewClient(mCHybridWebViewClient);


        // JavaScript is required by the bridge. The no-cache mode makes every load fetch from the
        // network, and password saving is off.
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(isUseWideViewPort);
        webView.getSettings().setLoadWithOverviewMode(isLoadWithOverviewMode);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        // Header padded 15dp above and 10dp below and linked to mTitleBar, which stays null when
        // isTspBar is false.
        MaterialHeader header = new MaterialHeader(mActivity, mActivity);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, LocalDisplay.dp2px(15.0f), 0, LocalDisplay.dp2px(10.0f));
        header.setPtrFrameLayout(mPtrFrame, mTitleBar);

        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests the web view's inner view rather than the content argument, because that
                // inner view is what scrolls.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView.getView(), header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The client is told a refresh is underway before the controller starts it.
                isOnRefresh = true;
                mCHybridWebViewClient.setIsOnRefresh(isOnRefresh);
                pullToRefreshController.pullRefreshStart();
            }
        });
        // A pull must reach 1.2 times the header height to refresh; the close durations are in
        // milliseconds.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(800);
        mPtrFrame.setDurationToCloseHeader(600);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);

        /*设置跟随手势移动content************************************/
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        /*设置首页背景色*/
        mPtrFrame.setIsHomepage(isTspBar);

        mPtrFrame.disableWhenHorizontalMove(true);
        // Applies enablePullRefresh, which was set to false at the start of configWebView.
        mPtrFrame.setEnabled(enablePullRefresh);

        /*设置pulltorefesh背景颜色*/
        ConfigJsonInfo configJson = ConfigController.getInstance(mActivity.getApplicationContext()).getConfig();
        String color_ptrTemp = configJson.getPullRefreshBgColor();
        // Any text before "0x" is dropped as well, e.g. "0xff336699" becomes "#ff336699";
        // Color.parseColor accepts only the "#" form and throws on anything else.
        if (!TextUtils.isEmpty(color_ptrTemp)) {
            if (color_ptrTemp.contains("0x")) {
                // "0xAARRGGBB" -> "#AARRGGBB"
                color_ptrTemp = "#" + color_ptrTemp.substring(color_ptrTemp.indexOf("0x") + "0x".length());
            }
        }
        // The pull frame background is tinted only on the transparent-title-bar page.
        if (!TextUtils.isEmpty(color_ptrTemp) && isTspBar) {
            int color_ptr = Color.parseColor(color_ptrTemp);
            mPtrFrame.setBackgroundColor(color_ptr);
        }
        HybridWebChromeClient webChromeClient = new HybridWebChromeClient(mActivity) {
            @Override
            public void onReceivedTitle(WebView view, String titleStr) {
                super.onReceivedTitle(view, titleStr);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        webView.setWebChromeClient(webChromeClient);

        // Below API 17 every public method of an added object, getClass() included, is open to
        // page script, so the bridge is added only from API 17 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Page script reaches the bridge as window.HostApp.
            webView.addJavascriptInterface(new HostJsScope_save(), "HostApp");
        }


        // Set here because onActivityCreated reads headsGetter right after configWebView returns.
        headsGetter = HeadsGetter.getInstance(mActivity);
        if (!NetWork.isAvailable(mActivity)) {
            // When no network is available during setup, code 402 is passed to the web view's
            // onMessage before any load.
            webView.onMessage(402, null);
        }
        isInited = true;

    }

    /**
     * 设置透明度
     */
    public void setAlpha() {
        // Posted to the web view so the reset runs on its UI thread; it does nothing when no title
        // bar controller was created, that is when isTspBar is false.
        if (titleBarController != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    titleBarController.setBackgroundAlpha(0.0f);
                    titleBarController.setTitlebarLeftAlpha(0.0f);
                    titleBarController.setTitlebarMiddleAlpha(0.0f);
                    titleBarController.setTitlebarRightAlpha(0.0f);
                    titleBarController.setTitlebarLineAlpha(0.0f);
                }
            });

        }

    }

    /**
     * Builds the network error view that the web view shows on load failure; the right button
     * swaps the error image for the connecting text, then reloads.
     */
    private View initErrorView() {
        final View errorView = View.inflate(mActivity, R.layout.state_network_error, null);
        View btn_tips = errorView.findViewById(R.id.id_iv_left);
        View btn_waiting = errorView.findViewById(R.id.id_iv_right);
        btn_tips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SDialog sDialog = new SDialog(mActivity, SDialog.DIALOG_TIPS_NONETWORK);
                sDialog.setCanceledOnTouchOutside(true);
            }
        });
        btn_waiting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each child is looked up and null-checked before it is hidden or shown, so a
                // layout without one of them still reloads.
                if (errorView.findViewById(R.id.img_error) != null)
                    errorView.findViewById(R.id.img_error).setVisibility(View.GONE);
                if (errorView.findViewById(R.id.text_connection) != null)
                    errorView.findViewById(R.id.text_connection).setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
        return errorView;
    }

    private void setupErrorListener() {
        webView.setWebViewErrorLevelListener(new HybridWebView.WebViewErrorLevelListener() {
            @Override
            public View loadErrorView() {
                return initErrorView();
            }

            @Override
            public void errorLevel(View v, int errorCode) {
                // Code 0 shows text_error1 and code 2 shows text_error3; any other code leaves the
                // view as inflated.
                if (errorCode == 0) {

                    v.findViewById(R.id.img_error).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.text_connection).setVisibility(View.GONE);
                    v.findViewById(R.id.text_error1).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.text_error3).setVisibility(View.GONE);

                } else if (errorCode == 2) {

                    v.findViewById(R.id.img_error).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.text_connection).setVisibility(View.GONE);
                    v.findViewById(R.id.text_error1).setVisibility(View.GONE);
                    v.findViewById(R.id.text_error3).setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * 可供子类重写的，来拦截url,返回true是拦截，false是不拦截。
     */
    protected boolean onLoadUrl(String url) {
        // By default nothing is intercepted. Only onActivityCreated consults this hook; setUrl and
        // refreshWebView load without it.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Loading stops before teardown. Setting the field to null afterwards turns
            // refreshWebView and loadUrl into no-ops.
            webView.stopLoading();
        }
        if (isInited) {
            // Guarded by isInited because mPtrFrame and the web view exist only once configWebView
            // has finished.
            mPtrFrame.removeAllViews();
            webView.removeAllViews();
            webView.destroy();
            webView = null;

        }

        super.onDestroyView();
    }

    public void refreshWebView() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Only the URL argument is set, so pages made here have no title, no inline HTML and a normal
     * title bar.
     */
    public static WebFragment instance(String url) {
        final WebFragment fragment = new WebFragment();
        final Bundle b = new Bundle();
        b.putString(PARAM_URL, url);
        fragment.setArguments(b);
        return fragment;
    }

    public void setUrl(final String nUrl) {
        // Setting the same URL returns early without reloading; when the fragment is not attached,
        // only the field changes.
        if (!TextUtils.equals(url, nUrl)) {
            this.url = nUrl;
        } else {
            return;
        }

        if (isAdded() && getActivity() != null) {
            loadUrl();
        }
    }

    private void loadUrl() {
        HybridWebView wv = webView;
        // Headers are computed for the new URL each time; the load is skipped while the web view
        // is null.
        Map<String, String> header = HeadsGetter.getInstance(mActivity).getHeaders(this.url);
        if (wv != null) {
            String tmp = wv.getUrl();

            wv.loadUrl(this.url, header);
        }
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getOrderReferrer2();
    }

    @Override
    public String getSPM() {
        // Fixed analytics position string for this page.
        return "a_garsabex.b_index.c_bottom.d_4";
    }

    /**
     * Must be positive when isTspBar is set, since onScroll divides by it.
     */
    public void setFadingDistance(int fadingDistance) {
        this.fadingDistance = fadingDistance;
    }

    private void setEnablePullRefresh(Boolean enablePullRefresh) {
        this.enablePullRefresh = enablePullRefresh;
    }

    public TitleBarController getTitleBarController() {
        return titleBarController;
    }

    public HybridWebView getWebView() {
        return webView;
    }

    public void setIsTspBar(boolean isTspBar) {
        this.isTspBar = isTspBar;
    }
}
