/*
 * Callback that receives an error report as five text fields: location, advice, message, data and
 * extra.
 */
package com.raldavik.webviewcachesdk.listener;

/**
 * 提供回报错误日志的接口
 *
 */
public interface WriteErrorLogListener {
    public void writeErrorLogToServer(String location, String advice,
                                      String errorMsg, String data, String extra);
}
