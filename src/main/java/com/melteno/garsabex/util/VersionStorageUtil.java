/*
 * Stores one int version code in the private "garsabex_version" preferences file. Each write uses
 * a synchronous commit, and LogoutSharedPreferences clears the whole file.
 */
package com.melteno.garsabex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class VersionStorageUtil {
    private Context ctx;
    // SharedPreferences数据存储名
    private SharedPreferences versionSP;
    // SharedPreferences编辑类
    private SharedPreferences.Editor versionEditor;

    public VersionStorageUtil(Context ctx){
        this.ctx = ctx;
        versionSP = ctx.getSharedPreferences("garsabex_version", Context.MODE_PRIVATE);
        versionEditor = versionSP.edit();
    }

    /* Logout时清除SharedPreferences */
    public void LogoutSharedPreferences(){
        versionEditor.clear().commit();
    }

    // ------------------------------版本号-----------------------------------------------------
    public void setVertionCode(int code) {
        versionEditor.putInt("versionCode", code);
        versionEditor.commit();
    }

    public int getVertionCode() {
        // 123 is returned whenever no code is stored, including after the file has been cleared.
        return versionSP.getInt("versionCode", 123);
    }

}
