/*
 * Finds DNS-SD services of one type whose names fully match a regex, resolves them one at a time
 * and reports each resolved service to a ServiceListener. NsdManager callbacks arrive on other
 * threads, so they only post messages to this Handler. All map, queue and flag changes therefore
 * happen in handleMessage on the handler's looper thread. Found services wait in pendingQueue, and
 * the resolving flag keeps a single resolveService call outstanding, with each success or failure
 * starting the next. Resolved services stay in serviceMap by name until they are lost or a later
 * resolve fails.
 */
package com.cydavo.home.network;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Message;

import com.cydavo.ttutil.log.Logger;

import java.util.ArrayDeque;
import java.util.HashMap;

public class ServiceDiscovery extends Handler {
    private static final String TAG = "ServiceDiscovery";

    private NsdManager nsdManager;
    private NsdManager.DiscoveryListener discoveryListener;
    private NsdManager.ResolveListener resolveListener;
    /**
     * discovering blocks a second discoverServices call; resolving is true while a resolve request
     * is in flight.
     */
    private boolean discovering, resolving;
    private HashMap<String, NsdServiceInfo> serviceMap = new HashMap<>();
    private ArrayDeque<NsdServiceInfo> pendingQueue = new ArrayDeque<>();
    /**
     * Type used for filtering until startServiceDiscovery replaces it.
     */
    private String serviceType = "_hap._tcp.";
    private final String serviceNameRegex;
    private ServiceListener listener;

    public interface ServiceListener {
        void onServiceFound(NsdServiceInfo serviceInfo);
    }

    /**
     * Both listeners are built here so discovery can start at once. The Handler binds to the
     * looper of the constructing thread, which must have one.
     */
    public ServiceDiscovery(Context context, String serviceNameRegex, ServiceListener listener) {
        this.serviceNameRegex = serviceNameRegex;
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        this.listener = listener;

        initDiscoveryListener();
        initResolveListener();
    }

    private void initDiscoveryListener() {
        discoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String regType) {
                Logger.debug(TAG, "onDiscoveryStarted: " + regType);
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                Logger.debug(TAG, "onServiceFound: " +serviceInfo);
                // The type must equal the stored serviceType exactly, trailing dot included.
                // String.matches needs the regex to cover the whole name, so "Lamp.*" accepts
                // "Lamp-01" but not "My Lamp".
                if (serviceInfo.getServiceType().equals(serviceType)) {
                    if (serviceInfo.getServiceName().matches(serviceNameRegex)) {
                        Message msg = obtainMessage(MSG_SERVICE_FIND, serviceInfo);
                        sendMessage(msg);
                    }
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                Logger.error(TAG, "onServiceLost: " + serviceInfo);
                // Lost services are posted without the type or name filter.
                Message msg = obtainMessage(MSG_SERVICE_LOST, serviceInfo);
                sendMessage(msg);
            }

            @Override
            public void onDiscoveryStopped(String regType) {
                Logger.info(TAG, "onDiscoveryStopped: " + regType);
            }

            @Override
            public void onStartDiscoveryFailed(String regType, int errorCode) {
                Logger.error(TAG, "onStartDiscoveryFailed, errorCode: " + errorCode);
                discovering = false;
            }

            @Override
            public void onStopDiscoveryFailed(String regType, int errorCode) {
                Logger.error(TAG, "onStopDiscoveryFailed, errorCode: " + errorCode);
            }
        };
    }

    private void initResolveListener() {
        resolveListener = new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Logger.error(TAG, "onResolveFailed: errorCode: " + errorCode);
                Message msg = obtainMessage(MSG_RESOLVE_FAIL, serviceInfo);
                sendMessage(msg);
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                Logger.error(TAG, "onServiceResolved: " + serviceInfo);
                if (serviceInfo != null) {
                    Message msg = obtainMessage(MSG_RESOLVE_SUCCEED, serviceInfo);
                    sendMessage(msg);
                }
            }
        };
    }

    public void startServiceDiscovery(String serviceType) {
        // The type is stored before the check. Calling again while discovering changes the filter
        // used in onServiceFound but does not restart discovery with the new type.
        this.serviceType = serviceType;

        if (!discovering) {
            discovering = true;
            // stopServiceDiscovery nulls the listener, so a restart builds a fresh one.
            if (discoveryListener == null) {
                initDiscoveryListener();
            }
            nsdManager.discoverServices(serviceType,
                    NsdManager.PROTOCOL_DNS_SD, discoveryListener);
            Logger.debug(TAG, "startServiceDiscovery");
        }
    }

    public void stopServiceDiscovery() {
        Logger.debug(TAG, "stopServiceDiscovery, discoveryListener: " + discoveryListener);
        // A stop before any start, or a second stop, does nothing.
        if (discoveryListener != null) {
            nsdManager.stopServiceDiscovery(discoveryListener);
            discoveryListener = null;
            discovering = false;
        }
    }

    /**
     * Returns the live map, which changes on the handler thread; it is not a copy.
     */
    public HashMap<String, NsdServiceInfo> getServices() {
        return serviceMap;
    }

    private static final int MSG_SERVICE_FIND = 0;
    private static final int MSG_SERVICE_LOST = 1;
    private static final int MSG_RESOLVE_SUCCEED = 2;
    private static final int MSG_RESOLVE_FAIL = 3;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SERVICE_FIND:
                NsdServiceInfo service = (NsdServiceInfo) msg.obj;
                // Repeat finds of the same service are queued and resolved again.
                pendingQueue.add(service);
                if (!resolving) {
                    resolveNext();
                }
                break;

            case MSG_SERVICE_LOST:
                service = (NsdServiceInfo) msg.obj;
                removeService(service);
                notifyServiceLost(service);
                break;

            case MSG_RESOLVE_SUCCEED:
                // Cleared before resolveNext so that it can set the flag again for the next queued
                // service.
                resolving = false;
                service = (NsdServiceInfo) msg.obj;
                addService(service);
                notifyServiceFound(service);
                resolveNext();
                break;

            case MSG_RESOLVE_FAIL:
                resolving = false;
                service = (NsdServiceInfo) msg.obj;
                // A failed resolve also drops any earlier entry with the same name.
                removeService(service);
                resolveNext();
                break;

            default:
                Logger.debug(TAG, "Unknown message type: " + msg.what);
        }
    }

    private void addService(NsdServiceInfo service) {
        // Keyed by service name, so a later resolve with the same name replaces the earlier info.
        serviceMap.put(service.getServiceName(), service);
    }

    private void removeService(NsdServiceInfo service) {
        serviceMap.remove(service.getServiceName());
    }

    private void resolveNext() {
        NsdServiceInfo service = pendingQueue.poll();
        // An empty queue leaves resolving false, so the next MSG_SERVICE_FIND starts a resolve at
        // once.
        if (service != null) {
            resolving = true;
            resolve(service);
        }
    }

    private void resolve(NsdServiceInfo serviceInfo) {
        nsdManager.resolveService(serviceInfo, resolveListener);
    }

    private void notifyServiceFound(NsdServiceInfo service) {
        Logger.debug(TAG, "notifyServiceFound, threadId: " + android.os.Process.myTid());
        if (listener != null) {
            listener.onServiceFound(service);
        }
    }

    /**
     * Only logs; ServiceListener has no callback for lost services.
     */
    private void notifyServiceLost(NsdServiceInfo service) {
        Logger.debug(TAG, "notifyServiceLost: " + android.os.Process.myTid());
    }
}
