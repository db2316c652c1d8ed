/*
 * Routes page launches for page-tracked click handlers, returning early on a null context or an
 * empty target. String targets go to NewPageGenerator with the referrer from getReferrerId, and a
 * target containing the getDFireUrl or getBoxMarsUrl value is first gated on login. Intent and
 * Class targets are started directly, with any exception caught and printed. Subclasses supply
 * onClick.
 */
package com.raldavik.sjlh.app.main.module.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.raldavik.runtime.Router;
import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.sjlh.app.main.module.connection.toolkit.SignatureImpl;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;

public abstract class SPMListener implements IPageTracker, View.OnClickListener {
    /**
     * 返回当前页面的来源Id
     * @return Id
     */
    @Override
    public String getReferrerId() {
        // Every page launched through the string overloads carries this referrer, so overriding it
        // changes the referrer for all of them.
        return UrlProvider.getMainPageReferrer();
    }

    public void startActivity(Context context, String activityName) {
        if(context == null || TextUtils.isEmpty(activityName)) {
            return;
        }
        if (activityName.contains(UrlProvider.getDFireUrl(context)) || activityName.contains(UrlProvider.getBoxMarsUrl(context))) {
            // When not logged in, the login-by-captcha page opens instead and the requested target
            // is dropped rather than resumed later.
            if (!PreferenceProvider.instance(context).getIsLogin()) {
                Router.openUri(UrlProvider.UIR_LOGIN_BY_CAPTCHA, context);
                return;
            }
            // Only a getDFireUrl target is replaced with the entry URL from SignatureImpl; a
            // getBoxMarsUrl target passes on unchanged once the user is logged in.
            if (activityName.contains(UrlProvider.getDFireUrl(context))) {
                activityName = SignatureImpl.getdFireEnterUrl(context);
            }
        }
        NewPageGenerator.startNewPage(context, activityName,getReferrerId());
    }

    public void startActivity(Context context, Intent intent) {
        if(context == null || intent == null) {
            return;
        }
        try {
            context.startActivity(intent);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void startActivity(Activity context, Class activityClass , Bundle bundle) {
        if(context == null || activityClass == null) {
            return;
        }
        try {
            Intent intent = new Intent(context,activityClass);
            if(bundle != null) {
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Unlike the two-argument string overload, this one skips the login gate and the URL swap, and
     * passes requestCode on to NewPageGenerator.
     */
    public void startActivity(Context context, String activityName ,int requestCode) {
        if(context == null || TextUtils.isEmpty(activityName)) {
            return;
        }
        NewPageGenerator.startNewPage(context, activityName,getReferrerId(),requestCode);
    }
}
