// Stand-in for the Alibaba Baichuan trade SDK: there is no trade service here, so asyncInit
// reports onFailure at once.
package com.alibaba.baichuan.android.trade;

import android.content.Context;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    /** The code passed to onFailure by this stand-in. */
    public static final int SERVICE_NOT_AVAILABLE = -1;

    private AlibcTradeSDK() {
    }

    public static void asyncInit(Context context, AlibcTradeInitCallback callback) {
        if (callback != null) {
            callback.onFailure(SERVICE_NOT_AVAILABLE, "trade service not available here");
        }
    }
}
