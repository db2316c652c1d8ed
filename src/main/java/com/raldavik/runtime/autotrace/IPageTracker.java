package com.raldavik.runtime.autotrace;

/**
 * 页面实现此接口后，页面进入/离开按其 referrerId 记录
 */
public interface IPageTracker {

    String getReferrerId();
}
