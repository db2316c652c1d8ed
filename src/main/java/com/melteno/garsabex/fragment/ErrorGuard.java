/*
 * Contract for building status views from a ConnectionCode and for handling reconnect and location
 * callbacks.
 */
package com.melteno.garsabex.fragment;

import android.view.View;

import com.melteno.garsabex.module.connection.parser.ConnectionCode;

/**
 * 提供网络错误的状态处理机制
 */
public interface ErrorGuard {

    View getErrorView(ConnectionCode model);

    void onReconnectNetwork();

    void onReconnectServer();

    void onStartSystemLocation();

}
