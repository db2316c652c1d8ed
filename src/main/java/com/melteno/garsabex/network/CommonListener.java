/*
 * Base network listener that turns server error codes into login-state actions. Subclasses call
 * the two-argument onErrorResponse with a context. A CommonError with code 10212 opens the captcha
 * login screen and finishes ctx if it is an Activity, and code 9 calls the onCourierOffLine hook.
 * Other codes and other error types are ignored.
 */
package com.melteno.garsabex.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.raldavik.customnetwork.response.CommonError;
import com.raldavik.login.mcaptcha.LoginByCaptchaActivity;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.response.RaldavikNetworkError;

import io.github.galvodex.droidfix.AntilazyLoad;

public abstract class CommonListener<T> implements NetworkResponseListener<T> {
    private static final int ERROR_CODE_COURIER_UNBIND = 8;
    private static final int ERROR_CODE_COURIER_OFF = 9;
    private static final int ERROR_CODE_COURIER_QUIT = 10212;

    public CommonListener() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * This is an overload that takes a context; NetworkResponseListener's own one-argument error
     * callback is left for subclasses to implement.
     */
    public void onErrorResponse(Context ctx,RaldavikNetworkError error) {
        if(ctx == null){
            return;
        }

        if (error != null && error instanceof CommonError) {
            CommonError e = (CommonError) error;
            if (e.getResponseCode() != null) {
                int responseCode = Integer.valueOf(e.getResponseCode());
                if (ERROR_CODE_COURIER_QUIT == responseCode) {
                    onCourierQuit(ctx);
                } else if (ERROR_CODE_COURIER_OFF == responseCode) {
                    onCourierOffLine();
                }
            }
        }
    }

    protected void onCourierOffLine(){
    }

    protected void onCourierQuit(Context ctx){
        if(ctx != null){
            // 10212 is the server's not-logged-in code: the login page opens.
            Intent intent = new Intent(ctx, LoginByCaptchaActivity.class);
            // The flag is needed because ctx may be an application context, which cannot start an
            // activity outside a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            // Finishing the caller takes it off the back stack, so pressing Back on the login
            // screen does not return to it.
            if(ctx instanceof Activity){
                Activity activity = (Activity)ctx;
                activity.finish();
            }
        }
    }
}
