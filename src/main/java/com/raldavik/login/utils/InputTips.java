package com.raldavik.login.utils;

import com.raldavik.login.widgets.PhoneEditText;

/**
 * Texts for the input tips of the login SDK pages.
 */
public class InputTips {

  public static final int PWD_MIN_LENGTH = 6;

  /**
   * errorTips as PhoneEditText reports it.
   */
  public static String getMobileTips(int errorTips) {
    if (errorTips == PhoneEditText.TIPS_EMPTY) {
      return "请输入手机号";
    } else if (errorTips == PhoneEditText.TIPS_INVALID) {
      return "请输入正确的手机号";
    }
    return "手机号还差" + errorTips + "位";
  }

  /**
   * missing is the number of captcha characters still missing, 0 for an empty field.
   */
  public static String getCaptchaTips(int missing) {
    if (missing <= 0) {
      return "请输入验证码";
    }
    return "验证码还差" + missing + "位";
  }

  public static String getPwdTips() {
    return "请输入" + PWD_MIN_LENGTH + "位以上的密码";
  }
}
