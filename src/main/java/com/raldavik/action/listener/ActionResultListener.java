/*
 * Callback that receives the load outcome, the chosen action and its image bytes.
 */
package com.raldavik.action.listener;

import com.raldavik.data.ActionJsonDataInfo;

public interface ActionResultListener {
	public void onActionResult(boolean isSuccess, ActionJsonDataInfo actionInfo, byte[] data);
}
