/*
 * Vertical LinearLayout that builds and hosts a HybridWebView, either inside a plain
 * RelativeLayout or inside a pull-to-refresh wrapper. The layout is built once and lazily, guarded
 * by isInited: init uses the caller's params, and each loader or accessor builds with default
 * params if init has not run yet. ParamsParcelable options then append a navigation bar and turn
 * on loading display through the web view's UI model. destroy removes the children, destroys the
 * web view and drops the references to it and the context.
 */
package com.company.sdk.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.company.sdk.webview.filter.UrlFilter;
import com.company.sdk.webview.view.AbstractNaviBar;
import com.company.sdk.webview.view.WebNaviBar;
import com.company.sdk.webview.view.pullrefresh.PullToRefreshBase;
import com.company.sdk.webview.view.pullrefresh.PullToRefreshWebView;

import io.github.galvodex.droidfix.AntilazyLoad;

public class HybridViewController extends LinearLayout{

	protected boolean isInited = false;
	protected HybridWebView mWebView;
	protected Context mContext;
	public HybridViewController(Context context) {
		super(context);
		mContext = context;
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}
	public HybridViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}
	public HybridViewController(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	/**
	 * Only the first build counts; later calls with other params are ignored.
	 */
	public void init(ParamsParcelable params){
		if(!isInited){
			initView(params);
		}
	}
	
	private void initView(ParamsParcelable params){
		this.setOrientation(LinearLayout.VERTICAL);

		View aboveContent = null;
		// Null params fall back to a default ParamsParcelable, which is what every lazy
		// initView(null) call gets.
		if(null==params){
			params = new ParamsParcelable();
		}
		
		if(params.isSupportPullRefresh()){
			//添加上拉下拉
			PullToRefreshWebView pullView = new PullToRefreshWebView(mContext, PullToRefreshBase.Mode.PULL_FROM_START, PullToRefreshBase.AnimationStyle.FLIP);
			aboveContent=pullView;
			// The cast needs the refreshable view to be a HybridWebView, or it throws
			// ClassCastException.
			mWebView = (HybridWebView)pullView.getRefreshableView();
		}else{
			//正常版
			RelativeLayout webViewWrapper = new RelativeLayout(mContext);
			mWebView = new HybridWebView(mContext);
			webViewWrapper.addView(mWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			aboveContent = webViewWrapper;
		}
		
		// Zero height with weight 1 makes the web content fill the vertical space that later
		// children, such as a navigation bar, leave over.
		LayoutParams aboveParams= new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		aboveParams.weight=1;
		aboveContent.setLayoutParams(aboveParams);
		addView(aboveContent);
		//根据参数来看是否添加如属性，比如加载提示，导航条等
		initWithParams(params);
		isInited = true;
	}
	
	/**
	 * Protected so subclasses can add more options; it needs mWebView to be set already.
	 */
	protected void initWithParams(ParamsParcelable params){
		//添加顶部导航栏
		if(params.isNavBarEnabled()){
			WebNaviBar naviBar = new WebNaviBar(mContext,mWebView);
			addView(naviBar);
			mWebView.getWvUIModel().setNaviBar(naviBar);
		}
		
		if(params.isShowLoading()){
			mWebView.getWvUIModel().enableShowLoading();
		}
	}
	
	public void loadUrl(String url){
		if(!isInited){
			initView(null);
		}
		mWebView.loadUrl(url);
	}
	public void loadUrl(String url,byte[] param){
		if(!isInited){
			initView(null);
		}
		// A null or empty body loads with a plain loadUrl; otherwise the bytes are sent with
		// postUrl.
		if(param == null || param.length==0){
			mWebView.loadUrl(url);
		}else{
			mWebView.postUrl(url, param);
		}
	}
	
	/**
	 * 如果允许的话尽量少使用该方法
	 */
	public HybridWebView getWebview(){
		if(!isInited){
			initView(null);
		}
		return mWebView;
	}
	
	/**
	 * 设置加载的时候显示的view
	 */
	public void setLoadingView(View view){
		if(!isInited){
			initView(null);
		}
		mWebView.getWvUIModel().setLoadingView(view);
	}
	
	/**
	 * 设置顶部导航条
	 */
	public void setNaviBar(AbstractNaviBar view){
		if(!isInited){
			initView(null);
		}
		// The bar is added as the last child, after the content and any bar added by params.
		addView(view);
		mWebView.getWvUIModel().setNaviBar(view);
	}
	
	public void setUrlFilter(UrlFilter filter){
		if(!isInited){
			initView(null);
		}
		mWebView.setUrlFilter(filter);
	}
	
	/**
	 * 和activity生命周期同步
	 */
	public void destroy(){
		// The teardown runs only if the layout was built, but mContext is cleared in both cases.
		if(isInited){
			removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		mContext = null;
	}
	
}
