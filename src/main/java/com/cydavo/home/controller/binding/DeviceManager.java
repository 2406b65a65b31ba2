/*
 * Process-wide singleton holding the account's devices under its own lock. Changes arrive as a
 * whole new list, a single removal or a clear on logout, and each one runs notifyDataChange.
 * notifyDataChange copies every appliance under the lock, hands the copies to each listener
 * outside it, then sends the broadcast. The broadcast goes out only once init or a refresh has
 * supplied a context.
 */
package com.cydavo.home.controller.binding;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cydavo.home.controller.help.AwsIotClient;
import com.cydavo.home.controller.help.AwsIotManager;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.home.entities.DeviceEntityForNew;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the devices of the signed-in account. Every change is told to the listeners and to the
 * home-screen widget through the local broadcast ACTION_DATA_CHANGE.
 */
public class DeviceManager {
    public static final String ACTION_DATA_CHANGE = "koogeek.intent.action.SOMATIC_DATA_CHANGE";

    private static DeviceManager instance;

    /**
     * Application context kept from the last init, so a refresh never pins an Activity.
     */
    private Context context;
    private final List<DeviceEntityForNew> devices = new ArrayList<>();
    /**
     * Copy-on-write, so listeners can add or remove themselves during a notification without
     * breaking the loop.
     */
    private final List<DeviceListener> listeners = new CopyOnWriteArrayList<>();

    private DeviceManager() {
    }

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(DeviceListener listener) {
        // A listener already present is not added twice, so it hears each change once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Copies of all appliances, so callers may change or clear what they get.
     */
    public synchronized List<AwsAppliance> getAppliances() {
        List<AwsAppliance> appliances = new ArrayList<>();
        for (DeviceEntityForNew device : devices) {
            for (AwsAppliance appliance : device.getAppliances()) {
                appliances.add(AwsAppliance.copy(appliance));
            }
        }
        return appliances;
    }

    public synchronized DeviceEntityForNew getDevice(String applianceId) {
        for (DeviceEntityForNew device : devices) {
            // TextUtils.equals accepts nulls, so a null id matches a device whose id is also null;
            // the first match wins.
            if (TextUtils.equals(device.getApplianceId(), applianceId)) {
                return device;
            }
        }
        return null;
    }

    /**
     * The list is copied into devices, so the caller may reuse it; it must not be null, since
     * addAll needs it.
     */
    public void refreshDevices(Context context, List<DeviceEntityForNew> list) {
        synchronized (this) {
            devices.clear();
            devices.addAll(list);
        }
        refreshDevices(context);
    }

    /**
     * Tells listeners and the widget that the devices or their appliances changed.
     */
    public void refreshDevices(Context context) {
        // Also refreshes the kept context, so the broadcast can go out even without an earlier
        // init.
        init(context);
        notifyDataChange();
    }

    public void removeDevice(Context context, String applianceId) {
        synchronized (this) {
            // For an unknown id, getDevice returns null and remove(null) changes nothing, yet
            // listeners are still notified.
            devices.remove(getDevice(applianceId));
        }
        refreshDevices(context);
    }

    public void notifyDataChange() {
        // The copies are taken under the lock, and the listener calls then run without it.
        List<AwsAppliance> appliances = getAppliances();
        for (DeviceListener listener : listeners) {
            listener.onDeviceDataChange(appliances);
        }
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_DATA_CHANGE));
        }
    }

    public void notifyListeners(int logoIndex, String deviceName) {
        for (DeviceListener listener : listeners) {
            listener.onDeviceRegisterReport(logoIndex, deviceName);
        }
    }

    /**
     * The registry query failed: listeners redraw the devices held so far.
     */
    public void notifyQueryFailed() {
        notifyDataChange();
    }

    /**
     * The device list request failed: listeners redraw the devices held so far.
     */
    public void notifyDeviceListFailed() {
        notifyDataChange();
    }

    /**
     * Asks the listeners to rebuild the MQTT client of the model ("P2" or another).
     */
    public void reconnect(String modelName) {
        for (DeviceListener listener : listeners) {
            listener.onDeviceAmazonConnectedFail(modelName);
        }
    }

    public void logout(Context context) {
        // Both MQTT clients are stopped before the list empties, and listeners then get an empty
        // list.
        AwsIotManager.getInstance().disconnect();
        AwsIotClient.getInstance().disconnect();
        synchronized (this) {
            devices.clear();
        }
        refreshDevices(context);
    }
}
