/*
 * Callback fired when the network is judged free for more requests.
 */
package com.raldavik.network.toolbox.listener;

public interface NetworkFreeListener {

	public void onNetworkFree();
}
