/*
 * Turns Volley errors into app reactions: a CommonError is dispatched by its server response code,
 * either to onCourierQuit or to onCourierOffLine. onCourierQuit starts the captcha login screen in
 * a new task and finishes the calling activity. onCourierOffLine is an empty hook that subclasses
 * can override. Timeout and no-connection errors are recognised but trigger nothing here.
 */
package com.melteno.garsabex.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.raldavik.login.mcaptcha.LoginByCaptchaActivity;
import com.raldavik.network.toolbox.listener.ResponseErrorListener;

public abstract class CommonErrorListener implements ResponseErrorListener{

    private static final int ERROR_CODE_COURIER_UNBIND = 8;
    private static final int ERROR_CODE_COURIER_OFF = 9;
    private static final int ERROR_CODE_COURIER_QUIT = 10212;

    public void onErrorResponse(Context context, VolleyError error) {
        // A null context or error is ignored, since both the dispatch and the login redirect need
        // them.
        if (context == null || error == null) {
            return;
        }
        if (error instanceof CommonError) {
            CommonError commonError = (CommonError) error;
            int responseCode = commonError.getResponseCode();
            // Only codes 10212 and 9 trigger a reaction; every other response code falls through
            // without effect.
            if (ERROR_CODE_COURIER_QUIT == responseCode) {
                onCourierQuit(context);
            } else if (ERROR_CODE_COURIER_OFF == responseCode) {
                onCourierOffLine();
            }
        } else if (error instanceof TimeoutError) {
            Resources res = context.getResources();
        } else if (error instanceof NoConnectionError) {
        }
    }

    /**
     * 配送员退单
     */
    protected void onCourierQuit(Context context) {
        if (context == null) {
            return;
        }
        // 10212 is the server's not-logged-in code: the login page opens.
        Intent intent = new Intent(context, LoginByCaptchaActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity, such
        // as an application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Finishing the caller removes it from the back stack, so Back from the login screen does
        // not return to it.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * 配送员离线
     */
    protected void onCourierOffLine() {
    }
}
