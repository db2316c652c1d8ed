/*
 * Runs the password login page as its presenter: it binds LoginByPwdVcImpl, keeps the mobile and
 * password validity the view reports, and enables the login button only while both hold. commit
 * checks the inputs again before LoginModel posts them with a LoginCallback. The
 * forgotten-password link opens the reset page through LoginContext, carrying the mobile only when
 * it is valid. A mobile passed in the intent is filled in, and focus moves to the password.
 */
package com.raldavik.login.mpwdlogin;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;

import com.melteno.garsabex.provider.UrlProvider;
import com.raldavik.login.R;
import com.raldavik.login.base.BasePresenterActivity;
import com.raldavik.login.base.LoginCallback;
import com.raldavik.login.context.GetPwdReset;
import com.raldavik.login.context.LoginContext;
import com.raldavik.login.model.LoginModel;
import com.raldavik.login.mpwdlogin.view.LoginByPwdVc;
import com.raldavik.login.mpwdlogin.view.LoginByPwdVcImpl;
import com.raldavik.login.mpwdreset.PwdResetActivity;
import com.raldavik.login.utils.InputTips;
import com.raldavik.login.widgets.CustomToast;
import com.raldavik.login.widgets.PhoneEditText;

/**
 * Password login, opened from the captcha login page (GetByPwd). On success it keeps the login
 * (LoginHelper), tells the observers and returns RESULT_OK, which closes the captcha page too.
 */
public class LoginByPwdActivity extends BasePresenterActivity<LoginByPwdVc>
        implements LoginByPwdVc.LoginByPwdVcCallback {

    public static final String EXTRA_MOBILE = "mobile";

    private final LoginModel model = new LoginModel();
    /**
     * Both start false and onBindVc disables the button, so login stays off until the view reports
     * both fields valid.
     */
    private boolean mobileValid;
    private boolean pwdValid;
    /**
     * False means masked; each eye tap flips it, and onBindVc sets the masked method and
     * closed-eye icon to match the starting false.
     */
    private boolean pwdVisible;

    @Override
    protected Class<? extends LoginByPwdVc> getVcClass() {
        return LoginByPwdVcImpl.class;
    }

    @Override
    protected void onBindVc() {
        vc.setLoginByPwdVcCallback(this);
        vc.setCommitEnable(false);
        vc.setPwdEditTransformationMethod(PasswordTransformationMethod.getInstance());
        vc.setEyeIconRes(R.drawable.eyes_close);
        String mobile = getIntent().getStringExtra(EXTRA_MOBILE);
        if (!TextUtils.isEmpty(mobile)) {
            vc.setMobileText(mobile);
            vc.setPwdEditFocus();
        }
    }

    @Override
    public void showMobileTips(int errorTips) {
        vc.showMobileTips(InputTips.getMobileTips(errorTips));
    }

    @Override
    public void hideMobileTips() {
        vc.hideMobileTips();
    }

    @Override
    public void setMobileState(boolean isValid) {
        mobileValid = isValid;
        vc.setCommitEnable(mobileValid && pwdValid);
    }

    @Override
    public void setPwdState(boolean isValid) {
        pwdValid = isValid;
        vc.setCommitEnable(mobileValid && pwdValid);
    }

    @Override
    public void eyeIconChanged() {
        pwdVisible = !pwdVisible;
        vc.setPwdEditTransformationMethod(pwdVisible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        vc.setEyeIconRes(pwdVisible ? R.drawable.eyes_open : R.drawable.eyes_close);
    }

    @Override
    public void commit(String mobile, String pwd) {
        // The button follows reported validity, but the inputs are checked again here; a bad
        // mobile shows the invalid tip and nothing is sent.
        if (!PhoneEditText.isValidMobile(mobile)) {
            showMobileTips(PhoneEditText.TIPS_INVALID);
            return;
        }
        // Example: a password one character shorter than PWD_MIN_LENGTH shows a notice toast, and
        // no request goes out.
        if (pwd.length() < InputTips.PWD_MIN_LENGTH) {
            CustomToast.show(this, CustomToast.TYPE_NOTICE, InputTips.getPwdTips());
            return;
        }
        model.loginByPwd(this, mobile, pwd, new LoginCallback(this));
    }

    @Override
    public void forgetPwd(String mobile) {
        Bundle bundle = new Bundle();
        // An empty or invalid mobile is left out, so the reset page opens without EXTRA_MOBILE and
        // with no number filled in.
        if (PhoneEditText.isValidMobile(mobile)) {
            bundle.putString(PwdResetActivity.EXTRA_MOBILE, mobile);
        }
        LoginContext.getInstance(this).startActivity(this, new GetPwdReset(), bundle);
    }

    /**
     * Left empty: this page has no captcha field to fill.
     */
    @Override
    public void setSmsToEditText(String message) {
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getLoginByPwdReferrer();
    }
}
