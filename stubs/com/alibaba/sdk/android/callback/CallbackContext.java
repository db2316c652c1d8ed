// Stand-in for the Alibaba (Baichuan) SDK: passes activity results on to a pending SDK call;
// this stand-in never starts one, so there is nothing to pass on.
package com.alibaba.sdk.android.callback;

import android.content.Intent;

public class CallbackContext {
    private CallbackContext() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
