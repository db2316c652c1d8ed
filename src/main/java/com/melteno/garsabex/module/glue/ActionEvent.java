/*
 * Turns a URL that a web page requests or navigates to into a bridge action. The constructor
 * decodes the URL once, then either reads action and params from a JSON payload after an operation
 * prefix, or maps a login or ajax marker straight to a fixed action. All getters reflect that
 * single parse. The web view client builds one event per URL, sets the sync flag and hands the
 * event to handlers.
 */
package com.melteno.garsabex.module.glue;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.company.sdk.util.JsonMapper;
import com.tencent.smtt.sdk.WebView;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class ActionEvent {
    /**
     * Markers are searched anywhere in the decoded URL. The two operation prefixes are followed by
     * JSON; the login and ajax markers carry no payload and only pick the action.
     */
    private static final String DAGUANJIA_URL_OPERATION         = "daguanjia://operation?";
    private static final String HTTP_URL_OPERATION              = "bridge/operation?";
    private static final String NEW_APP_PAGE              = "page=new-app-page";
    private static final String LOGIN_HTML              = "login_in_app";
    private static final String AJAX_GET              = "request/get?";
    private static final String AJAX_POST              = "request/post?";

    private String url;
    private String urlDecoded;
    /**
     * action stays null when no marker matches or the JSON is empty, which makes isEmpty true.
     * params is set only on the two JSON paths.
     */
    private String action;
    private Map<String, Object> params;
    private static final String ACTION_KEY = "action";
    private static final String PARAMS_KEY = "params";
    /**
     * Set by the caller after construction, not by parsing: the client marks events from resource
     * interception true and events from navigation false.
     */
    private boolean sync;
    private WebView webView;

    public ActionEvent(WebView webView, String url) {
        this.webView = webView;
        this.url = url;

        // 这里是需要先对url进行解码，否则json2map会出错
        urlDecoded = decodeUrl(url);
        buildUrl(urlDecoded);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Escapes each % not followed by two hex digits as %25 before decoding, so stray percent signs
     * survive as text. Example: a%zz%41 becomes a%25zz%41, then decodes to a%zzA. URLDecoder also
     * turns + into a space, so a literal plus must arrive as %2B.
     */
    public String decodeUrl(String url) {
        String temp = "";
        try {
            // 先把非法的百分号%转义为%25，再进行decode,防止发生url Decode 异常
            temp = URLDecoder.decode(url.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return temp;
    }

    /**
     * Only the first marker present is used, in this order: old prefix, bridge/operation?, login,
     * request/get?, request/post?. Example: a URL holding both bridge/operation? and request/get?
     * is parsed as a bridge JSON call.
     */
    private void buildUrl(String url) {
        // 优先匹配老的 daguanjia://operation?，其次是 bridge/operation?
        if (!TextUtils.isEmpty(url)) {
            try {
                int startIndexDaguanjia = url.indexOf(DAGUANJIA_URL_OPERATION);
                int startIndexBridge = url.indexOf(HTTP_URL_OPERATION);
                int startIndexAjaxGet = url.indexOf(AJAX_GET);
                int startIndexAjaxPost = url.indexOf(AJAX_POST);
                int startIndexNewPage = url.indexOf(NEW_APP_PAGE);
                int startIndexLoginHtml = url.indexOf(LOGIN_HTML);

                if (startIndexDaguanjia != -1) {
                    String jsonStr = url.substring(startIndexDaguanjia + DAGUANJIA_URL_OPERATION.length(), url.length());        //获取json
                    Map<String, Object> paramsMap = JsonMapper.json2map(jsonStr);
                    if (paramsMap != null && !paramsMap.isEmpty()) {
                        // A non-string action or a non-map params value throws ClassCastException,
                        // which is not caught here and reaches the caller.
                        action = (String) paramsMap.get(ACTION_KEY);        //解析action
                        params = (Map<String, Object>) paramsMap.get(PARAMS_KEY);
                    }
                } else if (startIndexBridge != -1) {
                    String jsonStr = url.substring(startIndexBridge + HTTP_URL_OPERATION.length(), url.length());        //获取json
                    Map<String, Object> paramsMap = JsonMapper.json2map(jsonStr);
                    if (paramsMap != null && !paramsMap.isEmpty()) {
                        action = (String) paramsMap.get(ACTION_KEY);        //解析action
                        params = (Map<String, Object>) paramsMap.get(PARAMS_KEY);        //获取请求参数对象
                    }
                } else if (startIndexLoginHtml != -1) {
                    action = ActivityActions.ACTION_LOGIN_HTML;        //登陆界面的action
                } else if (startIndexAjaxGet != -1) {
                    action = DataActions.ACTION_AJAX_REQUEST_GET;        //ajax get请求action
                } else if (startIndexAjaxPost != -1) {
                    action = DataActions.ACTION_AJAX_REQUEST_POST;        //ajax post请求action
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public boolean isEmpty() {
        return TextUtils.isEmpty(action);
    }

    public String getUrl() {
        return url;
    }

    public String getDecodedUrl() {
        return urlDecoded;
    }

    public String getAction() {
        return action;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }
}
