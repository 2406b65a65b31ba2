/*
 * Replaces NsdManager's discovery, stop and resolve calls under Robolectric. Each call posts its
 * listener callbacks to the main looper, so they run only when the test advances that looper, as
 * AppRun.follow and AppRun.waitFor do.
 */
package com.cydavo.home;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;

import com.cydavo.standin.DeviceServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;

/**
 * The host's part of service discovery, which Robolectric lacks: while the device stand-in runs, a discovery
 * finds it under DeviceServer.serviceName(), and resolving gives its loopback address (no port, like a device on
 * port 80; Hosts maps it to the stand-in). Callbacks arrive on the main looper. Use with @Config(shadows = ...).
 */
@Implements(NsdManager.class)
public class ShadowNsdManager {

    /**
     * Bound to the main looper, so callbacks run on the app's UI thread in the order they were
     * posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Implementation
    protected void discoverServices(final String serviceType, int protocolType, final NsdManager.DiscoveryListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDiscoveryStarted(serviceType);
                // Checked when the posted callback runs, not when discovery was requested, so
                // DeviceServer started in between is still found. At most one service is reported
                // per discovery, and protocolType is never read.
                if (DeviceServer.running()) {
                    NsdServiceInfo info = new NsdServiceInfo();
                    info.setServiceName(DeviceServer.serviceName());
                    info.setServiceType(serviceType);
                    listener.onServiceFound(info);
                }
            }
        });
    }

    @Implementation
    protected void stopServiceDiscovery(final NsdManager.DiscoveryListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The stop callback carries an empty service type rather than the type that was
                // discovered.
                listener.onDiscoveryStopped("");
            }
        });
    }

    @Implementation
    protected void resolveService(final NsdServiceInfo info, final NsdManager.ResolveListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Sets the host on the caller's own NsdServiceInfo object and hands that same
                // object back, leaving its other fields as they were.
                info.setHost(InetAddress.getLoopbackAddress());
                listener.onServiceResolved(info);
            }
        });
    }
}
