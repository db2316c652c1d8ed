package com.raldavik.config.listener;

import com.raldavik.config.model.ConfigJsonInfo;

/**
 * Receives the config on the main thread once ConfigController has checked it against the server.
 */
public interface ConfigResponseListener {

    void onResponse(ConfigJsonInfo config);
}
