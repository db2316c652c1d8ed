package com.company.sdk.util;

import android.net.Uri;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.Map;

/**
 * 通用的url 构建工具类
 */
public class UriBuilder {

  protected Uri uri;
  protected Uri.Builder builder;

  public UriBuilder(String base) {
    uri = Uri.parse(base);
    builder = uri.buildUpon();
    if (Boolean.FALSE) {
      System.out.println(AntilazyLoad.class);
    }
  }

  /**
   * get query parameter.
   * 
   * @param key
   *          parameter name
   * @return parameter value
   */
  public String getQueryParameter(String key) {
    return uri.getQueryParameter(key);
  }

  /**
   * append query parameter.
   * 
   * @param key
   *          parameter name
   * @param value
   *          the value should be encoded if not need append a encoded value.
   * @return always true.
   */
  public boolean appendQueryParameter(String key, String value) {
    builder.appendQueryParameter(key, value);
    return true;
  }

  /**
   * 打包post请求编码。
   */
  public static String wrapBody(Map<String, Object> urlParams) {
    StringBuilder builder = new StringBuilder();

    boolean first = false;
    for (Map.Entry<String, Object> entry : urlParams.entrySet()) {

      // "&" goes only between pairs, never before the first one.
      if (first)
        builder.append("&");
      else
        first = true;

      builder.append(Uri.encode(entry.getKey())).append("=")
          .append(Uri.encode((String) entry.getValue()));
    }

    return builder.toString();
  }

  public String getScheme() {
    return uri.getScheme();
  }

  /**
   * builder is protected and may be replaced by subclasses; a null builder yields an empty string.
   */
  @Override
  public String toString() {
    return builder == null ? "" : builder.toString();
  }
}
