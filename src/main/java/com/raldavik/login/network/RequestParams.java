/*
 * Collects request parameters in insertion order and renders the same map either as a URL-encoded
 * query string or as an OkHttp form body, so both forms list pairs in the same order.
 */
package com.raldavik.login.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;

/**
 * Request parameters in the order they were added. A null value is sent as an empty string.
 */
public class RequestParams {

  private final Map<String, String> params = new LinkedHashMap<String, String>();

  public void add(String key, String value) {
    // Null becomes "" so encode and FormBody.Builder.add never receive null; re-adding a key
    // replaces its value but keeps its first position.
    params.put(key, value == null ? "" : value);
  }

  public boolean isEmpty() {
    return params.isEmpty();
  }

  /**
   * URL-encoded (UTF-8) "k1=v1&k2=v2" text.
   */
  public String toQueryString() {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> entry : params.entrySet()) {
      // The separator goes only between pairs: adding a=1 then b=2 gives "a=1&b=2", and an empty
      // map gives "".
      if (sb.length() > 0) {
        sb.append('&');
      }
      // URLEncoder writes a space as '+', so "a b" becomes "a+b".
      sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
    }
    return sb.toString();
  }

  /**
   * Raw values are passed because FormBody.Builder does its own encoding.
   */
  FormBody toFormBody() {
    FormBody.Builder builder = new FormBody.Builder();
    for (Map.Entry<String, String> entry : params.entrySet()) {
      builder.add(entry.getKey(), entry.getValue());
    }
    return builder.build();
  }

  private static String encode(String text) {
    try {
      return URLEncoder.encode(text, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
