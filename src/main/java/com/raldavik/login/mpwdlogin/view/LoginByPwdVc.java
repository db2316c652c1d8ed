package com.raldavik.login.mpwdlogin.view;

import android.text.method.TransformationMethod;
import android.widget.Button;

import com.raldavik.login.base.BaseViewConstructor;

/**
 * View of the password login page: mobile, password with a show/hide eye, login button and the
 * link to reset a forgotten password.
 */
public abstract class LoginByPwdVc extends BaseViewConstructor {

    protected Button commit_btn;

    public void setCommitEnable(boolean enable) {
        commit_btn.setEnabled(enable);
    }

    public abstract void showMobileTips(String errorTips);

    public abstract void hideMobileTips();

    public abstract void setMobileText(String text);

    public abstract void setPwdEditFocus();

    public abstract void setPwdEditTransformationMethod(TransformationMethod method);

    public abstract void setEyeIconRes(int res);

    public abstract void setLoginByPwdVcCallback(LoginByPwdVcCallback callback);

    public interface LoginByPwdVcCallback {

        void showMobileTips(int errorTips);

        void hideMobileTips();

        void setMobileState(boolean isValid);

        void setPwdState(boolean isValid);

        void eyeIconChanged();

        void commit(String mobile, String pwd);

        /**
         * mobile is what the user typed so far, without spaces.
         */
        void forgetPwd(String mobile);

        void onBackPressed();
    }
}
