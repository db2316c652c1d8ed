package com.raldavik.login.base;

import android.app.Activity;

import com.raldavik.login.context.LoginContext;
import com.raldavik.login.context.LoginHelper;
import com.raldavik.login.widgets.CustomToast;

/**
 * A login page's answer to its login request: a login is kept (LoginHelper) and the page closes with
 * RESULT_OK; a failure is shown with its message and told to the observers. The loading dialog shows meanwhile.
 */
public class LoginCallback implements BaseModelOperator.OnMoFinishCallback {

    private final BasePresenterActivity<?> page;

    public LoginCallback(BasePresenterActivity<?> page) {
        this.page = page;
    }

    @Override
    public void onStart() {
        if (page.vc != null) {
            page.vc.showLoading();
        }
    }

    @Override
    public void onSuccess(String url, Object object) {
        LoginHelper.loginSuccees(page, (String) object, LoginContext.getInstance(page).getCookies());
        CustomToast.show(page, CustomToast.TYPE_SUCCESS, "登录成功");
        page.setResult(Activity.RESULT_OK);
        page.finish();
    }

    @Override
    public void onFailure(Exception e) {
        onError(e.getMessage());
    }

    @Override
    public void onError(Object error) {
        CustomToast.show(page, CustomToast.TYPE_FAILURE, String.valueOf(error));
        LoginHelper.loginFail(page);
    }

    @Override
    public void onFinish() {
        if (page.vc != null) {
            page.vc.hideLoading();
        }
    }
}
