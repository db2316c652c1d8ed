package com.raldavik.webviewcachesdk.listener;

/**
 * 通知是否需要强制更新的方法
 */
public interface ForceRefreshNoticeListener {
    /**
     * 通知是否需要强制更新的方法
     * 
     * @param isNeed
     *            true:需要强制更新 , false:不需要强制更新
     */
    public void needForceRefresh(boolean isNeed);
}
