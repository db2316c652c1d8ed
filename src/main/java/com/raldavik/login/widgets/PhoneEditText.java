package com.raldavik.login.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.raldavik.login.R;

/**
 * Mobile number field. Shows the number grouped as "138 0000 0000" (callers strip the spaces),
 * reports through Listener whether it is a valid mobile, and has a clear icon while focused and
 * non-empty, unless setNeedModify(false) fixed the number.
 */
public class PhoneEditText extends EditText implements View.OnTouchListener, View.OnFocusChangeListener {

    public static final int MOBILE_LENGTH = 11;
    /**
     * Tip code: the field was emptied.
     */
    public static final int TIPS_EMPTY = 0;
    /**
     * Tip code: eleven digits that are no mobile number. Positive codes count the missing digits.
     */
    public static final int TIPS_INVALID = -1;

    private Drawable clearIcon;
    private boolean needModify = true;
    private boolean formatting;
    private boolean edited;
    private Listener textListener;

    public PhoneEditText(Context context) {
        super(context);
        init();
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        clearIcon = getResources().getDrawable(R.drawable.edit_clear_logo);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String digits = s.toString().replace(" ", "");
                String formatted = format(digits);
                if (!formatted.equals(s.toString())) {
                    // setText comes back here; the flag keeps that pass from reporting twice.
                    formatting = true;
                    setText(formatted);
                    setSelection(formatted.length());
                    formatting = false;
                }
                updateClearIcon();
                edited = true;
                report(digits);
            }
        });
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
    }

    /**
     * True for eleven digits starting with 1.
     */
    public static boolean isValidMobile(String mobile) {
        if (mobile == null || mobile.length() != MOBILE_LENGTH || !mobile.startsWith("1")) {
            return false;
        }
        return TextUtils.isDigitsOnly(mobile);
    }

    /**
     * The number without the grouping spaces.
     */
    public String getMobile() {
        return getText().toString().replace(" ", "");
    }

    public void setNeedModify(boolean needModify) {
        this.needModify = needModify;
        updateClearIcon();
    }

    public void setTextListener(Listener textListener) {
        this.textListener = textListener;
    }

    private static String format(String digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    /**
     * While typing only a complete but wrong number is reported as a tip; missing digits are
     * reported when the field loses focus.
     */
    private void report(String digits) {
        if (textListener == null) {
            return;
        }
        boolean valid = isValidMobile(digits);
        textListener.isValid(valid);
        if (valid) {
            textListener.hideTips();
        } else if (digits.length() >= MOBILE_LENGTH) {
            textListener.showTips(TIPS_INVALID);
        } else if (digits.length() == 0 && edited) {
            textListener.showTips(TIPS_EMPTY);
        } else {
            textListener.hideTips();
        }
    }

    private void updateClearIcon() {
        boolean visible = needModify && hasFocus() && getText().length() > 0;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                visible ? clearIcon : null, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateClearIcon();
        if (!hasFocus && textListener != null) {
            String digits = getMobile();
            if (digits.length() > 0 && digits.length() < MOBILE_LENGTH) {
                textListener.showTips(MOBILE_LENGTH - digits.length());
            }
        }
    }

    public interface Listener {

        void isValid(boolean isValid);

        /**
         * errorTips: TIPS_EMPTY, TIPS_INVALID, or the number of missing digits.
         */
        void showTips(int errorTips);

        void hideTips();
    }
}
