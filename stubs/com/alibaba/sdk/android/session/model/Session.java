// Stand-in for the Alibaba (Baichuan) login SDK: the signed-in Taobao session handed to
// LoginCallback.onSuccess.
package com.alibaba.sdk.android.session.model;

public interface Session {
    String getUserId();

    User getUser();

    String getAuthorizationCode();
}
