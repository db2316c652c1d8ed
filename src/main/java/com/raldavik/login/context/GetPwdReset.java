package com.raldavik.login.context;

import com.raldavik.sjlh.common.base.UrlProvider;

/**
 * 密码重置页面
 */
public class GetPwdReset extends com.raldavik.login.context.GetActivity {
  /**
   * Router URI of the password reset page.
   */
  @Override
  public String getTargetActivityName() {
    return UrlProvider.UIR_LOGIN_PWD_RESET;
  }
}
