package com.melteno.garsabex.toolkit;

import com.alibaba.fastjson.JSONException;
import com.company.sdk.util.JsonMapper;
import com.company.sdk.util.StringUtil;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.Map;

public class NonstandardUriBuilder {
    protected String url;
    protected String action;
    protected Map<String, Object> params;


    /**
     * @param url url must be like "daguanjia://operation?{'action':'test'}"
     */
    public NonstandardUriBuilder(String url) {
        this.url = url;
        if (StringUtil.isNotEmpty(url)) {
            if (url.indexOf("daguanjia://operation?") != -1) {
                // Everything after the first occurrence of the marker is parsed as JSON. If
                // parsing throws JSONException, or the map is empty, or the keys are absent,
                // action and params stay null. A non-string action or a non-object params fails
                // its cast, and that failure is not caught here.
                String tmpUrl = url.substring(url.indexOf("daguanjia://operation?") + "daguanjia://operation?".length(), url.length());
                try {
                    Map<String, Object> allParams = JsonMapper.json2map(tmpUrl);
                    if (allParams != null && allParams.size() > 0) {
                        action = (String) allParams.get("action");
                        params = (Map<String, Object>) allParams.get("params");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (url.indexOf("bridge/operation?") != -1) {
                String tmpUrl = url.substring(url.indexOf("bridge/operation?") + "bridge/operation?".length(), url.length());
                try {
                    Map<String, Object> allParams = JsonMapper.json2map(tmpUrl);
                    if (allParams != null && allParams.size() > 0) {
                        action = (String) allParams.get("action");
                        params = (Map<String, Object>) allParams.get("params");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }


    public String getAction() {
        return action;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public static void main(String[] args) {
        NonstandardUriBuilder builder = new NonstandardUriBuilder("daguanjia://operation?{\"action\":\"save\",\"params\":{\"key\":\"test\",\"value\":\"hello robin\"}}");
        System.out.print(builder.getAction() + "," + builder.getParams());
    }
}
