package com.raldavik.preload.listener;

/**
 * 强刷监听器，回调都在主线程；url 为刚处理完的页面或资源
 */
public interface ForceRefreshListener {
    /**
     * 强制更新开始回调方法
     *
     * @param totalCount 要检查的页面和资源总数
     */
    public void onStarted(int totalCount);

    /**
     * 强制更新进度发生变化时的方法
     *
     * @param curCount：当前的序号
     * @param totalCount：总数
     * @param url：刚完成的页面或资源
     */
    public void onProgressChanged(int curCount, int totalCount, String url);

    /**
     * 强制更新成功最终回调方法
     */
    public void onFinished(int total, String url);

    /**
     * 强制更新失败回调方法，失败后其余未完成的请求被取消
     */
    public void onFailed(int curCount, int total, String url);
}
