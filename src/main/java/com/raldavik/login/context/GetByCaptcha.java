package com.raldavik.login.context;

import com.raldavik.login.mcaptcha.LoginByCaptchaActivity;

/**
 * 验证码登录界面
 */
public class GetByCaptcha extends GetActivity {

  /**
   * Activity of the captcha login page.
   */
  @Override
  public String getTargetActivityName() {
    return LoginByCaptchaActivity.class.getName();
  }
}
