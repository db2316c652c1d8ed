package com.raldavik.login.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * "Voice captcha" link. Its owner sets the click listener and calls start() once the user agreed
 * to the call; then it is locked for 60 seconds.
 */
public class VoiceCountDownView extends CountDownView {

    public VoiceCountDownView(Context context) {
        super(context);
    }

    public VoiceCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceCountDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getIdleText(boolean sent) {
        return "收不到验证码？试试语音验证码";
    }

    @Override
    protected String getCountingText(int seconds) {
        return "语音验证码已发送(" + seconds + "s)";
    }

    public boolean isFinish() {
        return getCodeStatus() != STATUS_COUNTING;
    }
}
