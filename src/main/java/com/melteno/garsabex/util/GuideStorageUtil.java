/*
 * Persists one boolean, whether the guide page should show, in the private "garsabex_guide"
 * preferences file, writing each change with a synchronous commit.
 */
package com.melteno.garsabex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class GuideStorageUtil {
    private Context ctx;
    // SharedPreferences数据存储名
    private SharedPreferences userSP;
    // SharedPreferences编辑类
    private SharedPreferences.Editor userEditor;

    public GuideStorageUtil(Context ctx){
        this.ctx = ctx;
        userSP = ctx.getSharedPreferences("garsabex_guide", Context.MODE_PRIVATE);
        userEditor = userSP.edit();
    }

    /* Logout时清除SharedPreferences */
    public void LogoutSharedPreferences(){
        userEditor.clear().commit();
    }

    // ------------------------------引导页显示标记-----------------------------------------------------
    public void setIsShowGuidePage(boolean flag) {
        userEditor.putBoolean("isShowGuidePage", flag);
        userEditor.commit();
    }

    public boolean isShowGuidePage() {
        // Defaults to true when nothing is stored, including after LogoutSharedPreferences clears
        // the file, so the guide shows again until false is saved.
        return userSP.getBoolean("isShowGuidePage", true);
    }

}
