package com.raldavik.login.utils;

import android.content.Context;
import android.text.TextUtils;

import com.raldavik.login.context.LoginCallback;
import com.raldavik.login.context.LoginErrorCode;
import com.raldavik.login.context.LoginHelper;
import com.raldavik.login.network.HttpHelper;
import com.raldavik.login.network.RequestParams;
import com.raldavik.login.network.UICallback;
import com.raldavik.login.provider.LoginUrlProvider;
import com.raldavik.publiclib.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * The member server calls behind LoginContext. Each reports once to its LoginCallback, on the main
 * thread: the server's JSON text with SUCCESS when the server says status true, otherwise the
 * server's message with its responseCode (or one of the exception codes).
 */
public class LoginUtils {

  private static final String DEFAULT_ROLE = "buyer";

  /**
   * Ends the session on the server. On success the SDK drops its session cookies.
   */
  public static void logout(final Context context, String role, final LoginCallback callback) {
    RequestParams params = new RequestParams();
    params.add("role", getRole(context, role));
    params.add("kaId", Constants.getKAId());
    HttpHelper.getInstance(context).doPost(LoginUrlProvider.getLogoutUrl(), params,
        new StatusCallback(callback, false) {
          @Override
          void onStatusSuccess() {
            HttpHelper.getInstance(context).clearCookies();
          }
        });
  }

  /**
   * SUCCESS when the session is valid, USER_NOT_LOGIN_ERROR when it is not.
   */
  public static void checkLoginStatus(Context context, LoginCallback callback) {
    RequestParams params = new RequestParams();
    params.add("kaId", Constants.getKAId());
    HttpHelper.getInstance(context).doGet(LoginUrlProvider.getLoginStatusUrl(), params,
        new StatusCallback(callback, false));
  }

  public static void getUserInfo(Context context, LoginCallback callback) {
    getUserInfo(context, callback, LoginUrlProvider.getUserInfoUrl());
  }

  /**
   * Any JSON answer is handed over whole with SUCCESS, also one with status false (no user logged
   * in): the caller reads status and userInfo itself.
   */
  public static void getUserInfo(Context context, LoginCallback callback, String url) {
    RequestParams params = new RequestParams();
    params.add("kaId", Constants.getKAId());
    HttpHelper.getInstance(context).doGet(url, params, new StatusCallback(callback, true));
  }

  public static void bindWeixin(Context context, String code, LoginCallback callback) {
    RequestParams params = new RequestParams();
    params.add("code", code);
    params.add("kaId", Constants.getKAId());
    HttpHelper.getInstance(context).doPost(LoginUrlProvider.getBindWxUrl(), params,
        new StatusCallback(callback, false));
  }

  public static void bindWeibo(Context context, String accessToken, String uid,
      LoginCallback callback) {
    RequestParams params = new RequestParams();
    params.add("accessToken", accessToken);
    params.add("uid", uid);
    params.add("kaId", Constants.getKAId());
    HttpHelper.getInstance(context).doPost(LoginUrlProvider.getBindWbUrl(), params,
        new StatusCallback(callback, false));
  }

  public static void bindTaobao(Context context, String code, String state,
      LoginCallback callback) {
    RequestParams params = new RequestParams();
    params.add("code", code);
    params.add("state", state);
    params.add("kaId", Constants.getKAId());
    HttpHelper.getInstance(context).doPost(LoginUrlProvider.getBindTbUrl(), params,
        new StatusCallback(callback, false));
  }

  private static String getRole(Context context, String role) {
    if (!TextUtils.isEmpty(role)) {
      return role;
    }
    String deviceRole = LoginHelper.getDeviceInfo(context).getRole();
    return TextUtils.isEmpty(deviceRole) ? DEFAULT_ROLE : deviceRole;
  }

  /**
   * Turns the server's {status, responseCode, message} answer into one loginStatus call.
   */
  private static class StatusCallback extends UICallback<String> {

    private final LoginCallback callback;
    private final boolean wholeAnswer;

    StatusCallback(LoginCallback callback, boolean wholeAnswer) {
      this.callback = callback;
      this.wholeAnswer = wholeAnswer;
    }

    void onStatusSuccess() {
    }

    @Override
    public void onSuccess(String res, Headers headers) {
      JSONObject json;
      try {
        json = new JSONObject(res);
      } catch (JSONException e) {
        report(LoginErrorCode.SYSTEM_EXCEPTION.getDesc(), LoginErrorCode.SYSTEM_EXCEPTION.getValue());
        return;
      }
      if (wholeAnswer) {
        report(res, LoginErrorCode.SUCCESS.getValue());
        return;
      }
      String message = json.optString("message");
      if (json.optBoolean("status")) {
        onStatusSuccess();
        report(message, LoginErrorCode.SUCCESS.getValue());
      } else {
        int code = json.optInt("responseCode", LoginErrorCode.SYSTEM_EXCEPTION.getValue());
        if (code == LoginErrorCode.SUCCESS.getValue()) {
          // A refusal must not read as success.
          code = LoginErrorCode.SYSTEM_EXCEPTION.getValue();
        }
        if (TextUtils.isEmpty(message)) {
          message = LoginErrorCode.SYSTEM_EXCEPTION.getDesc();
        }
        report(message, code);
      }
    }

    @Override
    public void onError(Response response, int retCode) {
      report(LoginErrorCode.SYSTEM_EXCEPTION.getDesc(), LoginErrorCode.SYSTEM_EXCEPTION.getValue());
    }

    @Override
    public void onFailure() {
      report(LoginErrorCode.NETWORK_EXCEPTION.getDesc(), LoginErrorCode.NETWORK_EXCEPTION.getValue());
    }

    private void report(String response, int code) {
      if (callback != null) {
        callback.loginStatus(response, code);
      }
    }
  }
}
