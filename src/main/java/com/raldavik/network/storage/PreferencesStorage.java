/*
 * Lazily created single instance that keeps one long, the error time, in the app's private
 * SharedPreferences. setErrorTime writes it synchronously with commit, and getErrorTime reads it
 * back, giving 0 when it was never set.
 */
package com.raldavik.network.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesStorage {

    private static PreferencesStorage instance;

    private SharedPreferences sp;

    private SharedPreferences.Editor editor;

    /**
     * Only the first call's context is used; contexts passed later are ignored.
     */
    public static PreferencesStorage getInstance(Context ctx){
        if(instance == null){
            instance = new PreferencesStorage(ctx);
        }
        return instance;
    }

    private PreferencesStorage(Context ctx){
        sp = ctx.getSharedPreferences(ctx.getPackageName().replace("", "_"), Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public void setErrorTime(long errorTime){
        editor.putLong("errorTime", errorTime);
        editor.commit();
    }

    public long getErrorTime(){
        return sp.getLong("errorTime", 0);
    }
}
