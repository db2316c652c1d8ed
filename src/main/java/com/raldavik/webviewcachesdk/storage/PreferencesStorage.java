/*
 * Keeps the last stored configuration MD5 string in app-private SharedPreferences, behind a single
 * instance that is created lazily.
 */
package com.raldavik.webviewcachesdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldavik.webviewcachesdk.webcache.common.Globals;

public class PreferencesStorage {

    private static PreferencesStorage instance;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * The instance is created on the first call. Globals must already hold a context by then,
     * because a null context makes the constructor throw NullPointerException.
     */
    public static PreferencesStorage getInstance() {
        if (instance == null) {
            instance = new PreferencesStorage();
        }
        return instance;
    }

    private PreferencesStorage() {
        Context context = Globals.getGlobalContext();
        sp = context.getSharedPreferences(context.getPackageName().replace("", "_"), Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public void setConfigMD5(String configMD5) {
        editor.putString("configMD5", configMD5);
        // commit() writes synchronously, blocking the calling thread until the value is stored.
        editor.commit();
    }

    public String getConfigMD5() {
        return sp.getString("configMD5", "");
    }

}
