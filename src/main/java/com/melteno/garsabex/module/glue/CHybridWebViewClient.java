/*
 * Connects a hybrid web view to native handlers. Every resource request and navigation in a
 * HybridWebView becomes an ActionEvent, which is offered to a list of targets; the first target
 * whose actionHit accepts the action answers it. Resource requests can be answered with a response
 * built from that result, navigations can be cancelled, and anything unhandled falls through to
 * the base client. When the host context is a WindVaneActivity or Workspace, it supplies the title
 * bar controller that page start, page finish and navigation adjust. Host setters decide whether
 * the bar is shown, whether it is transparent, and whether a pull-to-refresh is pending.
 */
package com.melteno.garsabex.module.glue;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.company.sdk.webview.HybridWebView;
import com.raldavik.webviewcachesdk.webview.RaldavikWebViewClient;
import com.melteno.garsabex.activity.WindVaneActivity;
import com.melteno.garsabex.activity.Workspace;
import com.melteno.garsabex.controller.PullToRefreshController;
import com.melteno.garsabex.controller.TitleBarController;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.toolkit.HeadsGetter;
import com.melteno.garsabex.toolkit.NewPageGenerator;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Hybrid WebView 的 client，负责把 H5 发来的 action 分发给各个处理者
 */
public class CHybridWebViewClient extends RaldavikWebViewClient {

    /**
     * Result used when no target accepts an action; getInterceptedResponse answers such requests
     * with the body false.
     */
    private static final String ACTION_NO_EXIST = "false";

    private final Context mContext;
    private final HeadsGetter headsGetter;
    private final WebActionManager mWebActionManager;
    /**
     * Must be set before the first page finishes while isOnRefresh is true, because onPageFinished
     * calls it directly.
     */
    private PullToRefreshController pullToRefreshController;


    /**
     * Both are set by the host. isTitleBarVisible lets onPageFinished reveal the bar. isTspBar
     * marks a transparent bar, which gets message 400 at every page start and the scroll script at
     * page finish.
     */
    private boolean isTitleBarVisible;
    private boolean isTspBar;

    /**
     * Starts true, so the first finished page ends pull-to-refresh once; the host can set it again
     * to repeat this for a later load.
     */
    private boolean isOnRefresh = true;

    public void setIsOnRefresh(boolean isOnRefresh) {
        this.isOnRefresh = isOnRefresh;
    }

    /**
     * Order matters: dispatch stops at the first target that accepts, so DataLinker, added first,
     * wins over the context for any action both accept.
     */
    private final List<WebActionTarget> mWebActionTargets = new ArrayList<WebActionTarget>();

    public CHybridWebViewClient(Context context) {
        super(context);
        mContext = context;
        headsGetter = HeadsGetter.getInstance(context);
        mWebActionManager = WebActionManager.getInstance();
        DataLinker dataLinker = new DataLinker(context);
        addWebActionTarget(dataLinker);
        if (context instanceof WebActionTarget) { // 上下文自身实现了WebActionTarget时，也作为处理者
            addWebActionTarget((WebActionTarget) context);
        }
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public void setPullToRefreshController(PullToRefreshController pullToRefreshController) {
        this.pullToRefreshController = pullToRefreshController;
    }

    public void setIsTitleBarVisible(boolean isTitleBarVisible) {
        this.isTitleBarVisible = isTitleBarVisible;
    }

    public void setIsTspBar(boolean isTspBar) {
        this.isTspBar = isTspBar;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        if (webView instanceof HybridWebView) {
            // 透明标题栏或没有标题栏控制器时直接发送消息，否则只在页面重新加载时发送
            if (isTspBar || (mContext instanceof WindVaneActivity && ((WindVaneActivity) mContext).getTitleBarController() == null) || (mContext instanceof Workspace && ((Workspace) mContext).getTitleBarController() == null)) {
                ((HybridWebView) webView).onMessage(400, null);
            } else {
                if (((HybridWebView) webView).getWvUIModel().getIsReloaded()) {
                    ((HybridWebView) webView).onMessage(400, null);
                }
            }
        }
        // Records the host of the page now loading. A string that URL cannot parse, such as
        // about:blank, is stored whole.
        try {
            URL urlObj = new URL(url);
            mHost = urlObj.getHost();
        } catch (MalformedURLException e) {
            mHost = url;
        }
    }

    /**
     * Each finished page ends a pending refresh, shows the title bar unless fullscreen is
     * requested, installs the scroll script for transparent bars, and finally sends message 401.
     */
    @Override
    public void onPageFinished(final WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (webView instanceof HybridWebView) {
            if (isOnRefresh) {
                pullToRefreshController.pullRefreshFinish(); // 结束下拉刷新
                isOnRefresh = false; // 不再进入这个分支
            }
            if (isTitleBarVisible && !url.contains("fullscreen=true")) { // 如果带了fullscreen参数，不显示titlebar
                // Workspace is checked before WindVaneActivity; whichever has a non-null
                // controller gets the visible bar.
                if (mContext instanceof Workspace && ((Workspace) mContext).getTitleBarController() != null) {
                    ((Workspace) mContext).getTitleBarController().setTitleBarVisibility(View.VISIBLE);
                } else if (mContext instanceof WindVaneActivity && ((WindVaneActivity) mContext).getTitleBarController() != null) {
                    ((WindVaneActivity) mContext).getTitleBarController().setTitleBarVisibility(View.VISIBLE);
                }
            }
            if (isTspBar) {
                // 页面滚动到顶部时通过 bridge 发送 setAlpha
                String injectJs = "function setAlphaX() { var urlJson = {'action':'setAlpha'};var url = location.origin+'/bridge/operation?'+encodeURIComponent(JSON.stringify(urlJson));var xhr = new XMLHttpRequest();xhr.open('GET', url,false);xhr.send();return xhr.responseText;}";
                // Assigning window.onscroll replaces any scroll handler the page set, and request
                // errors are swallowed inside the page.
                String injectJs_scroll = injectJs + "window.onscroll = function(){var top = window.scrollY;if(top ==0){try{setAlphaX();}catch(e){}}}";
                webView.loadUrl("javascript:" + injectJs_scroll);
            }

            ((HybridWebView) webView).onMessage(401, null);
        }
    }

    /**
     * Mirrors the WebResourceRequest overload below; keep the two flows in step when changing
     * either.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        if (webView instanceof HybridWebView) {
            try {
                ActionEvent actionEvent = new ActionEvent(webView, url);
                // Events from resource loading are marked sync. watchingAction sees every event
                // after dispatch, whether handled or not, including empty ones.
                actionEvent.setSync(true);
                ActionProcessResult intercept = dispatchActionEvent(actionEvent);
                mWebActionManager.watchingAction(actionEvent);
                final WebResourceResponse interceptedResponse = getInterceptedResponse(intercept);
                if (interceptedResponse != null) {
                    return interceptedResponse;
                }
            } catch (Exception e) {
                String exception = e.getMessage() + "\n";
                STAgent.onHyBridParamsEvent(mContext, webView.getUrl(), url, exception);
            }
        }
        return super.shouldInterceptRequest(webView, url);
    }

    @SuppressLint("NewApi")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        if (webView instanceof HybridWebView) {
            // Requests without a URL skip dispatch entirely.
            if (!(webResourceRequest.getUrl() == null)) {
                String url = webResourceRequest.getUrl().toString();
                try {
                    ActionEvent actionEvent = new ActionEvent(webView, url);
                    actionEvent.setSync(true);
                    ActionProcessResult intercept = dispatchActionEvent(actionEvent);
                    mWebActionManager.watchingAction(actionEvent);
                    final WebResourceResponse interceptedResponse = getInterceptedResponse(intercept);
                    if (interceptedResponse != null) {
                        return interceptedResponse;
                    }
                } catch (Exception e) {
                    String exception = e.getMessage() + "\n";
                    STAgent.onHyBridParamsEvent(mContext, webView.getUrl(), url, exception);
                }
            }
        }
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    /**
     * Only intercepted results count. A full resource response is used as is, the no-handler
     * marker becomes the body false, and any other non-empty string becomes the body. Example:
     * result {"a":1} yields a body of {"a":1}, while an empty result returns null and the request
     * loads normally.
     */
    private WebResourceResponse getInterceptedResponse(ActionProcessResult intercept) {
        if (intercept != null && intercept.isIntercept()) { // 拦截后确认的返回值
            if (intercept.getResourceResponse() != null) {
                return intercept.getResourceResponse();
            } else {
                if (ACTION_NO_EXIST.equals(intercept.getResult())) {
                    // 没有处理者的action返回false
                    return getWebResourceResponseFromString("false");
                }
                if (!TextUtils.isEmpty(intercept.getResult())) {
                    return getWebResourceResponseFromString(intercept.getResult());
                }
            }
        }
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (webView instanceof HybridWebView) {
            try {
                ActionEvent actionEvent = new ActionEvent(webView, url);
                // Navigation events are not sync; an intercepted result cancels the load by
                // returning true, whatever its result string.
                actionEvent.setSync(false);
                ActionProcessResult intercept = dispatchActionEvent(actionEvent);
                mWebActionManager.watchingAction(actionEvent);
                if (intercept != null && intercept.isIntercept()) {
                    return true;
                }
            } catch (Exception e) {
                String exception = e.getMessage() + "\n";
                STAgent.onHyBridParamsEvent(mContext, webView.getUrl(), url, exception);
            }
            
            // The user agent is reset from HeadsGetter before each navigation that no handler
            // took.
            final WebSettings webSettings = webView.getSettings();
            webSettings.setUserAgentString(HeadsGetter.getInstance(mContext).getUa());
            
          // github.com 的链接交给手机系统的浏览器打开
          if (url.contains("github.com")) {
            // 打开系统浏览器,并打开 URL
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            mContext.startActivity(intent);
            return true;
          } else if (url.contains("android.googlesource.com")) {
            // Links to this host are cancelled, and only a long toast is shown, posted through the
            // web view.
            webView.post(new Runnable() {
              {
                if (Boolean.FALSE) {
                  System.out.println(AntilazyLoad.class);
                }
              }

              @Override
              public void run() {
                Toast.makeText(mContext, "访问被墙了哦！", Toast.LENGTH_LONG).show();
              }
            });
            return true;
          }
          
            
            // h5请求打开新的界面
            if (url.contains("page=new-app-page")) {
                // New-page URLs open through NewPageGenerator with the current page URL passed
                // along, and this web view does not load them.
                NewPageGenerator.startNewPage(mContext, url, webView.getUrl());
                return true;
            }
            // Only a WindVaneActivity host hides its bar here; a Workspace host is left as is.
            if (url.contains("fullscreen=true")) { // 如果带了fullscreen参数，隐藏titlebar
                if (mContext instanceof WindVaneActivity && ((WindVaneActivity) mContext).getTitleBarController() != null) {
                    ((WindVaneActivity) mContext).getTitleBarController().setTitleBarVisibility(View.GONE);
                }
            }
            if (mContext instanceof WindVaneActivity) {
                TitleBarController tbc = ((WindVaneActivity) mContext).getTitleBarController();
                if (tbc != null) {
                    // mailto/tel 链接不改动标题栏
                    if (!(url.startsWith("mailto:") || url.startsWith("tel:"))) {
                        // The left icon becomes back unless the URL contains needBack=false.
                        if (!(url.contains("needBack=false"))) {
                            tbc.setTitlebarLeftIcon("back");
                        }
                        // 隐藏中间图标和右按钮
                        tbc.setTitlebarMiddleIconVisible(View.GONE);
                        tbc.setTitlebarRightVisible(View.GONE);
                    }
                }
            }
            // Click statistics record only navigations that reach this point, meaning those not
            // taken by a handler or by one of the cases above.
            STAgent.onClickEvent(mContext, url, webView.getUrl());
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }

    /**
     * Encodes the string as UTF-8 bytes into an in-memory stream for the response body.
     */
    private WebResourceResponse getWebResourceResponseFromString(String result) {
        InputStream data = null;
        try {
            data = new ByteArrayInputStream(result.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return getUtf8EncodedWebResourceResponse(data);
    }


    private void addWebActionTarget(WebActionTarget target) {
        if (target != null) {
            mWebActionTargets.add(target);
        }
    }

    private WebResourceResponse getUtf8EncodedWebResourceResponse(InputStream data) {
        // The response is labelled text/css with UTF-8 encoding, whatever the body holds.
        return new WebResourceResponse("text/css", "UTF-8", data);
    }

    /**
     * Returns one of three things. For a missing or empty event it returns null. Otherwise it
     * returns the first accepting target's result, which may itself be null. If no target accepts,
     * it returns an intercepting result carrying false.
     */
    private ActionProcessResult dispatchActionEvent(ActionEvent actionEvent) {
        if (actionEvent == null || actionEvent.isEmpty()) {
            return null;
        }

        for (WebActionTarget target : mWebActionTargets) {
            if (target.actionHit(actionEvent.getAction())) {
                return target.onActionEvent(actionEvent);

            }
        }
        // 没有处理者命中该action时，拦截并返回 "false"
        return new ActionProcessResult(true, ACTION_NO_EXIST);
    }

    /**
     * A target that returns null from onActionEvent leaves the request unintercepted, just as an
     * empty event would.
     */
    public interface WebActionTarget {
        /**
         * Action是否指向了某个事件
         *
         * @param hitAction
         * @return true 命中代处理; false 未命中由业务代码其他处理器进行处理
         */
        public boolean actionHit(String hitAction);

        /**
         * 在actionHit返回true之后，处理相应的事件动作
         *
         * @param actionEvent
         * @return
         */
        public ActionProcessResult onActionEvent(ActionEvent actionEvent);
    }

}
