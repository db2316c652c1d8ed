/*
 * Requests an SMS verification code from the auth-code endpoint with a GET carrying mobile, type,
 * the KA id and a fixed role of "buyer", and reports the outcome to an OnMoFinishCallback. The
 * UICallback adapter forwards start and finish. A transport failure becomes the network-exception
 * text and an error response becomes the system-exception text. A parsed response counts as
 * success only when its code matches SUCCESS.
 */
package com.raldavik.login.base;

import android.content.Context;

import com.raldavik.login.base.responsebean.SysRes;
import com.raldavik.login.context.LoginErrorCode;
import com.raldavik.login.network.HttpHelper;
import com.raldavik.login.network.RequestParams;
import com.raldavik.login.network.UICallback;
import com.raldavik.login.provider.LoginUrlProvider;
import com.raldavik.publiclib.Constants;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;

public abstract class BaseModelOperator {

  /**
   * Every branch of the adapter calls callback, so callback must not be null.
   */
  public void sendCaptcha(final Context context, String mobile, String type,
      final OnMoFinishCallback callback) {

    RequestParams params = new RequestParams();
    params.add("mobile", mobile);
    params.add("type", type);
    params.add("kaId", Constants.getKAId());
    params.add("role", "buyer");
    String url = LoginUrlProvider.getAuthCodeUrlHost();

    HttpHelper.getInstance(context).doGet(url, params, new UICallback<SysRes>() {

      @Override
      protected void onStart() {
        callback.onStart();
      }

      @Override
      public void onFailure() {
        callback.onError(LoginErrorCode.NETWORK_EXCEPTION.getDesc());
      }

      @Override
      public void onSuccess(SysRes res, Headers headers) throws IOException {
        String message = res.getMessage();
        int retCode = res.getResponseCode();

        res.isStatus();
        // A code equal to SUCCESS's value passes the whole SysRes to onSuccess with a null url;
        // any other code passes the server's message to onError.
        if (retCode == LoginErrorCode.SUCCESS.getValue()) {
          callback.onSuccess(null, res);
        } else {
          callback.onError(message);
        }
      }

      @Override
      public void onError(Response response, int retCode) {
        callback.onError(LoginErrorCode.SYSTEM_EXCEPTION.getDesc());
      }

      @Override
      protected void onFinish() {
        callback.onFinish();
      }
    });
  }

  /**
   * sendCaptcha calls onStart, onSuccess, onError and onFinish but not onFailure.
   */
  public interface OnMoFinishCallback {

    void onStart();

    void onSuccess(String url, Object object);

    void onFailure(Exception e);

    void onError(Object error);

    void onFinish();
  }
}
