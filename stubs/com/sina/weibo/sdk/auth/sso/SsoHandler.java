// Stand-in for the Sina Weibo SDK: there is no Weibo client installed and the Weibo authorisation
// page cannot be reached here, so authorize reports onWeiboException at once.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        if (listener != null) {
            listener.onWeiboException(new WeiboException("Weibo authorisation service not available"));
        }
    }

    /** No authorisation is ever started, so there is no result to pass on. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
