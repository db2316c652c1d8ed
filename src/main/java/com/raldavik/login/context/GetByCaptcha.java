package com.raldavik.login.context;

import com.raldavik.sjlh.common.base.UrlProvider;

/**
 * 验证码登录界面
 */
public class GetByCaptcha extends GetActivity {

  /**
   * Router URI of the captcha login page.
   */
  @Override
  public String getTargetActivityName() {
    return UrlProvider.UIR_LOGIN_BY_CAPTCHA;
  }
}
