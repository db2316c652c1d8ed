package com.raldavik.login.network;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * Callback of HttpHelper, always called on the main thread: onStart, then one of onSuccess,
 * onError or onFailure, then onFinish. T is read from the subclass's type argument: String gets
 * the body text, any other type the body parsed as JSON.
 */
public abstract class UICallback<T> {

  final Type type;

  public UICallback() {
    Type superclass = getClass().getGenericSuperclass();
    if (superclass instanceof ParameterizedType) {
      type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    } else {
      type = String.class;
    }
  }

  protected void onStart() {
  }

  /**
   * The server answered 2xx and the body could be read as T.
   */
  public abstract void onSuccess(T res, Headers headers) throws IOException;

  /**
   * The server answered, but not with 2xx, or the body was not a T. retCode is the HTTP status.
   */
  public void onError(Response response, int retCode) {
  }

  /**
   * The server could not be reached.
   */
  public void onFailure() {
  }

  protected void onFinish() {
  }
}
