/*
 * Carries a handler's answer to a dispatched action: whether to intercept, plus either a full
 * WebResourceResponse or a result string that the web view client wraps into a response. The
 * client prefers the resource response and uses the string only when it is non-empty. For
 * navigation, only the intercept flag matters.
 */
package com.melteno.garsabex.module.glue;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import io.github.galvodex.droidfix.AntilazyLoad;

public class ActionProcessResult {
    private String result;
    private boolean intercept = false;
    private WebResourceResponse resourceResponse;

    public ActionProcessResult(boolean intercept, WebResourceResponse resourceResponse) {
        this.intercept = intercept;
        this.resourceResponse = resourceResponse;
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public ActionProcessResult(boolean intercept, String result) {
        this.intercept = intercept;
        this.result = result;
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public boolean isIntercept() {
        return intercept;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public WebResourceResponse getResourceResponse() {
        return resourceResponse;
    }
}
