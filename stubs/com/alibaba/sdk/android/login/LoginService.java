// Stand-in for the Alibaba (Baichuan) login SDK: the Taobao login service got from
// AlibabaSDK.getService.
package com.alibaba.sdk.android.login;

import android.app.Activity;

import com.alibaba.sdk.android.login.callback.LoginCallback;

public interface LoginService {
    void showLogin(Activity activity, LoginCallback callback);
}
