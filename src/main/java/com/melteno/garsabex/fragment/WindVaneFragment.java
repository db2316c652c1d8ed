/*
 * Hosts one X5-based hybrid web view that shows either a remote URL or inline HTML, with an
 * optional fading title bar, pull-to-refresh and login-aware cookies. Lifecycle order matters:
 * onCreate reads the arguments and derives the tspBar and fullscreen flags, createView builds the
 * client, title bar, web view and refresh header from those flags, and onActivityCreated starts
 * the load. Login events from LoginContext rewrite the web view's cookies and fire a one-shot
 * LoginEvent, which watch installs when the page asks for a login callback. Page titles and load
 * progress go to the fragment's own title bar or to the host WindVaneActivity's.
 */
package com.melteno.garsabex.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.company.sdk.webview.HybridWebChromeClient;
import com.company.sdk.webview.HybridWebView;
import com.company.sdk.webview.util.NetWork;
import com.company.sdk.webview.web.WVCookieManager;
import com.raldavik.config.ConfigController;
import com.raldavik.config.model.ConfigJsonInfo;
import com.raldavik.cornerstone.utils.Utilities;
import com.raldavik.login.context.LoginContext;
import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.WindVaneActivity;
import com.melteno.garsabex.controller.PullToRefreshController;
import com.melteno.garsabex.controller.TitleBarController;
import com.melteno.garsabex.model.DeviceInfo;
import com.melteno.garsabex.module.glue.CHybridWebViewClient;
import com.melteno.garsabex.module.glue.SActionManager;
import com.melteno.garsabex.module.glue.SActionMessage;
import com.melteno.garsabex.module.safejsinterface.HostJsScope_save;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.HeadsGetter;
import com.melteno.garsabex.toolkit.NewPageGenerator;
import com.melteno.garsabex.view.CartView;
import com.melteno.garsabex.view.SDialog;
import com.melteno.garsabex.webview.WebviewCreator;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * Assumes its host activity is a WindVaneActivity: onPause, the chrome client and the reload
 * listener cast mActivity to it without checking.
 */
public class WindVaneFragment extends TitleBaseFragment implements LoginContext.LoginStatusObserver,
		SActionManager.SActionWatcher {

	private static final String PARAM_HTML_CONTENT = "htmlContent";
	private static final String PARAM_URL = "url";

	private HybridWebView webView;

	private Activity mActivity;

	private View mTitleBar;

	private View contentView;

	private CartView mCart;

	private PullToRefreshController pullToRefreshController;

	private PtrClassicFrameLayout mPtrFrame;

	/**
	 * Sampled once in onCreate; later network changes are checked live with NetWork.isAvailable
	 * instead of updating this field.
	 */
	private boolean isNetworkAvailable = true;

	/** 初始化成功标记 */
	private boolean isInited = false;

	/**
	 * A null or empty url makes loadUrl show htmlContent instead.
	 */
	private String url;
	private String htmlContent;

	/**
	 * Screen width in pixels, the base for the cart size and margins.
	 */
	private int maxWidth;

	/** activity是否全屏 */
	private boolean isFullScreen;

	/** 登录取消后是否回退 */
	private boolean needBack;

	/** 是否展示tsp的titlebar */
	private boolean isTspBar = true;

	/** titlebar 显示标志 */
	private boolean isTitleBarVisible = true;

	private TitleBarController titleBarController;

	/**
	 * Login cookies captured in onCreate, used to seed the web view's cookie store on first build.
	 */
	private List<String> cookiesNative;

	private HeadsGetter headsGetter;

	private String referrer;

	/** 渐变距离 */
	private int fadingDistance;

	private CHybridWebViewClient mCHybridWebViewClient;

	// Login event
	public interface LoginEvent {
		void execute(boolean isLogin);
	}

	/**
	 * One-shot: loginSuccess and logout run it once and then clear it, so each login request
	 * answers at most one page callback.
	 */
	private LoginEvent mLoginEvent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SActionManager.getInstance().registerActionWatch(this, "login_callback");
		WVCookieManager.onCreate(mActivity.getApplicationContext());

		LoginContext.getInstance(mActivity).registerLoginStatusObserver(this);

		// Taken before createView, because addWebview syncs these cookies while building the web
		// view.
		cookiesNative = LoginContext.getInstance(mActivity).getCookies();
		headsGetter = HeadsGetter.getInstance(mActivity);
		isNetworkAvailable = NetWork.isAvailable(mActivity);

		Bundle args = getArguments();
		url = "http://daily.shop.example/client/test/bridgeTest.html";
		url = args.getString(PARAM_URL);
		htmlContent = args.getString(PARAM_HTML_CONTENT);
		referrer = args.getString("referrer");
		// 无url时加载htmlContent
		isTspBar = url != null && url.contains("tspBar=true");
		isFullScreen = url != null && url.contains("fullscreen=true");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after createView, so the web view already exists; loadUrl returns quietly if its
		// creation failed.
		loadUrl();
		// Marks that a load was started; onDestroyView only tears down the web view when this is
		// set.
		isInited = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mTitleBar != null) {
			// When the activity has a title bar, its visibility overrides this value, so the
			// activity's bar wins if both exist.
			isTitleBarVisible = mTitleBar.getVisibility() == View.VISIBLE ? true : false;
		}
		if (((WindVaneActivity) mActivity).getTitleBarController() != null
				&& ((WindVaneActivity) mActivity).getTitleBarController().getTitleBar() != null) {
			isTitleBarVisible = ((WindVaneActivity) mActivity)
					.getTitleBarController().getTitleBar().getVisibility() == View.VISIBLE ? true
					: false;
		}
		// Relies on createView having run, since mCHybridWebViewClient is only built there.
		mCHybridWebViewClient.setIsTitleBarVisible(isTitleBarVisible);
	}

	@Override
	public void onDestroyView() {
		if (webView != null) {
			// Loading is stopped even when the full teardown below is skipped.
			webView.stopLoading();
		}
		if (isInited && webView != null) {
			// The refresh frame is emptied before destroy so no view keeps a reference to the
			// destroyed web view; the field is nulled so later calls see it as gone.
			mPtrFrame.removeAllViews();
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		if (mCart != null) {
			mCart.unregisterCartObserver();
		}
		// The login observer is dropped with the view, while the action watcher stays registered
		// until onDestroy.
		LoginContext.getInstance(mActivity).unRegisterLoginStatusObserver(
				this);

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		SActionManager.getInstance().unregisterActionWatch(this);
		super.onDestroy();
	}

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

	public void setLoginEvent(LoginEvent loginEvent) {
		this.mLoginEvent = loginEvent;
	}

	public void setNeedBack(boolean needBack) {
		this.needBack = needBack;
	}

	/**
	 * Either url or htmlContent is expected; when url is null or empty the HTML string is rendered
	 * instead.
	 */
	public static WindVaneFragment newInstance(final String url, final String htmlContent, String referrer) {

		WindVaneFragment wvf = new WindVaneFragment();
		Bundle args = new Bundle();
		args.putString(PARAM_URL, url);
		args.putString(PARAM_HTML_CONTENT, htmlContent);
		args.putString("referrer", referrer);
		wvf.setArguments(args);

		return wvf;
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		contentView = inflater
				.inflate(R.layout.fragment_with_webview, null);

		mPtrFrame = (PtrClassicFrameLayout) contentView
				.findViewById(R.id.rotate_header_web_view_frame);

		maxWidth = Utilities.getScreenWidthPixels(mActivity);

		RelativeLayout parent = (RelativeLayout) mPtrFrame
				.findViewById(R.id.parent);

		// The client must exist before addWebview attaches it, and the title bar before the scroll
		// and title callbacks use it; pull-to-refresh comes last because it needs the created web
		// view.
		initWebViewClient();
		initTitleBarController();

		addWebview(parent);

		initPullToRefreshController();

		return contentView;
	}

	private void initWebViewClient() {
		mCHybridWebViewClient = new CHybridWebViewClient(mActivity);
		mCHybridWebViewClient.setIsTspBar(isTspBar);
	}

	private void initTitleBarController() {
		if (isTspBar) {
			// Scroll distance over which the title bar fades from transparent to opaque, used by
			// the scroll listener in addWebview.
			setFadingDistance(Utilities.getScaledHeight(mActivity, 500.0f));
			titleBarController = new TitleBarController(mActivity, contentView);
			titleBarController.setIsTspBar(isTspBar);
			mTitleBar = titleBarController.getTitleBar();
			titleBarController.setTitlebarLeftIcon("back");
			titleBarController.setTitlebarLeftIconColor("0x333333");

			ConfigJsonInfo config = ConfigController.getInstance(getActivity().getApplicationContext()).getConfig();
			String color_text = config.getHeaderTextColor();

			// The middle text colour pair is only changed when the remote config supplies a header
			// text colour.
			if (!TextUtils.isEmpty(color_text)) {
				titleBarController.setTitlebarMiddleTextColor("0xffffffff",
						color_text);
			}

			titleBarController
					.setTitlebarMiddleText("闪电购");
			titleBarController.setTitlebarMiddleTextSize("35");
			titleBarController.setTitlebarLineAlpha(0.0f);

			String color_bg = config.getHeaderBgColor();

			// Falls back to a fixed light background when the config has none.
			if (!TextUtils.isEmpty(color_bg)) {
				titleBarController.setBackgroundColor(color_bg);
			} else {
				titleBarController.setBackgroundColor("0xfff9f9f9");
			}

			// Starts fully transparent; the scroll listener raises the alpha as the page scrolls
			// down.
			titleBarController.setBackgroundAlpha(0.0f);
			titleBarController
					.setTitleBarVisibility(View.VISIBLE);
		}
	}

	private void addWebview(RelativeLayout parent) {
		try {
			// Creation can throw IllegalStateException; the catch below then offers to restart,
			// and webView stays null so later setup steps skip it.
			webView = WebviewCreator.getInstance().getX5Webview(mActivity);

			// 设置webviewClient
			webView.setWebViewClient(mCHybridWebViewClient);

			// X5浏览器设置全屏播放视频
			Bundle data = new Bundle();
			data.putBoolean("standardFullScreen", false);
			data.putBoolean("supportLiteWnd", false);//false：关闭小窗；true：开启小窗；不设置默认true，
			// 视频显示的模式(1横屏，2竖屏 ，其他竖屏)
			data.putInt("DefaultVideoScreen", 1);
			// The video options are only applied when the X5 extension is present.
			IX5WebViewExtension ix5WebViewExtension = webView.getX5WebViewExtension();
			if (ix5WebViewExtension != null) {
				ix5WebViewExtension.invokeMiscMethod("setVideoParams", data);
			}

			String manufacturer = DeviceInfo.instance(mActivity).getManufacturer();
			if (!TextUtils.isEmpty(manufacturer)) {
				// Samsung devices get a software layer, turning off hardware acceleration for this
				// view.
				if (manufacturer.equalsIgnoreCase(MANUFACTURER_SAMSUN)) {
					//三星手机关闭硬件加速
					webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
			}
			// With isFromLogin false the native cookies are written only if the web store has none
			// for the domain, so an existing web session is not overwritten.
			syncCookies(cookiesNative, false);

			HybridWebChromeClient webChromeClient = new HybridWebChromeClient(mActivity) {

				@Override
				public void onReceivedTitle(WebView view, final String title) {
					super.onReceivedTitle(view, title);
					// Titles are ignored in fullscreen and while offline; otherwise they go to
					// this fragment's own bar when it has one, else to the activity's bar if that
					// is visible.
					if (mActivity != null && mActivity instanceof WindVaneActivity) {
						if (!isFullScreen) {
							if (NetWork.isAvailable(mActivity)) {
								if (isTspBar && titleBarController != null) {
									// Posted so the title bar is changed on the UI thread after
									// the callback returns.
									webView.post(new Runnable() {
										@Override
										public void run() {
											if(!TextUtils.isEmpty(title)) {
												if(showDefaultTitle(title)) {
													titleBarController.setTitlebarMiddleText("闪电购");
												} else {
													titleBarController.setTitlebarMiddleText(title);
												}
											} else {
												titleBarController.setTitlebarMiddleText("闪电购");
											}

											titleBarController.setTitlebarMiddleTextSize("35");
											titleBarController.setTitlebarMiddleTextColor("0xff333333", "0xff333333");
											titleBarController.setTitleBarVisibility(View.VISIBLE);
										}
									});
								} else if (((WindVaneActivity) mActivity)
										.getTitleBarController() != null
										&& ((WindVaneActivity) mActivity)
										.getTitleBarController()
										.getTitleBarVisibility()) {
									webView.post(new Runnable() {
										@Override
										public void run() {
											if(!TextUtils.isEmpty(title)) {
												if(showDefaultTitle(title)) {
													((WindVaneActivity) mActivity).getTitleBarController().setTitlebarMiddleText("闪电购");
												} else {
													((WindVaneActivity) mActivity).getTitleBarController().setTitlebarMiddleText(title);
												}
											} else {
												((WindVaneActivity) mActivity).getTitleBarController().setTitlebarMiddleText("闪电购");
											}
											((WindVaneActivity) mActivity)
													.getTitleBarController()
													.setTitlebarMiddleTextSize(
															"35");
											((WindVaneActivity) mActivity)
													.getTitleBarController()
													.setTitlebarMiddleTextColor(
															"0xff333333",
															"0xff333333");
											((WindVaneActivity) mActivity)
													.getTitleBarController()
													.setTitleBarVisibility(
															View.VISIBLE);
										}
									});
								}
							}
						}
					}
				}

				// Swaps in the fixed app title when the page title is the not-found text or looks
				// like a host name, e.g. "h5.m.shop.example/item" shows the fixed title instead.
				private boolean showDefaultTitle(String title) {
					return !TextUtils.isEmpty(title) && (
							title.equals("找不到网页") ||
									title.contains("www") ||
									title.contains("h5.m") ||
									title.contains("daily.m") ||
									title.contains("gray.m"));
				}

				@Override
				public void onProgressChanged(WebView view, final int newProgress) {
					// Load progress goes to the activity's title bar only, even when this fragment
					// has its own.
					if (((WindVaneActivity) mActivity).getTitleBarController() != null) {
						((WindVaneActivity) mActivity).getTitleBarController()
								.setProgressCount(newProgress);
					}
					super.onProgressChanged(view, newProgress);
				}
			};
			webView.setWebChromeClient(webChromeClient);
			// Below API 17 every public method of an added object, getClass() included, is open to
			// page script, so the bridge is added only from API 17 on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				webView.addJavascriptInterface(new HostJsScope_save(), "HostApp");
			}

			webView.setOnScrollListener(new HybridWebView.OnScrollListener() {

				@Override
				public void onScroll(int scrollY) {
					if (isTspBar && titleBarController != null) {
						// Fraction of the fade distance scrolled, clamped to 1: with
						// fadingDistance 500, scrollY 250 gives 0.5 and scrollY 800 gives 1.0.
						float fraction = Math.min(scrollY, fadingDistance) * 1.0f / fadingDistance;
						titleBarController.setBackgroundAlpha(fraction);
						titleBarController.setTitlebarLeftAlpha(fraction);
						titleBarController.setTitlebarMiddleAlpha(fraction);
						titleBarController.setTitlebarRightAlpha(fraction);
						titleBarController.setTitlebarLineAlpha(fraction);
					}
				}

			});

			webView.setOnReloadListener(new HybridWebView.OnReloadListener() {

				@Override
				public void load() {
					// In fullscreen with the network up, a reload hides the activity's title bar
					// and clears its controller, so later title and progress calls see null and
					// skip it.
					if (NetWork.isAvailable(mActivity)) {
						if (isFullScreen) {
							if (((WindVaneActivity) mActivity).getTitleBarController() != null) {
								((WindVaneActivity) mActivity)
										.getTitleBarController()
										.setTitleBarVisibility(View.GONE);
								((WindVaneActivity) mActivity)
										.setTitleBarController(null);
							}
						}
					}
				}

			});

			webView.getWvUIModel().hideNaviBar();

			parent.addView(webView, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			// The error listener is set after the view is added, so any load error from here on
			// shows the custom error view.
			setupErrorListener();

			// If the network was down at onCreate, the web view is notified at once, before any
			// load starts.
			if (!isNetworkAvailable) {
				webView.onMessage(402, null);
			}
		} catch (IllegalStateException e) {
			SDialog restartDialog = new SDialog(mActivity, SDialog.DIALOG_RESTART_APP);
			restartDialog.setDialogListener(new SDialog.DialogListener() {
				@Override
				public void whichClick(int which) {
					// OK finishes the activity and kills the process; CANCEL only reports the
					// error to analytics and leaves the fragment without a web view.
					if (which == SDialog.OK) {
						mActivity.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					} else if (which == SDialog.CANCEL) {
						MobclickAgent.reportError(mActivity, "webView内核引起crash");
					}
				}
			});
		}

	}

	private void initPullToRefreshController() {
		// Skipped when web view creation failed, so pullToRefreshController stays null.
		if (webView != null) {
			pullToRefreshController = new PullToRefreshController(webView,
					mPtrFrame);

			final MaterialHeader header = new MaterialHeader(getContext(), mActivity);
			header.setLayoutParams(new PtrFrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			header.setPadding(0, LocalDisplay.dp2px(15), 0,
					LocalDisplay.dp2px(10));
			// 这是刷新状态设置最高位移
			header.setPtrFrameLayout(mPtrFrame, mTitleBar);

			mPtrFrame.setPtrHandler(new PtrHandler() {

				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame,
						View content, View header) {
					// Tests the web view's inner view, the one that actually scrolls, instead of
					// the content argument from the frame.
					return PtrDefaultHandler.checkContentCanBePulledDown(
							frame, webView.getView(), header);
				}

				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					if (mCHybridWebViewClient != null) {
						// Tells the client this load comes from a pull before the refresh is
						// started.
						mCHybridWebViewClient.setIsOnRefresh(true);
					}
					pullToRefreshController.pullRefreshStart();
				}

			});
			mPtrFrame.setResistance(1.7f);
			mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
			mPtrFrame.setDurationToClose(800);
			mPtrFrame.setDurationToCloseHeader(600);
			mPtrFrame.setHeaderView(header);
			mPtrFrame.addPtrUIHandler(header);
			// Keeps the header in place during refresh while the page content stays still.
			mPtrFrame.setPullToRefresh(false);

			// 刷新时，保持内容不动，仅刷新头部
			mPtrFrame.setKeepHeaderWhenRefresh(true);
			mPtrFrame.disableWhenHorizontalMove(true);
			mPtrFrame.setEnabled(true);

			// Gives the client the controller, which it needs to end the refresh once the page has
			// loaded.
			if (mCHybridWebViewClient != null) {
				mCHybridWebViewClient
						.setPullToRefreshController(pullToRefreshController);
			}
		}
	}

	private void addCartview(RelativeLayout parent) {

		mCart = new CartView(mActivity);
		mCart.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mCart.setImageResource(R.drawable.cart);
		mCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = UrlProvider.getConfigUrl(getActivity().getApplicationContext(), "trade");

				if (webView != null) {
					NewPageGenerator.startNewPage(getActivity(), url, webView.getUrl());
				}
			}
		});

		int radius = maxWidth / 7;
		int margins = maxWidth / 20;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(radius, radius);
		layoutParams.bottomMargin = margins;
		layoutParams.rightMargin = margins;
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);

		parent.addView(mCart, layoutParams);

		mCart.setVisibility(View.INVISIBLE);
	}

	private void loadUrl() {
		if (webView == null) {
			return;
		}
		// A URL load uses the device user agent and per-URL headers; inline HTML gets no base URL,
		// so relative links in it have nothing to resolve against.
		if (!TextUtils.isEmpty(url)) {
			DeviceInfo deviceInfo = DeviceInfo.instance(mActivity);
			WebSettings settings = webView.getSettings();
			settings.setUserAgentString(deviceInfo.getUserAgent());
			Map<String, String> header = headsGetter.getHeaders(url);

			// Click statistics are only sent when a referrer was passed in.
			if (!TextUtils.isEmpty(referrer)) {
				STAgent.onClickEvent(mActivity, url, referrer);
			}

			webView.loadUrl(url, header);
		} else {
			webView.getWvUIModel().hideNaviBar();
			webView.loadDataWithBaseURL(null, htmlContent,
					"text/html", "utf-8", null);
		}
	}

	/**
	 * Does nothing while mCart is null; margins are screen width divided by each ratio, e.g. 1080
	 * px with ratio 20 gives 54 px, so both ratios must be non-zero.
	 */
	public void setCartLoc(final int ratio_right, final int ratio_bottom) {
		if (mCart != null) {
			mCart.post(new Runnable() {

				@Override
				public void run() {
					// Posted so the cart has been measured and keeps its current size in the new
					// params.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							mCart.getMeasuredWidth(),
							mCart.getMeasuredHeight());
					layoutParams.rightMargin = maxWidth / ratio_right;
					layoutParams.bottomMargin = maxWidth / ratio_bottom;
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
							RelativeLayout.TRUE);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
							RelativeLayout.TRUE);
					mCart.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					mCart.setLayoutParams(layoutParams);
				}
			});
		}
	}

	public void setCartVisibility(final int visibility) {
		if (mCart != null) {
			mCart.post(new Runnable() {

				@Override
				public void run() {
					mCart.setVisibility(visibility);
				}

			});
		}
	}

	/**
	 * Puts every title bar part back to fully transparent, the same state the scroll fade gives at
	 * the top of the page; it posts through webView, so the web view must still exist.
	 */
	public void setTitleBarTransparent() {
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
	 * The error view is made fresh each time the web view asks for one; the right button retries
	 * and the left one shows a no-network tip dialog.
	 */
	private View initErrorView() {
		final View errorView = View
				.inflate(mActivity, R.layout.state_network_error,
						null);
		View btn_tips = errorView.findViewById(R.id.id_iv_left);
		View btn_waiting = errorView.findViewById(R.id.id_iv_right);
		btn_tips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SDialog(mActivity, SDialog.DIALOG_TIPS_NONETWORK)
						.setCanceledOnTouchOutside(true);

			}
		});
		btn_waiting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the error image and shows the connecting text before reloading, so the
				// user sees the retry started.
				if (errorView.findViewById(R.id.img_error) != null) {
					errorView.findViewById(R.id.img_error).setVisibility(
							View.GONE);
				}

				if (errorView.findViewById(R.id.text_connection) != null) {
					errorView.findViewById(R.id.text_connection)
							.setVisibility(View.VISIBLE);
				}
				webView.reload();
			}

		});
		return errorView;
	}

	private void setupErrorListener() {
		webView.setWebViewErrorLevelListener(new HybridWebView.WebViewErrorLevelListener() {

			/**
			 * 加载errorView
			 */
			@Override
			public View loadErrorView() {
				return initErrorView();
			}

			@Override
			public void errorLevel(View view, int type) {
				// Type 0 shows the first error text with the tip button; type 2 shows the third
				// text, hides the tip button and swaps in the service error background; any other
				// type leaves the view as inflated.
				if (type == 0) {
					view.findViewById(R.id.img_error).setVisibility(
							View.VISIBLE);
					view.findViewById(R.id.text_connection).setVisibility(
							View.GONE);
					view.findViewById(R.id.text_error1).setVisibility(
							View.VISIBLE);
					view.findViewById(R.id.text_error3).setVisibility(
							View.GONE);
					view.findViewById(R.id.id_iv_left).setVisibility(
							View.VISIBLE);
				} else if (type == 2) {
					view.findViewById(R.id.img_error).setVisibility(
							View.VISIBLE);
					view.findViewById(R.id.text_connection).setVisibility(
							View.GONE);
					view.findViewById(R.id.text_error1).setVisibility(
							View.GONE);
					view.findViewById(R.id.text_error3).setVisibility(
							View.VISIBLE);
					view.findViewById(R.id.id_iv_left).setVisibility(
							View.GONE);
					view.findViewById(R.id.zfzs).setBackgroundResource(
							R.drawable.state_service_error);
				}
			}

		});
	}

	public void refreshWebView() {
		if (webView != null) {
			webView.reload();
		}
	}

	/**
	 * On login the web store is cleared and refilled from the new list; otherwise it is only
	 * filled when the list is non-null and the store has no cookie for the domain.
	 */
	private void syncCookies(List<String> list, boolean isFromLogin) {
		if (isFromLogin) {
			WVCookieManager.removeAllCookie();
		} else {
			String cookiesWebkit = WVCookieManager.getCookie(UrlProvider.getDomain());
			if (list == null || !TextUtils.isEmpty(cookiesWebkit)) {
				return;
			}
		}
		// syncCookie runs only if at least one cookie was written, so an empty list leaves the
		// store untouched.
		if (list.size() > 0) {
			for (String cookie : list) {
				WVCookieManager.setCookie(UrlProvider.getDomain(), cookie);
			}
			WVCookieManager.syncCookie();
		}
	}

	@Override
	public void loginSuccess(String phoneNum, List<String> cookies) {
		syncCookies(cookies, true);
		// the login that was to go back when cancelled is done
		needBack = false;
		if (mLoginEvent != null) {
			mLoginEvent.execute(true);
			mLoginEvent = null;
		}
	}

	@Override
	public void loginFail() {
	}

	@Override
	public void logout() {
		// Logout clears every web cookie before the pending page callback is told the result.
		WVCookieManager.removeAllCookie();
		if (mLoginEvent != null) {
			mLoginEvent.execute(false);
			mLoginEvent = null;
		}
	}

	@Override
	public void cancel() {
		if (needBack) {
			// Goes back after 100 ms on the calling thread's looper; needBack is reset so one
			// cancel gives at most one back press.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 调起登陆页面，点击关闭(X),回退
					mActivity.onBackPressed();
				}
			}, 100);
			needBack = false;
		}
	}

	private static final String MANUFACTURER_SAMSUN = "samsung";

	@Override
	public void watch(String gateType, final SActionMessage message) {
		// Each login_callback message replaces any pending LoginEvent, so only the latest page
		// callback is answered.
		if ("login_callback".equals(gateType)) {

			setLoginEvent(new LoginEvent() {
				@Override
				public void execute(final boolean isLogin) {
					// The message text is the page's JavaScript function name: "onLogin" with a
					// successful login loads "javascript:onLogin('true')".
					final String callback = message.msg;
					if (!TextUtils.isEmpty(callback)) {
						if (isLogin) {
							webView.loadUrl("javascript:" + callback + "('true')");
						} else {
							webView.loadUrl("javascript:" + callback + "('false')");
						}
					}
				}
			});
		}
	}

	/**
	 * cookie同步,与Native间的
	 */
	public void syncCookies() {
		// Reads the native cookies lazily if onCreate got none, then writes them all even if the
		// web store already has cookies, unlike the private overload.
		if (cookiesNative == null) {
			cookiesNative = LoginContext.getInstance(mActivity).getCookies();
		}
		if (cookiesNative != null && cookiesNative.size() > 0) {
			for (String cookie : cookiesNative) {
				WVCookieManager.setCookie(UrlProvider.getDomain(), cookie);
			}
			WVCookieManager.syncCookie();
		}
	}

}
