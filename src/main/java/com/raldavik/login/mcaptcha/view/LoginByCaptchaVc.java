package com.raldavik.login.mcaptcha.view;

import android.widget.Button;

import com.raldavik.login.base.BaseViewConstructor;

/**
 * View of the captcha login page: mobile, captcha (SMS or voice), login button and the switch to
 * password login.
 */
public abstract class LoginByCaptchaVc extends BaseViewConstructor {

    protected Button commit_btn;

    public void setCommitEnable(boolean enable) {
        commit_btn.setEnabled(enable);
    }

    public abstract void showMobileTips(String errorTips);

    public abstract void hideMobileTips();

    public abstract void showVerifyCodeTips(String errorTips);

    public abstract void hideVerifyCodeTips();

    public abstract void setCountDownAbility(boolean flag);

    public abstract void setVoiceTextViewState(boolean flag, int color);

    public abstract void setMobileText(String text);

    public abstract void setVerifyCode(String code);

    public abstract void setVerifyEditFocus();

    public abstract void setLoginByCaptchaVcCallback(LoginByCaptchaVcCallback callback);

    public interface LoginByCaptchaVcCallback {

        /**
         * type is "sms" or "voice".
         */
        void sendCaptcha(String mobile, String type);

        void showMobileTips(int errorTips);

        void hideMobileTips();

        void setMobileState(boolean isValid, boolean isVoiceFinish, int codeStatus);

        void showVerifyCodeTips(int errorTips);

        void hideVerifyCodeTips();

        void setCaptchaState(boolean isValid);

        void commit(String mobile, String captcha);

        /**
         * mobile is what the user typed so far, without spaces.
         */
        void loginByPwd(String mobile);

        void onBackPressed();
    }
}
