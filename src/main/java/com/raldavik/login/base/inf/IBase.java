package com.raldavik.login.base.inf;

import android.app.Activity;

/**
 * Lifecycle hooks the app gives the login SDK (LoginContext.setBaseListener), so that the SDK's
 * own screens count as the app's screens.
 */
public interface IBase {

  void onResume(Activity base);

  void onStop(Activity base, String activityName);
}
