package com.raldavik.login.mpwdreset.view;

import android.text.method.TransformationMethod;
import android.widget.Button;

import com.raldavik.login.base.BaseViewConstructor;

/**
 * View of the password reset page: mobile, captcha (SMS or voice) and the new password.
 */
public abstract class PwdResetVc extends BaseViewConstructor {

    protected Button commit_btn;

    public void setCommitEnable(boolean enable) {
        commit_btn.setEnabled(enable);
    }

    public abstract void showMobileTips(String errorTips);

    public abstract void hideMobileTips();

    public abstract void showVerifyCodeTips(String errorTips);

    public abstract void hideVerifyCodeTips();

    public abstract void setClearBtnVisibility(boolean isShow);

    public abstract void setCountDownAbility(boolean flag);

    public abstract void setEyeIconRes(int res);

    public abstract void setMobileInput(boolean isComplete);

    public abstract void setMobileText(String text);

    public abstract void setPwdEditFocus();

    public abstract void setPwdEditTransformationMethod(TransformationMethod method);

    public abstract void setVerifyCode(String code);

    public abstract void setVerifyEditFocus();

    public abstract void setVoiceTextViewState(boolean flag, int color);

    public abstract void setPwdModifyVcCallback(PwdResetVcCallback pwdModifyVcCallback);

    /**
     * What the page's user does, handed to the presenter.
     */
    public interface PwdResetVcCallback {

        /**
         * type is "sms" or "voice".
         */
        void sendCaptcha(String mobile, String type);

        /**
         * errorTips is PhoneEditText's tip code.
         */
        void showMobileTips(int errorTips);

        void hideMobileTips();

        /**
         * codeStatus is CountDownView's status.
         */
        void setMobileState(boolean isValid, boolean isVoiceFinish, int codeStatus);

        /**
         * errorTips is the number of captcha characters still missing, 0 for an empty field.
         */
        void showVerifyCodeTips(int errorTips);

        void hideVerifyCodeTips();

        void setCaptchaState(boolean isValid);

        void setPwdState(boolean isValid);

        void eyeIconChanged();

        void commit(String mobile, String captcha, String pwd);

        void onBackPressed();
    }
}
