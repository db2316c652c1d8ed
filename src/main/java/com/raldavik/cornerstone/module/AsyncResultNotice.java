package com.raldavik.cornerstone.module;

/**
 * 异步操作完成后的回调，result 可能为 null
 */
public interface AsyncResultNotice {

	void processFinish(Object result);
}
