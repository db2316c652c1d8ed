package com.raldavik.login.context;

import com.raldavik.login.mpwdlogin.LoginByPwdActivity;

/**
 * 密码登录界面
 */
public class GetByPwd extends GetActivity {

  /**
   * Activity of the password login page.
   */
  @Override
  public String getTargetActivityName() {
    return LoginByPwdActivity.class.getName();
  }
}
