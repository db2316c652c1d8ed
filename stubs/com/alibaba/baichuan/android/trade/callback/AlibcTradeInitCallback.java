// Stand-in for the Alibaba Baichuan trade SDK: the callback told how AlibcTradeSDK.asyncInit ended.
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
