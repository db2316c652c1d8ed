// Stand-in for the Alibaba UT analytics SDK: UTAnalytics tracks nothing; calls are no-ops.
package com.ut.mini;

public class UTAnalytics {
    private static final UTAnalytics INSTANCE = new UTAnalytics();

    private UTAnalytics() {
    }

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    public void turnOffAutoPageTrack() {
    }
}
