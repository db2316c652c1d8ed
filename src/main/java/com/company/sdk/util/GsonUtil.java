/*
 * Keeps one Gson, built when the class loads, and returns it to every caller.
 */
package com.company.sdk.util;

import com.google.gson.Gson;

/**
 * 共享的 Gson 实例（Gson 线程安全）
 */
public class GsonUtil {

  private static final Gson gson = new Gson();

  public static Gson getGsonInstance() {
    return gson;
  }
}
