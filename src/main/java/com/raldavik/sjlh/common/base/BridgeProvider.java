/*
 * Gives one lazily created, app-wide instance holding the application context, and both getters
 * return the literal "stub" whatever the state. The first Context passed to instance builds the
 * object; later ones are ignored.
 */
package com.raldavik.sjlh.common.base;

import android.content.Context;

public class BridgeProvider {

    private Context mContext;

    private BridgeProvider(Context context) {
        mContext = context.getApplicationContext();
    }

    public static BridgeProvider instance(Context context) {
        return Instance.getInstance(context);
    }

    private static class Instance {
        private static BridgeProvider mProvider;

        static BridgeProvider getInstance(Context context) {

            if (mProvider == null) {
                mProvider = new BridgeProvider(context);
            }
            return mProvider;
        }
    }

    public String getJSLandmarkId() {
        return "stub";
    }

    public String getShopIds() {
        return "stub";
    }
}
