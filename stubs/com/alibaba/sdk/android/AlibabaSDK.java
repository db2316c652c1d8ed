// Stand-in for the Alibaba (Baichuan) SDK service registry: it offers a LoginService whose
// showLogin reports onFailure at once, since no Taobao login service is reachable here.
package com.alibaba.sdk.android;

import android.app.Activity;

import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;

public class AlibabaSDK {
    /** The code passed to LoginCallback.onFailure by this stand-in. */
    public static final int SERVICE_NOT_AVAILABLE = -1;

    private static final LoginService LOGIN_SERVICE = new UnavailableLoginService();

    private AlibabaSDK() {
    }

    /** Returns the stand-in LoginService; any other service is not there (null). */
    public static <T> T getService(Class<T> type) {
        if (type == LoginService.class) {
            return type.cast(LOGIN_SERVICE);
        }
        return null;
    }

    private static final class UnavailableLoginService implements LoginService {
        @Override
        public void showLogin(Activity activity, LoginCallback callback) {
            if (callback != null) {
                callback.onFailure(SERVICE_NOT_AVAILABLE, "Taobao login service not available");
            }
        }
    }
}
