package com.raldavik.login.base;

import com.raldavik.login.widgets.CustomToast;

/**
 * A captcha page's answer to its send-captcha request: on success the user is told, an SMS captcha is
 * watched for and the captcha field gets the focus (focusCaptcha); a failure is shown with its message.
 */
public abstract class CaptchaSentCallback implements BaseModelOperator.OnMoFinishCallback {

    private final BasePresenterActivity<?> page;
    private final String type;

    public CaptchaSentCallback(BasePresenterActivity<?> page, String type) {
        this.page = page;
        this.type = type;
    }

    protected abstract void focusCaptcha();

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String url, Object object) {
        if (page.vc == null) {
            return;
        }
        CustomToast.show(page, CustomToast.TYPE_SUCCESS, "验证码已发送");
        if ("sms".equals(type)) {
            page.sendReceivedSmsBroadcast();
        }
        focusCaptcha();
    }

    @Override
    public void onFailure(Exception e) {
        onError(e.getMessage());
    }

    @Override
    public void onError(Object error) {
        CustomToast.show(page, CustomToast.TYPE_FAILURE, String.valueOf(error));
    }

    @Override
    public void onFinish() {
    }
}
