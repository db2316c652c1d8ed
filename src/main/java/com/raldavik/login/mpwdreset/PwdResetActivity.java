/*
 * Presenter of the password reset page: it binds PwdResetVcImpl, keeps validity flags for mobile,
 * captcha and new password, and enables the submit button only while all three hold. Mobile
 * changes also decide whether the SMS button and voice link may be used. Captcha requests go
 * through the model's sendCaptcha with a CaptchaSentCallback that moves focus to the captcha
 * field. commit re-checks the inputs and posts them through PwdResetModel, showing loading during
 * the request and closing with RESULT_OK on success.
 */
package com.raldavik.login.mpwdreset;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;

import com.melteno.garsabex.provider.UrlProvider;
import com.raldavik.login.R;
import com.raldavik.login.base.BaseModelOperator;
import com.raldavik.login.base.BasePresenterActivity;
import com.raldavik.login.base.CaptchaSentCallback;
import com.raldavik.login.model.PwdResetModel;
import com.raldavik.login.mpwdreset.view.PwdResetVc;
import com.raldavik.login.mpwdreset.view.PwdResetVcImpl;
import com.raldavik.login.utils.InputTips;
import com.raldavik.login.widgets.CountDownView;
import com.raldavik.login.widgets.CustomToast;
import com.raldavik.login.widgets.PhoneEditText;

/**
 * Sets a new password after proving the mobile with a captcha. In modify mode (EXTRA_MODIFY) the
 * logged-in account's mobile (EXTRA_MOBILE) is filled in and cannot be changed; otherwise a
 * mobile given is only a suggestion.
 */
public class PwdResetActivity extends BasePresenterActivity<PwdResetVc> implements PwdResetVc.PwdResetVcCallback {

    public static final String EXTRA_MOBILE = "mobile";
    public static final String EXTRA_MODIFY = "modify";

    /**
     * Text colors passed with setVoiceTextViewState for the voice link's enabled and disabled
     * states.
     */
    static final int COLOR_ENABLED = 0xff3a8ee6;
    static final int COLOR_DISABLED = 0xffbbbbbb;

    private final PwdResetModel model = new PwdResetModel();
    /**
     * Read once in onBindVc from EXTRA_MODIFY; it locks a given mobile and picks the success text.
     */
    private boolean modify;
    private boolean mobileValid;
    private boolean captchaValid;
    private boolean pwdValid;
    private boolean pwdVisible;

    @Override
    protected Class<? extends PwdResetVc> getVcClass() {
        return PwdResetVcImpl.class;
    }

    @Override
    protected void onBindVc() {
        vc.setPwdModifyVcCallback(this);
        vc.setCommitEnable(false);
        vc.setCountDownAbility(false);
        vc.setVoiceTextViewState(false, COLOR_DISABLED);
        vc.setPwdEditTransformationMethod(PasswordTransformationMethod.getInstance());
        vc.setEyeIconRes(R.drawable.eyes_close);

        Intent intent = getIntent();
        modify = intent.getBooleanExtra(EXTRA_MODIFY, false);
        String mobile = intent.getStringExtra(EXTRA_MOBILE);
        // The mobile is locked and its clear button hidden only in modify mode and only when a
        // mobile was given; without one the field stays editable.
        if (!TextUtils.isEmpty(mobile)) {
            vc.setMobileText(mobile);
            if (modify) {
                vc.setMobileInput(false);
                vc.setClearBtnVisibility(false);
            }
            vc.setVerifyEditFocus();
        }
    }

    @Override
    public void sendCaptcha(String mobile, final String type) {
        // type is "sms" or "voice" as the view sends it, and the same type goes to
        // CaptchaSentCallback.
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
        // Example: a valid mobile with codeStatus STATUS_COUNTING leaves the SMS button off; it
        // turns on only for a valid mobile whose countdown is not running.
        vc.setCountDownAbility(isValid && codeStatus != CountDownView.STATUS_COUNTING);
        // The voice link needs both a valid mobile and a finished voice countdown, and its color
        // follows the same flag.
        boolean voiceEnabled = isValid && isVoiceFinish;
        vc.setVoiceTextViewState(voiceEnabled, voiceEnabled ? COLOR_ENABLED : COLOR_DISABLED);
        updateCommit();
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
        updateCommit();
    }

    @Override
    public void setPwdState(boolean isValid) {
        pwdValid = isValid;
        updateCommit();
    }

    @Override
    public void eyeIconChanged() {
        pwdVisible = !pwdVisible;
        vc.setPwdEditTransformationMethod(pwdVisible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        vc.setEyeIconRes(pwdVisible ? R.drawable.eyes_open : R.drawable.eyes_close);
    }

    @Override
    public void commit(String mobile, String captcha, String pwd) {
        if (!PhoneEditText.isValidMobile(mobile)) {
            showMobileTips(PhoneEditText.TIPS_INVALID);
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            // 0 is the tip code for an empty captcha field.
            showVerifyCodeTips(0);
            return;
        }
        if (pwd.length() < InputTips.PWD_MIN_LENGTH) {
            CustomToast.show(this, CustomToast.TYPE_NOTICE, InputTips.getPwdTips());
            return;
        }
        // Only the captcha is trimmed; the password is sent as typed.
        model.resetPwd(this, mobile, captcha.trim(), pwd, new BaseModelOperator.OnMoFinishCallback() {
            @Override
            public void onStart() {
                // The answer arrives later on the main thread, so vc is checked before the loading
                // view is touched.
                if (vc != null) {
                    vc.showLoading();
                }
            }

            @Override
            public void onSuccess(String url, Object object) {
                // The success text depends on modify: the first text when a password is set in
                // modify mode, the second for a reset.
                CustomToast.show(PwdResetActivity.this, CustomToast.TYPE_SUCCESS, modify ? "密码设置成功" : "密码重置成功");
                // The opening activity gets RESULT_OK, then this page closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Exception e) {
                // A failure is shown like a server error, using the exception's message as the
                // toast text.
                onError(e.getMessage());
            }

            @Override
            public void onError(Object error) {
                CustomToast.show(PwdResetActivity.this, CustomToast.TYPE_FAILURE, String.valueOf(error));
            }

            @Override
            public void onFinish() {
                if (vc != null) {
                    vc.hideLoading();
                }
            }
        });
    }

    private void updateCommit() {
        // The only place that can enable submit; all three flags must be true.
        vc.setCommitEnable(mobileValid && captchaValid && pwdValid);
    }

    @Override
    public void setSmsToEditText(String message) {
        // Puts the given text into the captcha field, skipped when vc is null.
        if (vc != null) {
            vc.setVerifyCode(message);
        }
    }

    @Override
    protected void beforeDestroy() {
        // Unregisters the base class's content observer before the page is destroyed, when one was
        // set.
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getResetPwdReferrer();
    }
}
