/*
 * Supplies UrlProvider.UIR_LOGIN_BIND_MOBILE as the bind-mobile page's target name, which is used
 * as the class name.
 */
package com.raldavik.login.context;

import com.raldavik.sjlh.common.base.UrlProvider;

/**
 * 绑定手机页面
 */
public class GetBindMobile extends com.raldavik.login.context.GetActivity {

  @Override
  public String getTargetActivityName() {
    return UrlProvider.UIR_LOGIN_BIND_MOBILE;
  }
}
