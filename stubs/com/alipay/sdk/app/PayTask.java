// Stand-in for the Alipay SDK: PayTask cannot pay on this host, so pay answers with the
// user-cancelled result (resultStatus 6001) in the SDK's "key={value};..." format.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String CANCELLED_RESULT =
            "resultStatus={6001};memo={payment not available here};result={}";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String pay(String orderInfo, boolean showLoading) {
        return CANCELLED_RESULT;
    }

    public String getVersion() {
        return "stand-in";
    }
}
