/*
 * Builds the password login page from its layout and forwards taps and typing to a
 * LoginByPwdVcCallback, while the presenter drives the page back through the set and show methods.
 * init wires the eye icon, login button and forgotten-password link to the shared onClick. It also
 * sends the mobile field's tip and validity events to the callback, but only the password field's
 * validity. setPwdEditTransformationMethod keeps the cursor in place while the password is masked
 * or shown.
 */
package com.raldavik.login.mpwdlogin.view;

import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.login.R;
import com.raldavik.login.widgets.EditTextWithClear;
import com.raldavik.login.widgets.PhoneEditText;
import com.raldavik.login.widgets.TitleBar;

public class LoginByPwdVcImpl extends LoginByPwdVc implements View.OnClickListener {

    private TitleBar mTitleBar;
    private PhoneEditText mobile_edit;
    private EditTextWithClear pwd_edit; // 密码输入框
    private ImageView eyes_icon; // 密码显示/隐藏控制键
    private TextView mobile_tips_tv; // 手机号错误提示框
    private TextView forget_pwd_tv; // 忘记密码
    /**
     * Set by setLoginByPwdVcCallback; every listener reads it when it fires, so it must be set
     * before the user can type.
     */
    private LoginByPwdVcCallback mCallback;

    @Override
    protected void init(LayoutInflater inflater, ViewGroup container) {
        parent = inflater.inflate(R.layout.login_by_pwd_page, container, false);
        mTitleBar = (TitleBar) findView(R.id.title_bar);
        mobile_edit = (PhoneEditText) findView(R.id.mobile_edit);
        pwd_edit = (EditTextWithClear) findView(R.id.pwd_edit);
        eyes_icon = (ImageView) findView(R.id.eyes_icon);
        mobile_tips_tv = (TextView) findView(R.id.mobile_tips_tv);
        forget_pwd_tv = (TextView) findView(R.id.forget_pwd_tv);
        // commit_btn is the field LoginByPwdVc declares and enables in setCommitEnable, so it must
        // be assigned here before the presenter calls that.
        commit_btn = (Button) findView(R.id.commit_btn);

        eyes_icon.setOnClickListener(this);
        commit_btn.setOnClickListener(this);
        forget_pwd_tv.setOnClickListener(this);
        mobile_edit.setTextListener(new PhoneEditText.Listener() {
            @Override
            public void showTips(int errorTips) {
                mCallback.showMobileTips(errorTips);
            }

            @Override
            public void isValid(boolean isValid) {
                mCallback.setMobileState(isValid);
            }

            @Override
            public void hideTips() {
                mCallback.hideMobileTips();
            }
        });
        // The password's length limit comes from the pwd_max_length integer resource.
        pwd_edit.setMaxLength(pwd_edit.getResources().getInteger(R.integer.pwd_max_length));
        pwd_edit.setTextListener(new EditTextWithClear.Listener() {
            // No password tips are shown on this page; a too-short password is reported by the
            // presenter at commit.
            @Override
            public void showTips(int errorTips) {
            }

            @Override
            public void isValid(boolean isValid) {
                mCallback.setPwdState(isValid);
            }

            @Override
            public void hideTips() {
            }
        });
        mTitleBar.setTitle(R.string.login_by_pwd_title);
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
        if (id == R.id.eyes_icon) {
            mCallback.eyeIconChanged();
        } else if (id == R.id.commit_btn) {
            // The password is passed untrimmed, so leading and trailing spaces count toward the
            // presenter's length check.
            mCallback.commit(mobile_edit.getMobile(), pwd_edit.getText().toString());
        } else if (id == R.id.forget_pwd_tv) {
            // The mobile typed so far is passed even when invalid; the presenter decides whether
            // to hand it on.
            mCallback.forgetPwd(mobile_edit.getMobile());
        }
    }

    @Override
    protected View getView() {
        return parent;
    }

    @Override
    public void showMobileTips(String errorTips) {
        mobile_tips_tv.setVisibility(View.VISIBLE);
        mobile_tips_tv.setText(errorTips);
    }

    @Override
    public void hideMobileTips() {
        // INVISIBLE keeps the tip's space in the layout, so the fields below do not move.
        mobile_tips_tv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setMobileText(String text) {
        mobile_edit.setText(text);
        // Puts the cursor at the end of the text just set, using the field's own length after
        // setText.
        mobile_edit.setSelection(mobile_edit.getText().length());
    }

    @Override
    public void setPwdEditFocus() {
        pwd_edit.requestFocus();
        pwd_edit.setCursorVisible(true);
    }

    @Override
    public void setPwdEditTransformationMethod(TransformationMethod method) {
        // The cursor position is read before the method is swapped and restored after, so an eye
        // tap leaves the cursor where the user had it.
        int index = pwd_edit.getSelectionStart();
        pwd_edit.setTransformationMethod(method);
        pwd_edit.setSelection(index);
    }

    @Override
    public void setEyeIconRes(int res) {
        eyes_icon.setImageResource(res);
    }

    @Override
    public void setLoginByPwdVcCallback(LoginByPwdVcCallback callback) {
        mCallback = callback;
    }
}
