/*
 * Builds and posts the form for a mobile login by captcha or by password to the login URL, with
 * both kinds sharing the parameter set built by baseParams. ModelCallback checks the server's
 * answer and routes it to the caller's OnMoFinishCallback.
 */
package com.raldavik.login.model;

import android.content.Context;
import android.text.TextUtils;

import com.raldavik.login.base.BaseModelOperator;
import com.raldavik.login.context.DeviceInfo;
import com.raldavik.login.context.LoginHelper;
import com.raldavik.login.network.HttpHelper;
import com.raldavik.login.network.RequestParams;
import com.raldavik.login.provider.GlobalProvider;
import com.raldavik.login.provider.LoginUrlProvider;
import com.raldavik.publiclib.Constants;

/**
 * Login with a captcha or a password. The answer (status, entry with the user) is handed to
 * onSuccess as JSON text; the session cookies are then held by HttpHelper.
 */
public class LoginModel extends BaseModelOperator {

  /**
   * Sent as loginType; the captcha login adds authCode beside it and the password login adds pwd.
   */
  public static final String TYPE_CAPTCHA = "captcha";
  public static final String TYPE_PWD = "pwd";

  public void loginByCaptcha(Context context, String mobile, String captcha,
      OnMoFinishCallback callback) {
    RequestParams params = baseParams(context, mobile, TYPE_CAPTCHA);
    params.add("authCode", captcha);
    send(context, params, callback);
  }

  public void loginByPwd(Context context, String mobile, String pwd, OnMoFinishCallback callback) {
    RequestParams params = baseParams(context, mobile, TYPE_PWD);
    params.add("pwd", pwd);
    send(context, params, callback);
  }

  /**
   * The account, the device's push tokens and the user's landmark.
   */
  private RequestParams baseParams(Context context, String mobile, String loginType) {
    DeviceInfo deviceInfo = LoginHelper.getDeviceInfo(context);
    RequestParams params = new RequestParams();
    params.add("mobile", mobile);
    params.add("loginType", loginType);
    params.add("kaId", Constants.getKAId());
    // An empty or null role from DeviceInfo falls back to "buyer".
    params.add("role", TextUtils.isEmpty(deviceInfo.getRole()) ? "buyer" : deviceInfo.getRole());
    params.add("landmarkId", GlobalProvider.getLandmarkId(context));
    // Each push token is added as DeviceInfo returns it, with no check for empty.
    params.add("getuiToken", deviceInfo.getGetuiToken());
    params.add("umengToken", deviceInfo.getUmengToken());
    params.add("mipushToken", deviceInfo.getMipushToken());
    params.add("iosToken", deviceInfo.getIosToken());
    return params;
  }

  private void send(Context context, RequestParams params, OnMoFinishCallback callback) {
    String url = LoginUrlProvider.getLoginUrl(context);
    // The same url goes to ModelCallback, which hands it back in onSuccess.
    HttpHelper.getInstance(context).doPost(url, params, new ModelCallback(url, callback));
  }
}
