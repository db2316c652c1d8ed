// Stand-in for the Umeng game analytics SDK: UMGameAgent records nothing; onEvent is a no-op.
package com.umeng.analytics.game;

import android.content.Context;

public class UMGameAgent {
    private UMGameAgent() {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
