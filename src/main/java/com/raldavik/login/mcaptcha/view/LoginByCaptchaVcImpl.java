/*
 * Builds the captcha login page from its layout and turns the user's taps and typing into calls on
 * a LoginByCaptchaVcCallback. The presenter drives the page back through the show, hide and set
 * methods. init inflates the page, creates the voice-code confirm dialog and wires every widget.
 * The mobile and captcha fields report tips and validity through their listeners, and the SMS
 * button and voice link are both given the same mobile field. All listeners share the callback
 * field, so setLoginByCaptchaVcCallback must run before the user can touch the page.
 */
package com.raldavik.login.mcaptcha.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.raldavik.login.R;
import com.raldavik.login.base.BaseViewConstructor;
import com.raldavik.login.widgets.CountDownView;
import com.raldavik.login.widgets.CustomDialog;
import com.raldavik.login.widgets.EditTextWithClear;
import com.raldavik.login.widgets.PhoneEditText;
import com.raldavik.login.widgets.TitleBar;
import com.raldavik.login.widgets.VoiceCountDownView;

public class LoginByCaptchaVcImpl extends LoginByCaptchaVc implements View.OnClickListener {

    private TitleBar mTitleBar;
    private PhoneEditText mobile_edit;
    private CountDownView send_verify_code_btn;
    private EditTextWithClear verify_code_edit; // 验证码输入框
    private TextView mobile_tips_tv; // 手机号错误提示框
    private TextView verify_code_tips_tv; // 验证码错误提示框
    private VoiceCountDownView voice_code_tv;
    private TextView login_by_pwd_tv; // 切换到密码登录
    /**
     * Set only by setLoginByCaptchaVcCallback; every listener below reads it at the moment it
     * fires, not when it is registered.
     */
    private LoginByCaptchaVcCallback mCallback;
    /**
     * Confirm dialog for a voice captcha, built once in init and shown on each tap of the voice
     * link.
     */
    private CustomDialog dialog;

    @Override
    protected void init(LayoutInflater inflater, ViewGroup container) {
        // initDialog takes its context from parent, so this inflation must come before it.
        parent = inflater.inflate(R.layout.login_by_captcha_page, container, false);
        initDialog();
        mTitleBar = (TitleBar) findView(R.id.title_bar);
        mobile_edit = (PhoneEditText) findView(R.id.mobile_edit);
        send_verify_code_btn = (CountDownView) findView(R.id.send_verify_code_btn);
        verify_code_edit = (EditTextWithClear) findView(R.id.verify_code_edit);
        mobile_tips_tv = (TextView) findView(R.id.mobile_tips_tv);
        verify_code_tips_tv = (TextView) findView(R.id.verify_code_tips_tv);
        voice_code_tv = (VoiceCountDownView) findView(R.id.voice_code_tv);
        login_by_pwd_tv = (TextView) findView(R.id.login_by_pwd_tv);
        commit_btn = (Button) findView(R.id.commit_btn);

        // The SMS button gets its own CaptchaListener below rather than this shared onClick; only
        // the voice link, commit button and password link go through onClick.
        voice_code_tv.setOnClickListener(this);
        commit_btn.setOnClickListener(this);
        login_by_pwd_tv.setOnClickListener(this);
        send_verify_code_btn.setMobileEdit(mobile_edit);
        send_verify_code_btn.setCaptchaListener(new BaseViewConstructor.CaptchaListener() {
            @Override
            public void clicked() {
                // An SMS captcha is requested with the number as getMobile returns it at the
                // moment of the tap.
                mCallback.sendCaptcha(mobile_edit.getMobile(), "sms");
            }
        });
        voice_code_tv.setMobileEdit(mobile_edit);
        mobile_edit.setTextListener(new PhoneEditText.Listener() {
            @Override
            public void showTips(int errorTips) {
                mCallback.showMobileTips(errorTips);
            }

            @Override
            public void isValid(boolean isValid) {
                // Along with validity, the presenter gets the current state of both countdown
                // widgets, read fresh on each change of the mobile field.
                mCallback.setMobileState(isValid, voice_code_tv.isFinish(), send_verify_code_btn.getCodeStatus());
            }

            @Override
            public void hideTips() {
                mCallback.hideMobileTips();
            }
        });
        // The captcha field's length limit comes from the captcha_max_length integer resource, so
        // it is changed there.
        verify_code_edit.setMaxLength(verify_code_edit.getResources().getInteger(R.integer.captcha_max_length));
        verify_code_edit.setTextListener(new EditTextWithClear.Listener() {
            @Override
            public void showTips(int errorTips) {
                mCallback.showVerifyCodeTips(errorTips);
            }

            @Override
            public void isValid(boolean isValid) {
                mCallback.setCaptchaState(isValid);
            }

            @Override
            public void hideTips() {
                mCallback.hideVerifyCodeTips();
            }
        });
        mTitleBar.setTitle(R.string.login_title);
        mTitleBar.setLeftBtn(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.voice_code_tv) {
            // The voice link only opens the confirm dialog; the voice captcha is sent from the
            // dialog's confirm button.
            showDialog();
        } else if (id == R.id.commit_btn) {
            // Only the captcha text is trimmed; the mobile is passed as getMobile returns it.
            mCallback.commit(mobile_edit.getMobile(), verify_code_edit.getText().toString().trim());
        } else if (id == R.id.login_by_pwd_tv) {
            mCallback.loginByPwd(mobile_edit.getMobile());
        }
    }

    /**
     * 初始化弹出框
     */
    private void initDialog() {
        // Needs parent's context, so it can run only after the inflation in init.
        dialog = new CustomDialog(parent.getContext());
        dialog.setCancelClickListener(new CustomDialog.OnCustomClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                // Cancel only closes the dialog; no captcha is sent and the voice countdown does
                // not start.
                dialog.dismiss();
            }
        });
        dialog.setConfirmClickListener(new CustomDialog.OnCustomClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                // The dialog closes, the voice request goes out, then the voice countdown starts,
                // without waiting for the request's answer.
                mCallback.sendCaptcha(mobile_edit.getMobile(), "voice");
                voice_code_tv.start();
            }
        });
    }

    private void showDialog() {
        // dialog is null only before init has run.
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    protected View getView() {
        return parent;
    }

    @Override
    protected void destroyLoading() {
        // A showing dialog is closed here, before super.destroyLoading runs.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.destroyLoading();
    }

    @Override
    public void showMobileTips(String errorTips) {
        mobile_tips_tv.setVisibility(View.VISIBLE);
        mobile_tips_tv.setText(errorTips);
    }

    @Override
    public void hideMobileTips() {
        // INVISIBLE keeps the tip's space in the layout, so hiding it does not shift the fields
        // below.
        mobile_tips_tv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showVerifyCodeTips(String errorTips) {
        verify_code_tips_tv.setVisibility(View.VISIBLE);
        verify_code_tips_tv.setText(errorTips);
    }

    @Override
    public void hideVerifyCodeTips() {
        verify_code_tips_tv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setCountDownAbility(boolean flag) {
        send_verify_code_btn.setEnabled(flag);
    }

    @Override
    public void setVoiceTextViewState(boolean flag, int color) {
        voice_code_tv.setEnabled(flag);
        voice_code_tv.setTextColor(color);
    }

    @Override
    public void setMobileText(String text) {
        mobile_edit.setText(text);
        // Puts the cursor at the end of the text just set, using the field's own length after
        // setText.
        mobile_edit.setSelection(mobile_edit.getText().length());
    }

    @Override
    public void setVerifyCode(String code) {
        verify_code_edit.setText(code);
    }

    @Override
    public void setVerifyEditFocus() {
        verify_code_edit.requestFocus();
        verify_code_edit.setCursorVisible(true);
    }

    @Override
    public void setLoginByCaptchaVcCallback(LoginByCaptchaVcCallback callback) {
        mCallback = callback;
    }
}
