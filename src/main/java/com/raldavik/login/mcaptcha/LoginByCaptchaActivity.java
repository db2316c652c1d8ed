/*
 * The activity presents its view, LoginByCaptchaVcImpl, which reports input changes through the
 * callback methods. The activity keeps the two validity flags and enables the login button only
 * when both hold. Sending a captcha and logging in go through LoginModel, with CaptchaSentCallback
 * and LoginCallback handling the answers. Password login is opened for a result, and an OK result
 * there closes this page with OK too.
 */
package com.raldavik.login.mcaptcha;

import android.content.Intent;
import android.text.TextUtils;

import com.melteno.garsabex.provider.UrlProvider;
import com.raldavik.login.base.BasePresenterActivity;
import com.raldavik.login.base.CaptchaSentCallback;
import com.raldavik.login.base.LoginCallback;
import com.raldavik.login.context.GetByPwd;
import com.raldavik.login.context.LoginHelper;
import com.raldavik.login.mcaptcha.view.LoginByCaptchaVc;
import com.raldavik.login.mcaptcha.view.LoginByCaptchaVcImpl;
import com.raldavik.login.model.LoginModel;
import com.raldavik.login.utils.InputTips;
import com.raldavik.login.widgets.CountDownView;
import com.raldavik.login.widgets.PhoneEditText;

/**
 * The login page the app opens (GetByCaptcha): login with an SMS or voice captcha, or switch to
 * password login. A login made here or on the password page is kept (LoginHelper) and told to
 * the LoginContext observers; leaving with back tells them cancel.
 */
public class LoginByCaptchaActivity extends BasePresenterActivity<LoginByCaptchaVc>
        implements LoginByCaptchaVc.LoginByCaptchaVcCallback {

    public static final String EXTRA_MOBILE = "mobile";

    /**
     * Request code for the password page, matched in onActivityResult.
     */
    private static final int REQUEST_LOGIN_BY_PWD = 1;
    private static final int COLOR_ENABLED = 0xff3a8ee6;
    private static final int COLOR_DISABLED = 0xffbbbbbb;

    private final LoginModel model = new LoginModel();
    /**
     * Last states reported by the view; every setter recomputes the button from both flags, so a
     * change to one never overrides the other.
     */
    private boolean mobileValid;
    private boolean captchaValid;

    @Override
    protected Class<? extends LoginByCaptchaVc> getVcClass() {
        return LoginByCaptchaVcImpl.class;
    }

    @Override
    protected void onBindVc() {
        vc.setLoginByCaptchaVcCallback(this);
        // Login, countdown and voice start disabled, so nothing can be sent before the view
        // reports a valid mobile. A non-empty EXTRA_MOBILE prefills the field.
        vc.setCommitEnable(false);
        vc.setCountDownAbility(false);
        vc.setVoiceTextViewState(false, COLOR_DISABLED);
        String mobile = getIntent().getStringExtra(EXTRA_MOBILE);
        if (!TextUtils.isEmpty(mobile)) {
            vc.setMobileText(mobile);
        }
    }

    @Override
    public void sendCaptcha(String mobile, final String type) {
        // type goes both to the model and to the callback, which starts SMS watching only for
        // "sms". focusCaptcha moves focus to the captcha field after a successful send.
        model.sendCaptcha(this, mobile, type, new CaptchaSentCallback(this, type) {
            @Override
            protected void focusCaptcha() {
                vc.setVerifyEditFocus();
            }
        });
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
    public void setMobileState(boolean isValid, boolean isVoiceFinish, int codeStatus) {
        mobileValid = isValid;
        // Sending needs a valid mobile and no running countdown. The voice link needs a valid
        // mobile and a finished voice round, and it gets the enabled colour only then.
        vc.setCountDownAbility(isValid && codeStatus != CountDownView.STATUS_COUNTING);
        boolean voiceEnabled = isValid && isVoiceFinish;
        vc.setVoiceTextViewState(voiceEnabled, voiceEnabled ? COLOR_ENABLED : COLOR_DISABLED);
        vc.setCommitEnable(mobileValid && captchaValid);
    }

    @Override
    public void showVerifyCodeTips(int errorTips) {
        vc.showVerifyCodeTips(InputTips.getCaptchaTips(errorTips));
    }

    @Override
    public void hideVerifyCodeTips() {
        vc.hideVerifyCodeTips();
    }

    @Override
    public void setCaptchaState(boolean isValid) {
        captchaValid = isValid;
        vc.setCommitEnable(mobileValid && captchaValid);
    }

    @Override
    public void commit(String mobile, String captcha) {
        // Checked again on submit. An invalid mobile shows the TIPS_INVALID tip, an empty captcha
        // shows the tip for code 0, and neither case reaches the model.
        if (!PhoneEditText.isValidMobile(mobile)) {
            showMobileTips(PhoneEditText.TIPS_INVALID);
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            showVerifyCodeTips(0);
            return;
        }
        model.loginByCaptcha(this, mobile, captcha, new LoginCallback(this));
    }

    @Override
    public void loginByPwd(String mobile) {
        Intent intent = new Intent();
        intent.setClassName(this, new GetByPwd().getTargetActivityName());
        // The typed mobile is passed on only when valid, so the password page never receives a
        // partial number.
        if (PhoneEditText.isValidMobile(mobile)) {
            intent.putExtra(EXTRA_MOBILE, mobile);
        }
        startActivityForResult(intent, REQUEST_LOGIN_BY_PWD);
    }

    /**
     * A login on the password page ends this page too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the password page, leaves this page open.
        if (requestCode == REQUEST_LOGIN_BY_PWD && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Leaving without a login.
     */
    @Override
    public boolean handleBackPressed() {
        // Cancel is reported on each back press this handler receives, before false is returned to
        // the caller.
        LoginHelper.cancel(this);
        return false;
    }

    @Override
    public void setSmsToEditText(String message) {
        if (vc != null) {
            vc.setVerifyCode(message);
        }
    }

    @Override
    protected void beforeDestroy() {
        // observer is a base-class field and may be null. When set, it is unregistered before the
        // page goes away, so the content resolver stops calling it.
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getLoginReferrer();
    }
}
