package com.melteno.garsabex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以键值对的形式临时存取SK
 */
public class GetSKStorageUtil {

    private Context ctx;
    // SharedPreferences数据存储名
    private SharedPreferences getskSP;
    // SharedPreferences编辑类
    private SharedPreferences.Editor getskEditor;

    public GetSKStorageUtil(Context ctx) {
        this.ctx = ctx;
        // Every instance opens the same "garsabex_getsk" file, so a value committed through one
        // instance is seen by any other.
        getskSP = ctx.getSharedPreferences("garsabex_getsk", Context.MODE_PRIVATE);
        getskEditor = getskSP.edit();
    }

    /* Logout时清除SharedPreferences */
    public void LogoutSharedPreferences() {
        getskEditor.clear().commit();
    }

    // ----------------------------getsk网络拉取接口信息-----------------------------------------------------
    public void setSKJson(String json) {
        getskEditor.putString("skJson", json);
        getskEditor.commit();
    }

    public String getSKJson() {
        // Returns "" when nothing is stored or after LogoutSharedPreferences; callers treat "" as
        // no SK.
        return getskSP.getString("skJson", "");
    }


}
