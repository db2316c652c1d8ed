package com.raldavik.login.context;

import android.content.Intent;

/**
 * Describes one login SDK page. LoginContext.startActivity opens the activity whose class name
 * getTargetActivityName returns.
 */
public abstract class GetActivity {

  public abstract String getTargetActivityName();

  /**
   * Adds the page's own extras to the intent that opens it. Nothing by default.
   */
  public void putExtras(Intent intent) {
  }
}
