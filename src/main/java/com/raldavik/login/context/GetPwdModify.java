package com.raldavik.login.context;

import com.raldavik.sjlh.common.base.UrlProvider;

/**
 * 修改密码页面
 */
public class GetPwdModify extends GetActivity {

  private String mobile;

  public GetPwdModify(String mobile) {
    this.mobile = mobile;
  }

  @Override
  public String getTargetActivityName() {
    // Mobile is appended as-is. A null mobile yields the text "null".
    return UrlProvider.UIR_LOGIN_PWD_MODIFY + "?mobile=" + mobile;
  }
}
