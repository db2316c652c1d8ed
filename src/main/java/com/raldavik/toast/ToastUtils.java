/*
 * Shows a toast through the application context and does nothing when context or message is null.
 */
package com.raldavik.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示。type：0 成功，1 出错，-1 一般提示；只影响时长（出错时显示长一些）
 */
public class ToastUtils {

    public static final int TYPE_INFO = -1;
    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_ERROR = 1;

    public static void show(Context context, int type, String message) {
        if (context == null || message == null) {
            return;
        }
        // Any type other than TYPE_ERROR, even an undefined one such as 5, gets LENGTH_SHORT.
        int duration = type == TYPE_ERROR ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(context.getApplicationContext(), message, duration).show();
    }
}
