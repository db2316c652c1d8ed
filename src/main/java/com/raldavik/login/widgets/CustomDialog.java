/*
 * Builds a titleless dialog in code, with a message above a row of two equal-width buttons. Each
 * button passes the dialog to its OnCustomClickListener and does nothing when none is set. Nothing
 * here dismisses the dialog, so a listener that does not call dismiss leaves it open after the
 * tap. The listeners are read at click time, so the setters can be called after construction.
 */
package com.raldavik.login.widgets;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks the user to agree to a voice captcha call, with cancel and confirm buttons. The buttons
 * only tell their listeners; the listeners dismiss the dialog.
 */
public class CustomDialog extends Dialog {

    private static final String MESSAGE = "我们将以电话的方式告知您验证码，请注意接听";

    private OnCustomClickListener cancelClickListener;
    private OnCustomClickListener confirmClickListener;

    public CustomDialog(Context context) {
        super(context);
        // Window features must be requested before content is added, and setContentView comes last
        // in this constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 20 dp to pixels; at density 2.0 this is 40 px, and the int cast truncates
        // fractions.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding is half the others, for example 20 px at density 2.0.
        content.setPadding(padding, padding, padding, padding / 2);

        TextView message = new TextView(context);
        // SP units make the message follow the user's font scale.
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        message.setText(MESSAGE);
        content.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The top padding keeps the buttons apart from the message text.
        buttons.setPadding(0, padding, 0, 0);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(CustomDialog.this);
                }
            }
        });
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(CustomDialog.this);
                }
            }
        });
        // A width of 0 with weight 1 on both buttons splits the row equally between them.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        content.addView(buttons);
        setContentView(content);
    }

    public void setCancelClickListener(OnCustomClickListener listener) {
        cancelClickListener = listener;
    }

    public void setConfirmClickListener(OnCustomClickListener listener) {
        confirmClickListener = listener;
    }

    public interface OnCustomClickListener {

        void onClick(CustomDialog dialog);
    }
}
