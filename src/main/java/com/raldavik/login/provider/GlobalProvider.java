package com.raldavik.login.provider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the app hands the login SDK that outlive the process. The landmark (the user's current
 * delivery place) is sent with each login.
 */
public class GlobalProvider {

    private static final String PREFERENCE_NAME = "login_sdk_global";
    private static final String KEY_LANDMARK_ID = "landmark_id";

    private static SharedPreferences getPreference(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void setLandmarkId(Context context, String landmarkId) {
        getPreference(context).edit().putString(KEY_LANDMARK_ID, landmarkId).apply();
    }

    public static String getLandmarkId(Context context) {
        return getPreference(context).getString(KEY_LANDMARK_ID, "");
    }
}
