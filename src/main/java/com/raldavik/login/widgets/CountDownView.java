/*
 * Runs a 60-second lock on a TextView used as the send-captcha button. A tap that passes the state
 * and mobile check calls start and then the CaptchaListener. start disables the view and runs
 * tick, which reposts itself every second on a main-looper handler until remain reaches 0; finish
 * then restores the idle text and enables the view only for a valid mobile. Detaching stops the
 * ticks, and reattaching while counting resumes from the remaining count.
 */
package com.raldavik.login.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.raldavik.login.base.BaseViewConstructor;

/**
 * Send-captcha button. A tap with a valid mobile in the linked PhoneEditText tells the
 * CaptchaListener and locks the button for 60 seconds, counting down.
 */
public class CountDownView extends TextView implements View.OnClickListener {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_COUNTING = 1;

    private static final int SECONDS = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int status = STATUS_IDLE;
    /**
     * Seconds still to show; tick shows the value and then decrements it.
     */
    private int remain;
    private PhoneEditText mobileEdit;
    private BaseViewConstructor.CaptchaListener captchaListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // From remain 60 the ticks show 60s down to 1s, and the 61st run finds 0 and finishes,
            // about 60 seconds after start.
            if (remain <= 0) {
                finish();
                return;
            }
            setText(getCountingText(remain));
            remain--;
            handler.postDelayed(this, 1000);
        }
    };

    public CountDownView(Context context) {
        super(context);
        init();
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setText(getIdleText(false));
        // If outside code later calls setOnClickListener, that replaces this listener and taps no
        // longer start the countdown.
        super.setOnClickListener(this);
    }

    protected String getIdleText(boolean sent) {
        return sent ? "重新获取" : "获取验证码";
    }

    protected String getCountingText(int seconds) {
        return "重新获取(" + seconds + "s)";
    }

    public void setMobileEdit(PhoneEditText mobileEdit) {
        this.mobileEdit = mobileEdit;
    }

    public void setCaptchaListener(BaseViewConstructor.CaptchaListener captchaListener) {
        this.captchaListener = captchaListener;
    }

    public int getCodeStatus() {
        return status;
    }

    @Override
    public void onClick(View v) {
        // Taps during counting or with an invalid mobile do nothing, so the listener is not
        // called.
        if (status == STATUS_COUNTING || !isMobileValid()) {
            return;
        }
        start();
        if (captchaListener != null) {
            captchaListener.clicked();
        }
    }

    public void start() {
        status = STATUS_COUNTING;
        remain = SECONDS;
        super.setEnabled(false);
        // Without this, calling start while counting would leave two tick chains, each
        // decrementing once a second.
        handler.removeCallbacks(tick);
        // The first tick runs at once so the counting text appears without a one-second delay.
        tick.run();
    }

    private void finish() {
        status = STATUS_IDLE;
        setText(getIdleText(true));
        // Having no linked PhoneEditText counts as valid here, as isMobileValid shows.
        super.setEnabled(isMobileValid());
    }

    private boolean isMobileValid() {
        return mobileEdit == null || PhoneEditText.isValidMobile(mobileEdit.getMobile());
    }

    /**
     * Stays disabled while counting down.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Because status is set before start disables the view, any outside setEnabled(true) stays
        // false until finish.
        super.setEnabled(enabled && status != STATUS_COUNTING);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // remain is kept across the detach, so the count resumes where it stopped; time spent
        // detached is not counted.
        if (status == STATUS_COUNTING) {
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the tick stops the self-reposting chain while the view is off screen.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
