/*
 * Stack-tracked activity base that registers a connectivity broadcast receiver in onCreate and
 * unregisters it in onDestroy. On each broadcast it reads the current connection state. It reports
 * that state to an optional NetworkStateListener and, while callbacks are enabled, to the subclass
 * through onNetworkChanged.
 */
package com.cydavo.ttcom.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.cydavo.ttutil.NetworkUtils;

public abstract class NetWorkActivity extends StackActivity {

    private NetworkStateReceiver receiver;
    private NetworkStateListener networkListener;
    /**
     * Starts as true. Once disableNetworkCallback clears it, onNetworkChanged is no longer called,
     * but the listener still is.
     */
    private boolean callbackEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkStateReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disableNetworkCallback();
        unregisterReceiver(receiver);
    }

    private class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The state comes from NetworkUtils, not from the intent extras, so every broadcast is
            // reduced to a plain connected or disconnected value.
            boolean connected = NetworkUtils.isConnected(getContext());

            if (networkListener != null) {
                if (connected) {
                    networkListener.onNetworkConnected();
                } else {
                    networkListener.onNetworkDisconnected();
                }
            }

            if (callbackEnabled) {
                onNetworkChanged(connected);
            }
        }
    }

    /**
     * 网络变化回调
     */
    public abstract void onNetworkChanged(boolean connected);

    /**
     * 关闭网络回调
     */
    public void disableNetworkCallback() {
        callbackEnabled = false;
    }
}
