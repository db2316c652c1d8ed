package com.raldavik.login.context;

/**
 * Result codes of the login SDK. SUCCESS and USER_NOT_LOGIN_ERROR are also the server's
 * responseCode values; the two exception codes never come from the server.
 */
public enum LoginErrorCode {

  SUCCESS(0, "成功"),
  USER_NOT_LOGIN_ERROR(401, "用户未登录"),
  NETWORK_EXCEPTION(-1, "网络异常，请检查网络后重试"),
  SYSTEM_EXCEPTION(-2, "系统繁忙，请稍后重试");

  private final int value;
  private final String desc;

  LoginErrorCode(int value, String desc) {
    this.value = value;
    this.desc = desc;
  }

  public int getValue() {
    return value;
  }

  public String getDesc() {
    return desc;
  }
}
