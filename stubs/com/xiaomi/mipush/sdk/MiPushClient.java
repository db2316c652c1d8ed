// Stand-in for the Xiaomi push SDK: MiPushClient with no push service behind it; registerPush does nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
