/*
 * Shows a full-screen loading layout while MultiDex is installed for the application on a
 * background AsyncTask, then calls OneApplication.installFinish. When the task completes, the
 * activity finishes and the whole process is ended.
 */
package com.melteno.garsabex.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.Window;
import android.view.WindowManager;

import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.util.LogUtils;

public class LoadDexActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.null_anim
                , R.anim.null_anim);
        setContentView(R.layout.dex_loading);
        new LoadDexTask().execute();
    }

    /**
     * Back presses are ignored, so the screen cannot be left before the install completes.
     */
    @Override
    public void onBackPressed() {
    }

    class LoadDexTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                MultiDex.install(LoadDexActivity.this.getApplication());
                LogUtils.d("loadDex", "install finish");
                ((OneApplication) LoadDexActivity.this.getApplication()).installFinish(LoadDexActivity.this.getApplication());
            } catch (Exception e) {
                LogUtils.e("loadDex", e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            LogUtils.d("loadDex", "get install finish");
            LoadDexActivity.this.finish();
            // Ends the whole current process right after finishing this activity.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
