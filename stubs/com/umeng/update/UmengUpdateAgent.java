// Stand-in for the Umeng update SDK: UmengUpdateAgent never checks for updates; update is a no-op.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    private UmengUpdateAgent() {
    }

    public static void update(Context context) {
    }
}
