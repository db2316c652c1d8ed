/*
 * Hosts a hybrid web page inside a pull-to-refresh frame, with an optional transparent title bar
 * that fades in as the page scrolls. newInstance packs the URL, HTML content and referrer into the
 * arguments. onCreate reads them, derives the bar and full-screen modes from the URL and copies
 * login cookies into the web cookie store. createView then builds the client, title bar, web view
 * and refresh header in that order, and onActivityCreated starts the load. A "login_callback"
 * action parks a LoginEvent that the next "login_status_changed" action runs once, calling a named
 * page function with the result.
 */
package com.raldavik.sjlh.app.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.company.cube.mints.base.TitleBaseFragment;
import com.company.cube.util.LocalDisplay;
import com.company.cube.views.ptr.MaterialHeader;
import com.company.cube.views.ptr.PtrClassicFrameLayout;
import com.company.cube.views.ptr.PtrDefaultHandler;
import com.company.cube.views.ptr.PtrFrameLayout;
import com.company.cube.views.ptr.PtrHandler;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.network.SimplyHttp;
import com.raldavik.runtime.HeadsGetter;
import com.raldavik.runtime.IConfig;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.bean.config.ConfigJsonInfo;
import com.raldavik.runtime.device.DeviceInfo;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.WindVaneActivity;
import com.raldavik.sjlh.app.main.controller.PullToRefreshController;
import com.melteno.garsabex.controller.TitleBarController;
import com.raldavik.sjlh.app.main.module.glue.CHybridWebViewClient;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;
import com.melteno.garsabex.view.CartView;
import com.raldavik.sjlh.app.main.webview.WebviewCreator;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.view.SDialog;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.NetworkUtils;
import com.raldavik.utils.Utilities;
import com.raldavik.webview.HybridWebChromeClient;
import com.raldavik.webview.HybridWebView;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/**
 * WindVane容器
 *
 */

public class WindVaneFragment extends TitleBaseFragment implements SActionManager.SActionWatcher {

    /**
     * Set in onAttach, so it is available from onCreate on; several paths cast it to
     * WindVaneActivity, so the host must be that activity.
     */
    private Activity mActivity;

    /**
     * The fragment's own bar, created only in transparent-bar mode; otherwise it stays null and
     * the title and progress go to the host activity's bar.
     */
    private TitleBarController titleBarController;
    /**
     * Stays null when the web view could not be created, because initPullToRefreshController
     * returns early.
     */
    private PullToRefreshController pullToRefreshController;

    //嵌入WebView的外容器
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Null when creation threw IllegalStateException, and again after onDestroyView tears it down.
     */
    private HybridWebView webView;
    private View contentView;
    /**
     * Root view of the fragment's own bar; the refresh header gets it, and onPause reads its
     * visibility.
     */
    private View mTitleBar;
    /**
     * Null until addCartview runs; setCartLoc and setCartVisibility do nothing while it is null.
     */
    private CartView mCart;

    /**
     * The initial true is always replaced in onCreate, before createView reads it.
     */
    private boolean isTspBar = true;
    /**
     * Snapshot taken in onPause and handed to the web view client.
     */
    private boolean isTitleBarVisible = true;

    /**
     * Argument keys, written by newInstance and read back in onCreate.
     */
    private static final String PARAM_URL = "url";
    private static final String PARAM_HTML_CONTENT = "htmlContent";

    private String url;

    private String htmlContent;

    /**
     * Read from the "referrer" argument in onCreate.
     */
    private String referrer;
    // 0 ~ fadingDistance -> alpha 0 ~ 1
    private int fadingDistance;

    private boolean needBack;

    //屏幕最大宽度
    private int maxWidth;

    //判断网络是否连接
    private boolean isNetworkAvailable = true;
    /**
     * Becomes true only after loadUrl has run; onDestroyView does its full teardown only when it
     * is set.
     */
    private boolean isInited = false;

    /**
     * One client instance is shared by the web view, the refresh handler and onPause.
     */
    private CHybridWebViewClient mCHybridWebViewClient;

    /**
     * Compared case-insensitively with the device manufacturer to pick software rendering for the
     * web view.
     */
    private static final String MANUFACTURER_SAMSUN = "samsung";

    /**
     * Pending login callback: replaced by each "login_callback" action, and run then cleared by
     * the next "login_status_changed".
     */
    private LoginEvent mLoginEvent;

    /**
     * App name, used whenever a page title is empty or looks like an address or error page.
     */
    private String mDefaultTitle = "";

    /**
     * Receives whether the login that a page requested succeeded.
     */
    public interface LoginEvent {
        void execute(boolean isSuccess);
    }

    /**
     * Overwrites any callback still pending, so only the latest request is answered.
     */
    public void setLoginEvent(LoginEvent loginEvent) {
        this.mLoginEvent = loginEvent;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because onCreate and createView need the activity before getActivity-based
        // code would be convenient.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers for both login actions; onDestroy removes the registration.
        super.onCreate(savedInstanceState);
        SActionManager.getInstance().registerActionWatch(this, "login_callback");
        SActionManager.getInstance().registerActionWatch(this, "login_status_changed");

        isNetworkAvailable = NetworkUtils.isAvailable(mActivity);
        // Expects the arguments set by newInstance.
        Bundle bundle = getArguments();
        url = bundle.getString(PARAM_URL);
        htmlContent = bundle.getString(PARAM_HTML_CONTENT);
        referrer = bundle.getString("referrer");

        // Plain substring checks on the URL: a URL carrying "?tspBar=true" turns on the
        // transparent bar, and "fullscreen=true" suppresses title updates.
        isTspBar = url != null && url.contains("tspBar=true");
        isFullScreen = url != null && url.contains("fullscreen=true");
        // Cookies are copied before the web view exists, so the first request already carries the
        // session.
        syncCookies();


        mDefaultTitle = Utilities.getAppName(getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no web view (creation failed) nothing is loaded and isInited stays false, which
        // skips teardown later.
        if (webView == null) {
            return;
        }
        loadUrl();
        isInited = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The fragment's bar is checked first; when the activity also has a bar, its visibility
        // wins.
        if (null != mTitleBar) {
            if (mTitleBar.getVisibility() == View.VISIBLE) {
                isTitleBarVisible = true;
            } else {
                isTitleBarVisible = false;
            }
        }

        if(((WindVaneActivity)mActivity).getTitleBarController()!=null && ((WindVaneActivity)mActivity).getTitleBarController().getTitleBar()!=null){
            if (((WindVaneActivity) mActivity).getTitleBarController().getTitleBar().getVisibility() == View.VISIBLE) {
                isTitleBarVisible = true;
            } else {
                isTitleBarVisible = false;
            }
        }
        // Keeps the client in step with the bar state the user last saw.
        mCHybridWebViewClient.setIsTitleBarVisible(isTitleBarVisible);
    }

    @Override
    public void onDestroyView() {
        // Loading is stopped whenever a web view exists, while the full teardown runs only after a
        // load has started.
        if (webView != null) webView.stopLoading();
        if (isInited) {
            // The web view is detached from the frame before destroy, and the field is cleared so
            // later posts and callbacks see null.
            mPtrFrame.removeAllViews();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if (mCart != null) mCart.unregisterCartObserver();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Drops both action registrations made in onCreate.
        SActionManager.getInstance().unregisterActionWatch(this);
        super.onDestroy();
    }

    /**
     * Used as the divisor in the scroll listener; alpha reaches 1 once the page has scrolled this
     * far.
     */
    public void setFadingDistance(int fadingDistance) {
        this.fadingDistance = fadingDistance;
    }

    public TitleBarController getTitleBarController() {
        return titleBarController;
    }

    public PullToRefreshController getPullToRefreshController() {
        return pullToRefreshController;
    }

    public HybridWebView getWebView() {
        return webView;
    }

    public void setNeedBack(boolean needBack) {
        this.needBack = needBack;
    }


    /**
     * 创建WindVane容器
     */
    public static WindVaneFragment newInstance(String url, String htmlContent, String referrer) {
        // Stores the three values under the same keys that onCreate reads back.
        WindVaneFragment fragment = new WindVaneFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_URL, url);
        bundle.putString(PARAM_HTML_CONTENT, htmlContent);
        bundle.putString("referrer", referrer);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载view
        contentView = inflater.inflate(R.layout.fragment_with_webview, null);

        mPtrFrame = (PtrClassicFrameLayout) contentView.findViewById(R.id.rotate_header_web_view_frame);
        // Screen width in pixels, the base for the cart size and margins.
        maxWidth = DisplayUtils.getScreenWidthPixels(mActivity);

        RelativeLayout parent = (RelativeLayout) mPtrFrame.findViewById(R.id.parent);
        initWebViewClient();
        initTitleBarController();
        // 添加WebView
        addWebview(parent);
        // 添加PullToRefresh
        initPullToRefreshController();

        return contentView;
    }

    private void initWebViewClient() {
        // isTspBar was already set in onCreate, so the client learns the bar mode before any page
        // loads.
        mCHybridWebViewClient = new CHybridWebViewClient(mActivity);
        mCHybridWebViewClient.setIsTspBar(isTspBar);
    }

    /**
     * 初始化标题栏组件
     */
    private void initTitleBarController() {
        // Nothing is created outside transparent-bar mode, leaving titleBarController null.
        if (isTspBar) {
            // Fade distance is 500 scaled to the screen, so the bar becomes opaque after that much
            // scrolling.
            setFadingDistance(DisplayUtils.getScaledHeight(mActivity, 500));
            titleBarController = new TitleBarController(mActivity, contentView);
            titleBarController.setIsTspBar(isTspBar);
            mTitleBar = titleBarController.getTitleBar();

            titleBarController.setTitlebarLeftIcon("back");
            // 设置返回图标初始为深色
            titleBarController.setTitlebarLeftIconColor("0x333333");
            // Header text and background colours come from the runtime config, with fixed
            // fallbacks where the config leaves them empty.
            ConfigJsonInfo newConfig = ModuleManager.getModule(IConfig.class).getConfig();
            String headerTextColor = newConfig.getHeaderTextColor();
            if (!TextUtils.isEmpty(headerTextColor)) {
                titleBarController.setTitlebarMiddleTextColor("0xffffffff", headerTextColor);
            }
            titleBarController.setTitlebarMiddleText(mDefaultTitle);
            titleBarController.setTitlebarMiddleTextSize("35");
            // Line and background start at alpha 0, fully transparent, and the scroll listener
            // raises them.
            titleBarController.setTitlebarLineAlpha(0);

            String bgColor = newConfig.getHeaderBgColor();
            if(!TextUtils.isEmpty(bgColor)) {
                titleBarController.setBackgroundColor(bgColor);
            } else {
                titleBarController.setBackgroundColor("0xfff9f9f9");
            }
            titleBarController.setBackgroundAlpha(0);
            titleBarController.setTitleBarVisibility(View.VISIBLE);
        }
    }

    /**
     * 将WebView添加到布局中
     */
    private void addWebview(RelativeLayout parent) {

        // An IllegalStateException anywhere in the setup lands in the dialog below, leaving
        // webView possibly set but not added.
        try {
            //通过WebViewCreator创建WebView
            webView = WebviewCreator.getInstance().getX5Webview(mActivity);
            //配置WebView
            webView.setWebViewClient(mCHybridWebViewClient);
            //视频全屏播放属性设置，              // 1 --> MODE_FULLSCREEN：全屏模式--放大播放
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏；不设置默认false，
            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗；不设置默认true，
            data.putInt("DefaultVideoScreen", 1);
            // 1:代表全屏
            IX5WebViewExtension ix5 = webView.getX5WebViewExtension();
            // Video parameters are applied only when the extension object is returned; otherwise
            // the defaults stay.
            if (ix5 != null) {
                ix5.invokeMiscMethod("setVideoParams", data);
            }

            DeviceInfo deviceInfo = DeviceInfo.instance(mActivity);
            String manufacturer = deviceInfo.getManufacturer();
            // Samsung devices get a software layer for this web view; every other manufacturer
            // keeps the default layer.
            if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase(MANUFACTURER_SAMSUN)) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            HybridWebChromeClient chromeClient = new HybridWebChromeClient(mActivity) {
                @Override
                public void onReceivedTitle(WebView webView, final String title) {
                    super.onReceivedTitle(webView, title);
                    // Title changes are ignored in full-screen mode or while offline, so an error
                    // page never replaces the shown title.
                    if (mActivity != null && mActivity instanceof WindVaneActivity) {
                        if (isFullScreen) {
                            return;
                        }
                        if (!NetworkUtils.isAvailable(mActivity)) return;
                        // Updates go to the fragment's bar in transparent mode, otherwise to the
                        // activity's bar only when it is visible. Both are posted to the web view
                        // so they run on its UI thread.
                        if (isTspBar && titleBarController != null) {
                            WindVaneFragment.this.webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(title)) {
                                        if (showDefaultTitle(title)) {
                                            titleBarController.setTitlebarMiddleText(mDefaultTitle);
                                        } else {
                                            titleBarController.setTitlebarMiddleText(title);
                                        }
                                    } else {
                                        titleBarController.setTitlebarMiddleText(mDefaultTitle);
                                    }
                                    titleBarController.setTitlebarMiddleTextSize("35");
                                    titleBarController.setTitlebarMiddleTextColor("0xff333333", "0xff333333");
                                    titleBarController.setTitleBarVisibility(View.VISIBLE);
                                }
                            });
                        } else if(((WindVaneActivity) mActivity).getTitleBarController() != null &&
                                ((WindVaneActivity) mActivity).getTitleBarController().getTitleBarVisibility()) {
                            WindVaneFragment.this.webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(title)) {
                                        if (showDefaultTitle(title)) {
                                            ((WindVaneActivity) mActivity).getTitleBarController().setTitlebarMiddleText(mDefaultTitle);
                                        } else {
                                            ((WindVaneActivity) mActivity).getTitleBarController().setTitlebarMiddleText(title);
                                        }
                                    } else {
                                        ((WindVaneActivity) mActivity).getTitleBarController().setTitlebarMiddleText(mDefaultTitle);
                                    }
                                    ((WindVaneActivity) mActivity).getTitleBarController().setTitlebarMiddleTextSize("35");
                                    ((WindVaneActivity) mActivity).getTitleBarController().setTitlebarMiddleTextColor("0xff333333", "0xff333333");
                                    ((WindVaneActivity) mActivity).getTitleBarController().setTitleBarVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }

                private boolean showDefaultTitle(String title) {
                    if (TextUtils.isEmpty(title)) return false;
                    if (title.equals("找不到网页")
                            || title.contains("www")
                            || title.contains("h5.m")
                            || title.contains("daily.m")
                            || title.contains("gray.m")) {
                      return true;
                    }
                    return false;
                }

                @Override
                public void onProgressChanged(WebView webView, int newProgress) {


                    // Load progress is forwarded only to the activity's bar, never to the
                    // fragment's own.
                    if (((WindVaneActivity) mActivity).getTitleBarController() != null) {
                        ((WindVaneActivity) mActivity).getTitleBarController().setProgressCount(newProgress);
                    }
                    super.onProgressChanged(webView, newProgress);
                }
            };
            webView.setWebChromeClient(chromeClient);

            webView.setOnScrollListener(new HybridWebView.OnScrollListener() {
                @Override
                public void onScroll(int h) {
                    // alpha = min(h, d) / d, so with d = 600 a scroll of 150 gives 0.25, and
                    // anything from 600 up gives 1.
                    if (isTspBar && titleBarController != null) {
                        float alpha = Math.min(h, fadingDistance) * 1.0f / fadingDistance;
                        titleBarController.setBackgroundAlpha(alpha);
                        titleBarController.setTitlebarLeftAlpha(alpha);
                        titleBarController.setTitlebarMiddleAlpha(alpha);
                        titleBarController.setTitlebarRightAlpha(alpha);
                        titleBarController.setTitlebarLineAlpha(alpha);
                    }
                }
            });

            // On reload while online in full-screen mode, the activity bar is hidden and then
            // detached, so later callbacks find no controller.
            webView.setOnReloadListener(new HybridWebView.OnReloadListener() {
                @Override
                public void load() {
                    if (!NetworkUtils.isAvailable(mActivity)) return;
                    if (isFullScreen) {
                        if (((WindVaneActivity) mActivity).getTitleBarController() != null) {
                            ((WindVaneActivity) mActivity).getTitleBarController().setTitleBarVisibility(View.GONE);
                            ((WindVaneActivity) mActivity).setTitleBarController(null);
                        }

                    }
                }
            });

            webView.getWvUIModel().hideNaviBar();
            parent.addView(webView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            // The error view handler is installed before the offline message below so it can react
            // to that message.
            setupErrorListener();

            // Uses the network state captured in onCreate; it is not checked again here.
            if (!isNetworkAvailable) {
                webView.onMessage(402, null);
            }
        } catch (IllegalStateException e) {
            // Button 1 finishes the activity and ends the whole process; button 2 only reports the
            // error and keeps running.
            SDialog localDialog = new SDialog(mActivity, 102);
            localDialog.setDialogListener(new SDialog.DialogListener() {
                @Override
                public void whichClick(int whichButton) {
                    if (whichButton == 1) {
                        mActivity.finish(); //关闭activity
                        android.os.Process.killProcess(android.os.Process.myPid()); //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                        System.exit(0);
                    } else if (whichButton == 2) {
                        MobclickAgent.reportError(mActivity, "webView内核引起crash");
                    }
                }
            });
        }
    }


    /**
     * 添加下拉刷新控件
     */
    private void initPullToRefreshController() {
        // Without a web view there is no content to pull, so no refresh handling is installed.
        if (webView == null)
            return;
        pullToRefreshController = new PullToRefreshController(webView, mPtrFrame);
        final MaterialHeader header = new MaterialHeader(this.getContext(), mActivity);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, LocalDisplay.dp2px(15), 0, LocalDisplay.dp2px(10));
        header.setPtrFrameLayout(mPtrFrame, mTitleBar);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the web content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView.getView(), header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The client is marked as refreshing before the controller starts the refresh.
                if (mCHybridWebViewClient != null) {
                    mCHybridWebViewClient.setIsOnRefresh(true);
                }
                pullToRefreshController.pullRefreshStart();
            }
        });
        // Pull resistance 1.7; a release after pulling 1.2 times the header height triggers the
        // refresh.
        mPtrFrame.setResistance(1.7f);

        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(800);
        mPtrFrame.setDurationToCloseHeader(600);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        // false means the refresh fires on release rather than as soon as the threshold is
        // reached; the header stays visible while refreshing.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        // Horizontal swipes are left to the page instead of starting a pull.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setEnabled(true);
        if (mCHybridWebViewClient != null) {
            // The client gets the controller so page events can act on the refresh state.
            mCHybridWebViewClient.setPullToRefreshController(pullToRefreshController);
        }
    }

    /**
     * 添加购物车
     */
    private void addCartview(RelativeLayout parent) {
        // Builds a floating cart button in the bottom-right corner of the web container.
        mCart = new CartView(mActivity);
        mCart.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mCart.setImageResource(R.drawable.skin_icon_cart);
        mCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the configured "trade" page and passes the current page URL along; nothing
                // happens once the web view is gone.
                String url = UrlProvider.getConfigUrl(getActivity().getApplicationContext(), "trade");
                if (null != webView) {
                    NewPageGenerator.startNewPage(getActivity(), url, webView.getUrl());
                }
            }
        });
        // Size and margins scale with screen width: on a 1080 px screen the button is 154 px
        // square with 54 px margins.
        int cartHeight = maxWidth / 7;
        int margin = maxWidth / 20;
        RelativeLayout.LayoutParams cartParams = new RelativeLayout.LayoutParams(cartHeight, cartHeight);
        cartParams.bottomMargin = margin;
        cartParams.rightMargin = margin;
        cartParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cartParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        parent.addView(mCart, cartParams);
        // Starts invisible, and only setCartVisibility shows it.
        mCart.setVisibility(View.INVISIBLE);

    }

    /**
     * 加载URL至WebView
     */
    private void loadUrl() {
        // URL mode sets the device user agent and per-URL headers. With no URL, the HTML content
        // is loaded with a null base URL.
        if (!TextUtils.isEmpty(url)) {
            DeviceInfo deviceInfo = DeviceInfo.instance(mActivity);
            webView.getSettings().setUserAgentString(deviceInfo.getUserAgent());

            Map<String, String> headers = HeadsGetter.getHeaders(mActivity, url);
            webView.loadUrl(url, headers);
        } else {
            webView.getWvUIModel().hideNaviBar();
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        }
    }

    /**
     * 设置购物车位置
     */
    public void setCartLoc(final int ratio_right, final int ratio_bottom) {
        if (null != mCart) {
            // Posted so the measured size is ready; the button keeps its size and only its margins
            // change, for example 1080 / 20 = 54 px.
            mCart.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams cartParams = new RelativeLayout.LayoutParams(mCart.getMeasuredWidth(), mCart.getMeasuredHeight());
                    cartParams.rightMargin = maxWidth / ratio_right;
                    cartParams.bottomMargin = maxWidth / ratio_bottom;
                    cartParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    cartParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    mCart.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mCart.setLayoutParams(cartParams);
                }
            });
        }
    }

    /**
     * 设置购物车显示隐藏
     *
     * @param visibility
     */
    public void setCartVisibility(final int visibility) {
        if (null != mCart) {
            // Posted so the change runs on the view's thread after any pending layout.
            mCart.post(new Runnable() {
                @Override
                public void run() {
                    mCart.setVisibility(visibility);
                }
            });
        }
    }

    /**
     * 设置标题栏透明
     */
    public void setTitleBarTransparent() {
        // Affects only the fragment's own bar; the scroll listener raises the alpha again on the
        // next scroll.
        if (titleBarController != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    titleBarController.setBackgroundAlpha(0);
                    titleBarController.setTitlebarLeftAlpha(0);
                    titleBarController.setTitlebarMiddleAlpha(0);
                    titleBarController.setTitlebarRightAlpha(0);
                    titleBarController.setTitlebarLineAlpha(0);
                }
            });
        }
    }

    /**
     * Builds a fresh error view each time the web view asks for one.
     */
    private View initErrorView() {
        final View errorView = View.inflate(mActivity, R.layout.state_network_error, null);
        View view_left = errorView.findViewById(R.id.id_iv_left);
        View view_right = errorView.findViewById(R.id.id_iv_right);
        view_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SDialog(mActivity, 100).setCanceledOnTouchOutside(true);
            }
        });
        view_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the connecting text in place of the error image, then reloads.
                if (errorView.findViewById(R.id.img_error) != null) {
                    errorView.findViewById(R.id.img_error).setVisibility(View.GONE);
                }
                if (errorView.findViewById(R.id.text_connection) != null) {
                    errorView.findViewById(R.id.text_connection).setVisibility(View.VISIBLE);
                }
                webView.reload();
            }
        });
        return errorView;
    }
    /**
     * Set in onCreate from the URL; stops title updates and makes reloads remove the activity bar.
     */
    private boolean isFullScreen;

    private void setupErrorListener() {
        webView.setWebViewErrorLevelListener(new HybridWebView.WebViewErrorLevelListener() {
            @Override
            public View loadErrorView() {
                return initErrorView();
            }

            @Override
            public void errorLevel(View view, int level) {
                // Level 0 shows the first message and the left button; level 2 shows the third
                // message, hides the left button and swaps the background. Any other level leaves
                // the view as inflated.
                if (level == 0) {
                    view.findViewById(R.id.img_error).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.text_connection).setVisibility(View.GONE);
                    view.findViewById(R.id.text_error1).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.text_error3).setVisibility(View.GONE);
                    view.findViewById(R.id.id_iv_left).setVisibility(View.VISIBLE);
                } else if (level == 2) {
                    view.findViewById(R.id.img_error).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.text_connection).setVisibility(View.GONE);
                    view.findViewById(R.id.text_error1).setVisibility(View.GONE);
                    view.findViewById(R.id.text_error3).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.id_iv_left).setVisibility(View.GONE);
                    view.findViewById(R.id.zfzs).setBackgroundResource(R.drawable.skin_image_error_service);
                }
            }
        });
    }


    /**
     * Does nothing once the web view has been destroyed.
     */
    public void refreshWebView() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void onTrigger(String name, final SActionMessage message) {
        // Only parks a callback here; the page is answered when the login status next changes.
        if ("login_callback".equals(name)) {
            setLoginEvent(new LoginEvent() {
                @Override
                public void execute(boolean isSuccess) {
                    String msg = message.msg;
                    if (TextUtils.isEmpty(msg)) {
                        return;
                    }
                    if (isSuccess) {
                        // The message text is used as a function name, so a msg of "onLogin" runs
                        // onLogin('true') in the page.
                        webView.loadUrl("javascript:" + msg + "('true')");
                    } else {
                        webView.loadUrl("javascript:" + msg + "('false')");
                    }
                }
            });
        } else if ("login_status_changed".equals(name)) {
            // Boolean.valueOf yields true only for "true" in any case; null or any other text
            // counts as failed.
            boolean isLoginOk = Boolean.valueOf(message.msg);
            // Cookies are synced before the page callback runs, so the page already sees the new
            // session.
            syncCookies();
            if (isLoginOk) {
                // The callback runs at most once and is then cleared, so later status changes are
                // not reported to the page.
                if (mLoginEvent != null) {
                    mLoginEvent.execute(true);
                    mLoginEvent = null;
                }
            } else {
                if (mLoginEvent != null) {
                    mLoginEvent.execute(false);
                    mLoginEvent = null;
                }
            }
        }
    }

    public void syncCookies() {
        // Needs an attached activity, because getActivity supplies the context.
        CookieSyncManager.createInstance(getActivity().getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieStore cookieStore = SimplyHttp.getConfig().getCookieManager().getCookieStore();
        try {
            // Cookies that the HTTP client stored for the main prefix are copied to each of six
            // web prefixes, so every domain shares one session.
            List<HttpCookie> cookies = cookieStore.get(new URI(UrlProvider.getUrlPrefix()));
            for (HttpCookie cookie : cookies) {
                cookieManager.setCookie(UrlProvider.getDomain(), cookie.toString());
                cookieManager.setCookie(UrlProvider.getDomainV2(), cookie.toString());
                cookieManager.setCookie(UrlProvider.getMUrlPrefix(), cookie.toString());
                cookieManager.setCookie(UrlProvider.getHttpsMUrlPrefix(), cookie.toString());
                cookieManager.setCookie(UrlProvider.getHttpsUrlPrefix(), cookie.toString());
                cookieManager.setCookie(UrlProvider.getGoPayHttpsUrlPrefix(), cookie.toString());
            }
            // An empty store, as after logout, clears every web cookie so the page session ends
            // too.
            if (cookies.isEmpty()) {
                cookieManager.removeAllCookie();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // Runs even when the URI failed to parse, flushing whatever was set.
        CookieSyncManager.getInstance().sync();
    }
}
