package com.raldavik.login.context;

import com.raldavik.login.mpwdreset.PwdResetActivity;

/**
 * 密码重置页面
 */
public class GetPwdReset extends com.raldavik.login.context.GetActivity {
  /**
   * Activity of the password reset page.
   */
  @Override
  public String getTargetActivityName() {
    return PwdResetActivity.class.getName();
  }
}
