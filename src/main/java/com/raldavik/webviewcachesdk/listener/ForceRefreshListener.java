package com.raldavik.webviewcachesdk.listener;

/**
 * 强刷监听器
 */
public interface ForceRefreshListener {
    /**
     * 强制更新开始回调方法
     */
    public void onStarted(int total);

    /**
     * 强制更新失败回调方法
     */
    public void onFailed(int curCount, int totalCount);

    /**
     * 强制更新成功最终回调方法
     */
    public void onFinished(int total);

    /**
     * 强制更新进度发生变化时的方法
     *
     * @param curCount：当前的序号
     * @param totalCount：总数
     */
    public void onProgressChanged(int curCount, int totalCount);

}
