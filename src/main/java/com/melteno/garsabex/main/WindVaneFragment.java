/*
 * Hosts a hybrid web page inside a support Fragment. Arguments from newInstance are read in
 * onCreate, onCreateView builds a HybridViewController and takes its web view, and
 * onActivityCreated configures settings and clients before loading either the url (with a custom
 * user agent and extra headers) or the htmlContent inline. The inner web view client parses each
 * navigation and resource URL into an action and params for the action processors, opens
 * new-app-page links in a fresh WindVaneActivity, and copies page cookies into shared preferences
 * when a page finishes. The web view, the SetHeaders instance and the preferences editor are
 * shared by these steps, so the lifecycle order above must hold.
 */
package com.melteno.garsabex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.company.sdk.util.StringUtil;
import com.company.sdk.util.URLUtil;
import com.company.sdk.webcache.common.util.LogUtil;
import com.company.sdk.webcustomconfig.webview.ConfigWebViewClient;
import com.company.sdk.webview.HybridViewController;
import com.company.sdk.webview.HybridWebChromeClient;
import com.company.sdk.webview.HybridWebView;
import com.company.sdk.webview.ParamsParcelable;
import com.company.sdk.webview.view.pullrefresh.PullToRefreshBase;
import com.company.sdk.webview.view.pullrefresh.PullToRefreshWebView;
import com.melteno.garsabex.toolkit.ActionProcessResult;
import com.melteno.garsabex.toolkit.ActionProcessResult_sync;
import com.melteno.garsabex.toolkit.NonstandardUriBuilder;
import com.melteno.garsabex.toolkit.SetHeaders;
import com.melteno.garsabex.toolkit.SharedPerferenceHelper;
import com.melteno.garsabex.toolkit.WebViewActionProcesser;
import com.melteno.garsabex.toolkit.WebViewActionProcesser_sync;
import com.melteno.garsabex.util.RequestWithCustom;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class WindVaneFragment extends Fragment {
	
	public static final String TAG = WindVaneFragment.class.getSimpleName();
	private boolean isUseWideViewPort = true;
	private boolean isLoadWithOverviewMode = false;
	private static final String PARAM_URL              ="url";
	private static final String PARAM_HTML_CONTENT     ="htmlContent";
	private static final String PARAM_TITLE            ="title";
	private static final String PARAM_IS_USE_WIDE_VIEW_PORT ="isUseWideViewPort";
	private static final String PARAM_IS_LOAD_WITH_OVERVIEW_MODE ="isLoadWithOverviewMode";
    private static final String PARAM_DISABLE_ACTION_BAR_ACTION = "disableActionBarAction";
	private static final int REQUEST_LOGIN_ACTIVITY = 0x69;
	private String url;
	private String htmlContent;
	private String title;
	/**
	 * Host part of the last started page URL, set in onPageStarted; it holds the whole URL string
	 * when that cannot be parsed as a URL.
	 */
	private String mHost; 
	private boolean mDisableActionBarAction = false;
	private boolean mShowClose = true;
	private boolean needNewInstance = false; 
    public HybridWebView webView;
	private HybridViewController viewController;
	private Activity mActivity;
	private PullToRefreshWebView mRefreshWebView;
	private LocalBroadcastManager mLocalBroadcastManager;
	private WindvaneLoginReceiver windvaneLoginReceiver;
	private SetHeaders setHeaders;
	private WebViewActionProcesser mActionProcesser;
	
	protected SharedPreferences mJsSharedPreferences;
	protected SharedPreferences.Editor mJsEditor;

    /**
     * 初始化 js SharedPreferences，用于存储cookie
     */
    private boolean initJsSharedPreferences() {

        // Lazy and idempotent, so repeated calls reuse the first preferences and editor. It needs
        // mActivity, which onAttach sets before onCreate calls this; it always returns true.
        if ( mJsSharedPreferences == null ) {
            SharedPerferenceHelper spHelper = new SharedPerferenceHelper(mActivity.getApplicationContext());
            mJsSharedPreferences = spHelper.getJsSharedPreferences();
            mJsEditor            = mJsSharedPreferences.edit();
        }

        return true;
    }
    
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initJsSharedPreferences();
		// getArguments must be non-null here, which both newInstance factories guarantee. Missing
		// booleans read as false, so the five-argument factory leaves mDisableActionBarAction
		// false.
		Bundle b = getArguments();
		url = "file:///android_asset/bridgeTest.html";
		url = "http://daily.shop.example/test/bridgeTest.html";
		// Only this value survives; the two assignments above are overwritten. A url set through
		// setUrl before onCreate is also replaced here.
		url = b.getString(PARAM_URL);
		htmlContent = b.getString(PARAM_HTML_CONTENT);
		title = b.getString(PARAM_TITLE);
		isUseWideViewPort = b.getBoolean(PARAM_IS_USE_WIDE_VIEW_PORT);
		isLoadWithOverviewMode = b.getBoolean(PARAM_IS_LOAD_WITH_OVERVIEW_MODE);
		mDisableActionBarAction = b.getBoolean(PARAM_DISABLE_ACTION_BAR_ACTION, false);
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Registration is paired with onPause, so the receiver is active only while the fragment
		// is resumed. The receiver and broadcast manager are created once and reused across
		// resumes.
		registerReceiver();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver();
	}
	protected Activity getJuActivity() {
		return getActivity();
	}
	
	private void registerReceiver() {
		if(windvaneLoginReceiver==null){
			windvaneLoginReceiver = new WindvaneLoginReceiver();
		}
		IntentFilter filter = new IntentFilter();
		if(mLocalBroadcastManager==null){
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(getJuActivity().getApplicationContext());
		}
		if(mLocalBroadcastManager!=null){
			mLocalBroadcastManager.registerReceiver(windvaneLoginReceiver, filter);
		}
	}
	
	private void unregisterReceiver() {
		// Both checks guard against a pause that comes before any successful registration.
		if(windvaneLoginReceiver!=null && mLocalBroadcastManager!=null){
			mLocalBroadcastManager.unregisterReceiver(windvaneLoginReceiver);
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        //初始化配置参数
        boolean isShowPullRefresh = false;
        // Pull-to-refresh is requested off here; the refresh branch below runs only if the params
        // report support.
        ParamsParcelable params = new ParamsParcelable();
        
        params.setJsbridgeEnabled(true);   //配置jsbridge是否可用
        params.setSupportPullRefresh(isShowPullRefresh); //是否支持下拉刷新的view
        
        
        viewController = new HybridViewController(mActivity);
        viewController.init(params);      
        
        // The web view is owned by viewController, which is destroyed in onDestroyView.
        webView = viewController.getWebview();
        
        if(webView != null){
            //配置是否让js接口生效
            webView.supportJavascriptInterface(true);
        }        
        webView.getWvUIModel().hideNaviBar();
        
        if(params.isSupportPullRefresh()){
            
            mRefreshWebView = (PullToRefreshWebView)viewController.getChildAt(0);
            
            // A refresh listener is attached only for inline content (null url, non-empty
            // htmlContent), and it re-renders that same HTML with a null base URL.
            if(url == null && !TextUtils.isEmpty(htmlContent)){
                mRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                        if(refreshView != null){
                            webView.getWvUIModel().hideNaviBar();
                            webView.loadDataWithBaseURL(null, htmlContent,"text/html", "utf-8", null);
                        }
                    }
                });
            }
        }
     
        return viewController;
    }


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must run before any load: it assigns setHeaders, which the loadUrl call below
		// dereferences, and installs the clients that intercept the first request.
		configWebView();
		if (!StringUtil.isEmpty(url)) {
			// When onLoadUrl reports that the URL was handled natively, the hosting activity is
			// closed instead of loading anything.
			if (onLoadUrl(url)) {
			    //如果有些url需要通过native加载，则加载完成后终止该页面
				mActivity.finish();
			} else {
                // handleLogin returns false in this class, so this branch sets the user agent and
                // loads the URL with the extra headers from SetHeaders.
                if (!handleLogin(url)) {
                    WebSettings settings = webView.getSettings();
                    String userAgent = RequestWithCustom
                            .constructUserAgent(mActivity.getApplicationContext());
                    settings.setUserAgentString(userAgent);
					webView.loadUrl(url,setHeaders.setHeaders());
				}
			}
		} else {
			// url为空时加载传入的html内容
			webView.getWvUIModel().hideNaviBar();
			// Reached when url is null or empty; htmlContent is rendered with a null base URL, so
			// relative links in it have no origin.
			webView.loadDataWithBaseURL(null, htmlContent,"text/html", "utf-8", null);
		}
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void configWebView() {
	    //打开对系统缩放控件的支持
		webView.getSettings().setBuiltInZoomControls(true); 

		// Both viewport flags come from the fragment arguments read in onCreate.
		webView.getSettings().setUseWideViewPort(isUseWideViewPort);
		webView.getSettings().setLoadWithOverviewMode(isLoadWithOverviewMode);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		
		setHeaders = SetHeaders.getInstance(mActivity.getApplicationContext());
		webView.setWebViewClient(new CHybridWebViewClient(mActivity));
		HybridWebChromeClient client = new HybridWebChromeClient(mActivity.getApplicationContext());
		client.setOnFinishListener(new HybridWebChromeClient.FinishListener() {
			@Override
			public void onFinish() {
			}
		});
		webView.setWebChromeClient(client);
		// The debugging API exists only from KitKat on. It is enabled only when the app's
		// debuggable flag is set: flags & FLAG_DEBUGGABLE is non-zero exactly in that case.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(
					(mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
	}
	
	private class CHybridWebViewClient extends ConfigWebViewClient{
		
		public CHybridWebViewClient(Context context) {
			super(context);
		}

		@Override
		public void onPageStarted(
				com.tencent.smtt.sdk.WebView view,
				java.lang.String url, Bitmap favicon) {
			// 低版本系统在此拦截登录及native加载的url
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	            if (handleLogin(url) || onLoadUrl(url)) {
	                view.stopLoading();
	                return;
	            }
	        }
			super.onPageStarted(view, url, favicon);
			try {
				// For an http or https URL, getHost returns only the host name without scheme,
				// port or path.
				URL pageURL = new URL(url);
				mHost = pageURL.getHost();
			} catch (MalformedURLException e) {
				LogUtil.e("error", e);
				mHost = url;
			}
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
		        String url) {
		    WebResourceResponse response = null;
		    
		    // The action and params come from the decoded URL, but the page=new-app-page and
		    // setHeader=true checks below test the original undecoded string.
		    String url_decoded = URLUtil.decodeUrl(url);
	        NonstandardUriBuilder uriBuilder = new NonstandardUriBuilder(url_decoded);
	        
	        String action = uriBuilder.getAction();
	        Map<String, Object> params = uriBuilder.getParams();
	        
	        WebViewActionProcesser_sync actionProcesser = new WebViewActionProcesser_sync(mContext, webView, action, params);
	        ActionProcessResult_sync result = actionProcesser.process();
	        // A successful synchronous action with a non-empty result answers the request directly
	        // with that text, so the page script receives it as the response body instead of a
	        // network fetch.
	        if(result!=null && result.isSuccess()==true && !TextUtils.isEmpty(result.getResult())){ 
                    //需要返回结果给js使用的操作
                    response = getWebResourceResponseFromString(result.getResult());
            }else if(url.contains("page=new-app-page")){
                response = super.shouldInterceptRequest(view, url);
            } else {
                // The additional headers are set, or cleared with null, before the super call
                // because that call uses them for this request. Clearing stops headers from a
                // previous request carrying over.
                if (url.contains("setHeader=true")) {

                    setAdditionalHeaders(setHeaders.setHeaders());
                } else {
                    setAdditionalHeaders(null);
                }
                response = super.shouldInterceptRequest(view, url);
            }
		    
		    return response;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url_original) {
			boolean needSuper = true;
			String url = URLUtil.decodeUrl(url_original);
			NonstandardUriBuilder uriBuilder = new NonstandardUriBuilder(url);
			String action = uriBuilder.getAction();
			Map<String, Object> params = uriBuilder.getParams();
			// The processor receives getActivity(), which is null if the fragment is detached when
			// a navigation arrives.
			WebViewActionProcesser actionProcesser = new WebViewActionProcesser(getActivity(), webView, action, params);
			ActionProcessResult result = actionProcesser.process();
			
			// Navigation is consumed only when the action succeeded and asked not to continue; a
			// failed or continuing action falls through to the URL checks.
			if(result!=null && result.isSuccess()==true && result.isContinue()==false){ 
			    //捕捉处理结果，并决定是否继续执行后面的操作
			    needSuper = false;
			}else if (url.contains("page=new-app-page")) {
				// 如果是要显示新页面的指令，则直接跳转
				Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(mActivity.getApplication(),
                        WindVaneActivity.class);
                // NEW_TASK is set because the intent targets the application context rather than
                // this activity. The decoded URL is passed as entry_url.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("entry_url", url);
                startActivity(intent);
				needSuper = false;
			} else {

                WebSettings settings = webView.getSettings();
                String userAgent = RequestWithCustom
                        .constructUserAgent(mActivity.getApplicationContext());

                settings.setUserAgentString(userAgent);
				if(url.startsWith("tel:")){
					webView.loadUrl(null);
				}else{
					// The original, undecoded URL is reloaded with the custom headers. needSuper
					// stays true on this path, so the super handler is also consulted for the
					// return value.
					webView.loadUrl(url_original,setHeaders.setHeaders());
				}
			}
			
			if(needSuper){
			    return super.shouldOverrideUrlLoading(view, url_original);
			}
			
			return true;
		}

		@Override
    	public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The cookie sync instance is created before reading cookies. commit writes
			// synchronously, so the stored cookies string is current once this returns. mJsEditor
			// must already exist, which onCreate ensures.
			CookieSyncManager.createInstance(mActivity);
			String cookies = CookieManager.getInstance().getCookie(url);
			mJsEditor.putString("cookies", cookies).commit();

			if ( mRefreshWebView != null ) {
				// Ends the pull-to-refresh spinner; this is a no-op when the refresh view was
				// never set up.
				mRefreshWebView.onRefreshComplete();
			}
			
			if ( mActivity != null ) {
				boolean isWindVaneActivity = mActivity instanceof WindVaneActivity;
			}

		}
		
		/**
		 * The text is encoded as UTF-8 bytes so Chinese text reaches the script intact. If
		 * encoding throws, the stream stays null and a response with no data is returned.
		 */
		private WebResourceResponse getWebResourceResponseFromString(String response){
		    String str = new String(response); // 解决错误提示传中文回传js出错
		    InputStream inputStream = null;
		    try {
		        inputStream = new ByteArrayInputStream(str.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
		    
		    return getUtf8EncodedWebResourceResponse(inputStream);
		}
		
        private WebResourceResponse getUtf8EncodedWebResourceResponse(InputStream data) {
            // Every synchronous action result is returned with the text/css MIME type and UTF-8
            // encoding.
            return new WebResourceResponse("text/css", "UTF-8", data);
        }
	}
	
	private class JuHybridWebChromeClient extends HybridWebChromeClient {
		
	    @Override
        public void onReceivedTitle(WebView view, String receivedTitle) {
            super.onReceivedTitle(view, receivedTitle);
            // Stores the received page title in the fragment's title field.
            title = receivedTitle;
        }
	}
	/**
	 * The base implementation handles nothing natively. A true return makes onActivityCreated
	 * finish the activity, and on pre-Honeycomb systems it stops loading in onPageStarted.
	 */
	protected boolean onLoadUrl(String url) {
		return false;
	}
	
	private String addTtidAndSid(String url) {
		try {
			if (!url.startsWith("http://login")) {
				Uri uri = Uri.parse(url);
				String query = uri.getQuery();
				if (query != null) {
					String[] queryList = query.split("&");
					if (queryList != null) {
						for (int i = 0; i < queryList.length; i++) {
							String queryItem = queryList[i];
							if (queryItem != null) {
								String[] keyValue = queryItem.split("=");
								if (keyValue != null && keyValue.length >= 2) {
									if ("ttid".equalsIgnoreCase(keyValue[0])) {
									}
									if ("sid".equalsIgnoreCase(keyValue[0])) {
									}
								}
							}
						}
						// When a query exists, the URL comes back unchanged once the loop has
						// scanned its key=value pairs.
						return url;
					}
				} else {
					// Without a query, a bare ? is appended; for example, a path ending in /index
					// becomes /index?.
					url = url + "?";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	private void injectCookies(String url) {
	}
	
	private boolean handleLogin(String url) {
		// Always false, so onActivityCreated and shouldOverrideUrlLoading never stop a load for
		// login here.
		return false;
	}
	
	
	class WindvaneLoginReceiver extends BroadcastReceiver {
		
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
	@Override
	public void onDestroyView() {
		if(webView!=null){
			// Loading is stopped before the controller is destroyed so no callbacks arrive for a
			// torn-down view. After this, viewController is null until a new view is created.
			webView.stopLoading();
		}
		viewController.destroy();
		viewController = null;
		super.onDestroyView();
	}
	public boolean onKeyBack() {
	    boolean goBack = false;
		// Returns true only when the web view had history and stepped back, so the caller can
		// handle Back itself on false.
		if (webView!=null && webView.canGoBack()) {
			webView.goBack();
			goBack = true;
		}
		
		return goBack;
	}
	
	public void loadJsCode(String jsString,boolean isOpen){
		// The boolean is passed as a quoted string. For example, jsString onToggle with isOpen
		// true loads javascript:onToggle('true'). webView must exist, so this works only after
		// onCreateView.
		webView.loadUrl("javascript:"+jsString+"('"+isOpen+"')");
	}
	
	@SuppressWarnings("unused")
    private void refreshWebView(View v) {
		if (webView != null) {
			// The null check makes this a no-op before onCreateView runs.
			webView.reload();
		}
	}

	/**
	 * 根据传入的参数创建WindVaneFragment
	 */
	public static WindVaneFragment newInstance(String url,String htmlContent,
			String title,boolean isUseWideViewPort,boolean isLoadWithOverviewMode) {
		WindVaneFragment wvf = new WindVaneFragment();
		Bundle b = new Bundle();
		b.putString(PARAM_URL, url);
		b.putString(PARAM_HTML_CONTENT, htmlContent);
		b.putString(PARAM_TITLE, title);
		b.putBoolean(PARAM_IS_USE_WIDE_VIEW_PORT, isUseWideViewPort);
		b.putBoolean(PARAM_IS_LOAD_WITH_OVERVIEW_MODE, isLoadWithOverviewMode);
		// The five values are read back in onCreate; the action bar flag is not stored and so
		// reads as false.
		wvf.setArguments(b);
		return wvf;
	}
	
    /**
     * 根据传入的参数创建WindVaneFragment，并设置是否禁用actionbar操作
     */
    public static WindVaneFragment newInstance(String url,String htmlContent,
            String title,boolean isUseWideViewPort,boolean isLoadWithOverviewMode, 
            boolean disableActionBarAction) {
        WindVaneFragment wvf = new WindVaneFragment();
        Bundle b = new Bundle();
        b.putString(PARAM_URL, url);
        b.putString(PARAM_HTML_CONTENT, htmlContent);
        b.putString(PARAM_TITLE, title);
        b.putBoolean(PARAM_IS_USE_WIDE_VIEW_PORT, isUseWideViewPort);
        b.putBoolean(PARAM_IS_LOAD_WITH_OVERVIEW_MODE, isLoadWithOverviewMode);
        // Same as the five-argument factory, plus the flag that onCreate reads into
        // mDisableActionBarAction.
        b.putBoolean(PARAM_DISABLE_ACTION_BAR_ACTION, disableActionBarAction);
        wvf.setArguments(b);
        return wvf;
    }
	
	public void setUrl(String url) {
		// Takes effect only between onCreate, which overwrites url from the arguments, and
		// onActivityCreated, which loads it.
		this.url = url;
	}
	
	public void reload(){
		// Unlike refreshWebView, this has no null check and needs onCreateView to have run.
		webView.reload();
	}
	
	public void setShowClose(boolean showClose) {
        this.mShowClose = showClose;
    }
	
	

	public void setNeedNewInstance(boolean needNewInstance) {
		this.needNewInstance = needNewInstance;
	}

}
