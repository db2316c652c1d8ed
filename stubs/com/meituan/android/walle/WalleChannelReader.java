// Stand-in for the Walle channel reader: the package carries no channel block, so getChannel
// returns null.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
