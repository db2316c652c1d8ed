/*
 * Process-wide singleton holding the SDG API context and environment; init stores the context,
 * initialises SDGApiEngine and starts a time sync.
 */
package com.raldavik.sdgapi.api;

import android.content.Context;

import com.raldavik.sdgapi.util.SDGApiUtil;

public class SDGApi {
    public static SDGApi getInstance() {
        return SingletonHandler.instance;
    }

    private Context context;
    private int env = SDGApiUtil.online;

    public void init(Context context) {
        this.context = context;
        SDGApiEngine.init();
        SDGApiSyncTime.getInstance().run();
    }

    public void setEnv(int env) {
        // Only 1 to 3 are accepted; any other value keeps the current env.
        if (env > 0 && env < 4) {
            this.env = env;
        }
    }

    private static class SingletonHandler {
        static final SDGApi instance = new SDGApi();
    }

}
