/*
 * Turns an HTTP result from HttpHelper into calls on a page's OnMoFinishCallback: onStart and
 * onFinish pass straight through, and each outcome between them ends in one onSuccess or one
 * onError.
 */
package com.raldavik.login.model;

import android.text.TextUtils;

import com.raldavik.login.base.BaseModelOperator;
import com.raldavik.login.context.LoginErrorCode;
import com.raldavik.login.network.UICallback;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * Hands a member-server answer to a page's OnMoFinishCallback the way
 * BaseModelOperator.sendCaptcha does: onSuccess(url, the answer's JSON text) when status is true
 * and responseCode is SUCCESS, else onError with a text to show.
 */
class ModelCallback extends UICallback<String> {

  private final String url;
  private final BaseModelOperator.OnMoFinishCallback callback;

  ModelCallback(String url, BaseModelOperator.OnMoFinishCallback callback) {
    this.url = url;
    this.callback = callback;
  }

  @Override
  protected void onStart() {
    callback.onStart();
  }

  @Override
  public void onSuccess(String res, Headers headers) {
    try {
      JSONObject json = new JSONObject(res);
      // Both checks must hold; a missing status reads as false and sends the answer to onError,
      // and a missing responseCode reads as -1.
      if (json.optBoolean("status")
          && json.optInt("responseCode", -1) == LoginErrorCode.SUCCESS.getValue()) {
        callback.onSuccess(url, res);
      } else {
        String message = json.optString("message");
        // An empty or absent message is replaced by the SYSTEM_EXCEPTION description.
        callback.onError(TextUtils.isEmpty(message) ? LoginErrorCode.SYSTEM_EXCEPTION.getDesc() : message);
      }
    } catch (JSONException e) {
      // A body that is not a JSON object is reported like an HTTP error.
      callback.onError(LoginErrorCode.SYSTEM_EXCEPTION.getDesc());
    }
  }

  @Override
  public void onError(Response response, int retCode) {
    callback.onError(LoginErrorCode.SYSTEM_EXCEPTION.getDesc());
  }

  @Override
  public void onFailure() {
    // Only a transport failure maps to NETWORK_EXCEPTION; HTTP errors map to SYSTEM_EXCEPTION.
    callback.onError(LoginErrorCode.NETWORK_EXCEPTION.getDesc());
  }

  @Override
  protected void onFinish() {
    callback.onFinish();
  }
}
