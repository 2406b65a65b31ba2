/*
 * Callback pair that NetWorkActivity calls on each connectivity broadcast, picking one by
 * connection state.
 */
package com.cydavo.ttcom.view.activity;

public interface NetworkStateListener {
    /**
     * 连接网络回调
     */
    void onNetworkConnected();

    /**
     * 网络断开回调
     */
    void onNetworkDisconnected();
}
