package com.raldavik.login.context;

import android.content.Intent;

import com.raldavik.login.mpwdreset.PwdResetActivity;

/**
 * 修改密码页面
 */
public class GetPwdModify extends GetActivity {

  private String mobile;

  /**
   * The mobile comes with the caller's bundle (key "mobile").
   */
  public GetPwdModify() {
  }

  public GetPwdModify(String mobile) {
    this.mobile = mobile;
  }

  /**
   * The reset page, opened in modify mode: the account's mobile is filled in and fixed.
   */
  @Override
  public String getTargetActivityName() {
    return PwdResetActivity.class.getName();
  }

  @Override
  public void putExtras(Intent intent) {
    intent.putExtra(PwdResetActivity.EXTRA_MODIFY, true);
    // A mobile given here wins over one in the caller's bundle.
    if (mobile != null) {
      intent.putExtra(PwdResetActivity.EXTRA_MOBILE, mobile);
    }
  }
}
