/*
 * Builds the password-reset screen from a layout and connects its widgets to a PwdResetVcCallback.
 * User input reaches the callback in three ways: the field listeners report validity and tip
 * events, onClick handles the eye icon, voice-code link and commit button, and the SMS countdown
 * button reports through a CaptchaListener. The callback then drives the screen back through the
 * public setters (tips, focus, enabled states, eye icon, password masking). init must run before
 * any setter because it inflates parent and looks up every widget. setPwdModifyVcCallback must be
 * called before the user can act, since no listener checks the callback for null.
 */
package com.raldavik.login.mpwdreset.view;

import android.text.InputType;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.login.R;
import com.raldavik.login.base.BaseViewConstructor;
import com.raldavik.login.widgets.CountDownView;
import com.raldavik.login.widgets.CustomDialog;
import com.raldavik.login.widgets.EditTextWithClear;
import com.raldavik.login.widgets.PhoneEditText;
import com.raldavik.login.widgets.TitleBar;
import com.raldavik.login.widgets.VoiceCountDownView;

public class PwdResetVcImpl extends PwdResetVc implements View.OnClickListener{

    private TitleBar mTitleBar;
    private PhoneEditText mobile_edit;
    private CountDownView send_verify_code_btn;
    private EditTextWithClear verify_code_edit; // 验证码输入框
    private EditTextWithClear pwd_edit; // 密码输入框
    private ImageView eyes_icon; // 密码显示/隐藏控制键
    private TextView mobile_tips_tv; // 手机号错误提示框
    private TextView verify_code_tips_tv; // 验证码错误提示框
    /**
     * Null until setPwdModifyVcCallback runs; every listener below calls it directly.
     */
    private PwdResetVc.PwdResetVcCallback mPwdResetVcCallback;
    private VoiceCountDownView voice_code_tv;
    private CustomDialog dialog;

    @Override
    protected void init(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching to container so the host adds it through getView; it comes
        // first because initDialog builds the dialog from parent's context.
        parent = inflater.inflate(R.layout.pwd_reset_page, container, false);
        initDialog();
        mTitleBar = (TitleBar) findView(R.id.title_bar);
        mobile_edit = (PhoneEditText) findView(R.id.mobile_edit);
        send_verify_code_btn = (CountDownView) findView(R.id.send_verify_code_btn);
        verify_code_edit = (EditTextWithClear) findView(R.id.verify_code_edit);
        pwd_edit = (EditTextWithClear) findView(R.id.pwd_edit);
        eyes_icon = (ImageView) findView(R.id.eyes_icon);
        mobile_tips_tv = (TextView) findView(R.id.mobile_tips_tv);
        verify_code_tips_tv = (TextView) findView(R.id.verify_code_tips_tv);
        voice_code_tv = (VoiceCountDownView) findView(R.id.voice_code_tv);
        commit_btn = (Button) findView(R.id.commit_btn);
        // Forces the SMS button visible whatever the layout declares.
        send_verify_code_btn.setVisibility(View.VISIBLE);

        voice_code_tv.setOnClickListener(this);
        eyes_icon.setOnClickListener(this);
        commit_btn.setOnClickListener(this);
        send_verify_code_btn.setMobileEdit(mobile_edit);
        send_verify_code_btn.setCaptchaListener(new BaseViewConstructor.CaptchaListener() {
            @Override
            public void clicked() {
                // Strips every space the phone field shows, e.g. "123 4567 8901" becomes
                // "12345678901"; "sms" picks the text-message channel, while the dialog's confirm
                // button sends "voice".
                String mobileNumber = mobile_edit.getText().toString().replace(" ", ""); // 需要发送到服务器的手机号
                mPwdResetVcCallback.sendCaptcha(mobileNumber, "sms");
            }
        });
        voice_code_tv.setMobileEdit(mobile_edit);
        mobile_edit.setTextListener(new PhoneEditText.Listener() {
            @Override
            public void showTips(int errorTips) {
                mPwdResetVcCallback.showMobileTips(errorTips);
            }
            @Override
            public void isValid(boolean isValid) {
                // Passes the voice link's finished state and the SMS button's code status along
                // with the number's validity, so the callback can decide which send controls to
                // enable.
                mPwdResetVcCallback.setMobileState(isValid, voice_code_tv.isFinish(), send_verify_code_btn.getCodeStatus());
            }
            @Override
            public void hideTips() {
                mPwdResetVcCallback.hideMobileTips();
            }
        });
        // The captcha length cap comes from an integer resource rather than the layout.
        verify_code_edit.setMaxLength(verify_code_edit.getResources().getInteger(R.integer.captcha_max_length));
        verify_code_edit.setTextListener( new EditTextWithClear.Listener() {
            @Override
            public void showTips(int errorTips) {
                mPwdResetVcCallback.showVerifyCodeTips(errorTips);
            }
            @Override
            public void isValid(boolean isValid) {
                mPwdResetVcCallback.setCaptchaState(isValid);
            }
            @Override
            public void hideTips() {
                mPwdResetVcCallback.hideVerifyCodeTips();
            }
        });
        pwd_edit.setMaxLength(verify_code_edit.getResources().getInteger(R.integer.pwd_max_length));
        pwd_edit.setTextListener( new EditTextWithClear.Listener() {
            @Override
            public void showTips(int errorTips) {
            }
            @Override
            public void isValid(boolean isValid) {
                mPwdResetVcCallback.setPwdState(isValid);
            }
            @Override
            public void hideTips() {
            }
        });
        mTitleBar.setTitle(R.string.reset_pwd_title);
        mTitleBar.setLeftBtn(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPwdResetVcCallback.onBackPressed();
            }
        });
    }

    @Override
    public void onClick (View v) {
        int id = v.getId();
        // Read on every click, but only the commit branch uses it.
        String mobileNumber = mobile_edit.getText().toString().replace(" ", ""); // 需要发送到服务器的手机号
        if (id == R.id.eyes_icon) {
            mPwdResetVcCallback.eyeIconChanged();
        } else if (id == R.id.voice_code_tv) {
            // The voice code is not requested here; the request happens only when the dialog's
            // confirm button is pressed.
            showDialog();
        } else if (id == R.id.commit_btn) {
            // Only the phone number is stripped of spaces; the captcha and password go as typed.
            mPwdResetVcCallback.commit(mobileNumber, verify_code_edit.getText().toString(), pwd_edit.getText().toString());
        }
    }

    /**
     * 初始化弹出框
     */
    private void initDialog() {
        // Created once per init and reused by each showDialog call.
        dialog = new CustomDialog(parent.getContext());
        dialog.setCancelClickListener(new CustomDialog.OnCustomClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmClickListener( new CustomDialog.OnCustomClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                String mobileNumber = mobile_edit.getText().toString().replace(" ", ""); // 需要发送到服务器的手机号
                mPwdResetVcCallback.sendCaptcha(mobileNumber, "voice");
                // The voice link's start() runs only after confirming, so cancelling leaves it
                // untouched.
                voice_code_tv.start();
            }
        });
    }

    private void showDialog() {
        // Guards calls made before init has built the dialog.
        if(dialog != null) {
            dialog.show();
        }
    }

    @Override
    protected View getView() {
        return parent;
    }

    @Override
    public void setCountDownAbility(boolean flag) {
        send_verify_code_btn.setEnabled(flag);
    }

    @Override
    public void setMobileText(String text) {
        mobile_edit.setText(text);
        // Puts the caret after the new text; text must be non-null because its length is read.
        mobile_edit.setSelection(text.length());
    }

    @Override
    public void setVoiceTextViewState(boolean flag, int color) {
        voice_code_tv.setEnabled(flag);
        voice_code_tv.setTextColor(color);
    }

    @Override
    public void setVerifyEditFocus() {
        verify_code_edit.requestFocus();
        verify_code_edit.setCursorVisible(true);
    }

    @Override
    public void setPwdEditFocus() {
        pwd_edit.requestFocus();
        pwd_edit.setCursorVisible(true);
    }

    @Override
    public void setPwdEditTransformationMethod(TransformationMethod method) {
        // Saves the caret before the masking change and restores it afterward, so toggling
        // visibility keeps the cursor where the user left it.
        int index = pwd_edit.getSelectionStart();
        pwd_edit.setTransformationMethod(method);
        pwd_edit.setSelection(index);
    }

    @Override
    public void setEyeIconRes(int res) {
        eyes_icon.setImageResource(res);
    }

    @Override
    public void setPwdModifyVcCallback(PwdResetVc.PwdResetVcCallback pwdModifyVcCallback) {
        mPwdResetVcCallback = pwdModifyVcCallback;
    }

    @Override
    public void showMobileTips(String errorTips) {
        mobile_tips_tv.setVisibility(View.VISIBLE);
        mobile_tips_tv.setText(errorTips);
    }

    @Override
    public void hideMobileTips() {
        // INVISIBLE rather than GONE keeps the tip's space, so the fields below do not shift when
        // tips come and go.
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
    public void setMobileInput(boolean isComplete) {
        // TYPE_NULL stops keyboard entry into the phone field; true switches it to plain text
        // input, not a phone input type.
        if (isComplete) {
            mobile_edit.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            mobile_edit.setInputType(InputType.TYPE_NULL);
        }
    }

    @Override
    public void setClearBtnVisibility(boolean isShow) {
        mobile_edit.setNeedModify(isShow);
    }

    @Override
    public void setVerifyCode(String code) {
        verify_code_edit.setText(code);
    }
}
