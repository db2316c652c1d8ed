/*
 * Receives page resume and destroy events forwarded to an automatic tracing module.
 */
package com.raldavik.runtime;

import android.app.Activity;

/**
 * 自动埋点模块接口，由 RuntimeActivityCallbacks 转发页面生命周期
 */
public interface IAutoTrace {

    void onActivityResume(Activity activity);

    void onActivityDestroy(Activity activity);
}
