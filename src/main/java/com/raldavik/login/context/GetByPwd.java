package com.raldavik.login.context;

import com.raldavik.sjlh.common.base.UrlProvider;

/**
 * 密码登录界面
 */
public class GetByPwd extends GetActivity {

  /**
   * Router URI of the password login page.
   */
  @Override
  public String getTargetActivityName() {
    return UrlProvider.UIR_LOGIN_BY_PWD;
  }
}
