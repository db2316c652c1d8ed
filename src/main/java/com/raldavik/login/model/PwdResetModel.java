package com.raldavik.login.model;

import android.content.Context;

import com.raldavik.login.base.BaseModelOperator;
import com.raldavik.login.network.HttpHelper;
import com.raldavik.login.network.RequestParams;
import com.raldavik.login.provider.LoginUrlProvider;
import com.raldavik.publiclib.Constants;

/**
 * Sets a new password for a mobile, proven by a captcha sent to it. Serves setting a first
 * password, changing it and resetting a forgotten one.
 */
public class PwdResetModel extends BaseModelOperator {

  public void resetPwd(Context context, String mobile, String captcha, String pwd,
      OnMoFinishCallback callback) {
    RequestParams params = new RequestParams();
    params.add("mobile", mobile);
    params.add("authCode", captcha);
    params.add("pwd", pwd);
    params.add("kaId", Constants.getKAId());
    params.add("role", "buyer");
    String url = LoginUrlProvider.getRestPwdUrl(context);
    HttpHelper.getInstance(context).doPost(url, params, new ModelCallback(url, callback));
  }
}
