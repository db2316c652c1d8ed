package com.raldavik.login.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short centred toast. type tells what the text reports: 0 success, 1 failure, -1 a plain notice;
 * failures stay on screen longer. An empty text shows nothing.
 */
public class CustomToast {

    public static final int TYPE_NOTICE = -1;
    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_FAILURE = 1;

    public static void show(Context context, int type, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        int duration = type == TYPE_FAILURE ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
