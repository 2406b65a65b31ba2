/*
 * Base of the two AWS IoT singletons: each owns one MQTT manager and follows only the things whose
 * model its follows() accepts. The order is create (or connect, which creates on demand), then
 * connect, then subscribe once the status is Connected. subscribe, requestShadows and
 * publishDesired all check that status and send nothing otherwise. Answers on the subscribed
 * topics are written into the appliance objects DeviceManager holds, under that manager's lock,
 * and DeviceManager then notifies its listeners.
 */
package com.cydavo.home.controller.help;

import android.os.Handler;
import android.os.Looper;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.cydavo.home.controller.binding.DeviceManager;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.home.entities.DeviceEntityForNew;
import com.cydavo.ttutil.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An MQTT connection to AWS IoT that follows the device shadows of one group of devices: the thing
 * name is the appliance id, and each service of a thing keeps its state under its service id, e.g.
 * {"state":{"desired":{"0":{"powerState":"1","brightnessLevel":40,"hueLevel":120,"satuationLevel":80}}}}.
 * Shadow answers are parsed into the appliances DeviceManager holds, desired over reported.
 */
abstract class ShadowClient {
    private static final String TAG = "ShadowClient";
    private static final String ENDPOINT = "a1example-ats.iot.us-east-1.amazonaws.com";
    static final String KEY_POWER = "powerState";
    static final String KEY_BRIGHTNESS = "brightnessLevel";
    static final String KEY_HUE = "hueLevel";
    static final String KEY_SATURATION = "satuationLevel";

    /**
     * Tied to the main looper, so delayed shadow requests run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AWSIotMqttClientStatusCallback> statusCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Every topic subscribe() sent, kept so unsubscribe() can undo them; guarded by its own lock.
     */
    private final List<String> topics = new ArrayList<>();
    private AWSIotMqttManager mqttManager;
    /**
     * Written by the SDK's status callback and read from other threads, hence volatile; it is null
     * before connect and after disconnect.
     */
    private volatile AWSIotMqttClientStatus clientStatus;

    /** Whether this client follows the devices of the given model. */
    abstract boolean follows(String modelName);

    private final AWSIotMqttNewMessageCallback messageCallback = new AWSIotMqttNewMessageCallback() {
        @Override
        public void onMessageArrived(String topic, byte[] data) {
            DeviceManager manager = DeviceManager.getInstance();
            // Topics look like $aws/things/<thing>/shadow/get/accepted, so piece 2 after splitting
            // on "/" is the thing name, which is the appliance id.
            DeviceEntityForNew device = manager.getDevice(topic.split("/")[2]);
            if (device == null) return;
            try {
                // These are the same appliance objects that DeviceManager copies in getAppliances
                // under this lock, so no copy can see a half-applied answer.
                synchronized (manager) {
                    // /get/rejected is the only rejection topic subscribed, so this marks every
                    // service of the thing as not responding after a failed shadow read.
                    if (topic.endsWith("/rejected")) {
                        for (AwsAppliance appliance : device.getAppliances()) {
                            appliance.setState(AwsAppliance.STATE_NO_RESPONSE);
                        }
                    } else {
                        parseShadow(device, new String(data, StandardCharsets.UTF_8), topic.contains("/get/"));
                    }
                }
                // Runs after the lock is released, so listeners are called without it held.
                manager.notifyDataChange();
            } catch (JSONException e) {
                // A malformed answer leaves the appliances as they were, or partly updated, and
                // sends no notification.
                Logger.error(TAG, "Bad shadow answer on " + topic + ": " + e.getMessage());
            }
        }
    };

    /**
     * A whole shadow (get) settles every service of the thing; an update settles the services it names.
     */
    void parseShadow(DeviceEntityForNew device, String message, boolean whole) throws JSONException {
        JSONObject state = new JSONObject(message).getJSONObject("state");
        for (AwsAppliance appliance : device.getAppliances()) {
            // Merged reported and desired values of this service; the object is empty when neither
            // section names the service.
            JSONObject service = serviceState(state, appliance.getServiceId());
            // For example, the update {"state":{"desired":{"0":{"powerState":"0"}}}} on a thing
            // with services 0 and 1 turns service 0 off and leaves service 1 untouched. A get
            // still marks service 1 normal even without values.
            if (service.length() == 0 && !whole) continue;
            if (service.has(KEY_POWER)) {
                String power = service.getString(KEY_POWER);
                // "1" and "true" both mean on, covering both client families; any other string
                // means off.
                appliance.setBoolValue(power.equals("1") || power.equals("true"));
            }
            if (service.has(KEY_BRIGHTNESS)) {
                appliance.setIntValue(service.getInt(KEY_BRIGHTNESS));
            }
            if (service.has(KEY_HUE)) {
                appliance.setIntHueLevel(service.getInt(KEY_HUE));
            }
            if (service.has(KEY_SATURATION)) {
                appliance.setIntSatuationLevel(service.getInt(KEY_SATURATION));
            }
            // Any answer that reaches this service lifts a no-response state.
            appliance.setState(AwsAppliance.STATE_NORMAL);
        }
    }

    private static JSONObject serviceState(JSONObject state, String serviceId) throws JSONException {
        JSONObject merged = new JSONObject();
        // Reported goes in first and desired second, so on a shared key desired wins: reported
        // brightnessLevel 30 with desired 40 gives 40.
        for (String section : new String[]{"reported", "desired"}) {
            // optJSONObject gives null when the service has no entry or the entry is not an
            // object, and then the section is skipped.
            JSONObject values = state.has(section) ? state.getJSONObject(section).optJSONObject(serviceId) : null;
            if (values == null) continue;
            for (java.util.Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                merged.put(key, values.get(key));
            }
        }
        return merged;
    }

    void create() {
        // Uses a random client id, so each new manager connects under a fresh id.
        mqttManager = new AWSIotMqttManager(UUID.randomUUID().toString(), ENDPOINT);
    }

    public void connect() {
        if (mqttManager == null) create();
        final AWSIotMqttManager manager = mqttManager;
        manager.connect(null, new AWSIotMqttClientStatusCallback() {
            @Override
            public void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable) {
                // A client replaced by create() no longer reports.
                if (manager != mqttManager) return;
                // Stored before the callbacks run, so a callback that goes on to subscribe already
                // sees the new status.
                clientStatus = status;
                for (AWSIotMqttClientStatusCallback callback : statusCallbacks) {
                    callback.onStatusChanged(status, throwable);
                }
            }
        });
    }

    public void disconnect() {
        if (mqttManager != null) {
            mqttManager.disconnect();
        }
        // Clearing the status makes subscribe, requestShadows and publishDesired send nothing
        // until connect reports Connected again.
        clientStatus = null;
        synchronized (topics) {
            topics.clear();
        }
    }

    public void addStatusCallback(AWSIotMqttClientStatusCallback callback) {
        statusCallbacks.add(callback);
    }

    public void removeStatusCallback(AWSIotMqttClientStatusCallback callback) {
        statusCallbacks.remove(callback);
    }

    public AWSIotMqttClientStatus getClientStatus() {
        return clientStatus;
    }

    private boolean isConnected() {
        return clientStatus == AWSIotMqttClientStatus.Connected;
    }

    private Set<String> things() {
        Set<String> things = new LinkedHashSet<>();
        for (AwsAppliance appliance : DeviceManager.getInstance().getAppliances()) {
            if (follows(appliance.getModelName())) {
                // A set, because every service of a thing shares one appliance id: an outlet with
                // services 0 and 1 yields one thing, and insertion order is kept.
                things.add(appliance.getApplianceId());
            }
        }
        return things;
    }

    void subscribe() {
        if (!isConnected()) return;
        synchronized (topics) {
            for (String thing : things()) {
                // update/rejected is not among these, so a refused update produces no message
                // here.
                for (String answer : new String[]{"/update/accepted", "/get/accepted", "/get/rejected"}) {
                    String topic = "$aws/things/" + thing + "/shadow" + answer;
                    mqttManager.subscribeToTopic(topic, AWSIotMqttQos.QOS0, messageCallback);
                    topics.add(topic);
                }
            }
        }
    }

    void unsubscribe() {
        synchronized (topics) {
            // When not connected no unsubscribe is sent, but the record is cleared either way.
            if (isConnected()) {
                for (String topic : topics) {
                    mqttManager.unsubscribeTopic(topic);
                }
            }
            topics.clear();
        }
    }

    /** Asks for the whole shadow of each followed thing after delayMillis. */
    void requestShadows(long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The connection is checked when the request runs, not when it was scheduled, so a
                // drop during the delay sends nothing.
                if (!isConnected()) return;
                for (String thing : things()) {
                    // An empty publish on /shadow/get asks for the whole document; the answer
                    // arrives on get/accepted or get/rejected.
                    mqttManager.publishString("", "$aws/things/" + thing + "/shadow/get", AWSIotMqttQos.QOS0);
                }
            }
        }, delayMillis);
    }

    /**
     * Publishes the desired values of the appliance's service. Returns false, sending nothing,
     * when the appliance has no response or the client is not connected.
     */
    boolean publishDesired(AwsAppliance appliance, JSONObject values) {
        if (appliance == null || appliance.getState() == AwsAppliance.STATE_NO_RESPONSE || !isConnected()) {
            return false;
        }
        try {
            // For example, service "1" with {"powerState":"1"} publishes
            // {"state":{"desired":{"1":{"powerState":"1"}}}} to $aws/things/<appliance
            // id>/shadow/update.
            JSONObject desired = new JSONObject().put(appliance.getServiceId(), values);
            String message = new JSONObject().put("state", new JSONObject().put("desired", desired)).toString();
            mqttManager.publishString(message, "$aws/things/" + appliance.getApplianceId() + "/shadow/update",
                    AWSIotMqttQos.QOS0);
            // True means the message was handed to the client; the device's acceptance arrives
            // later on update/accepted and is parsed like any other answer.
            return true;
        } catch (JSONException | RuntimeException e) {
            Logger.error(TAG, "Publish failed: " + e.getMessage());
            return false;
        }
    }

    boolean publishDesired(AwsAppliance appliance, String key, Object value) {
        try {
            return publishDesired(appliance, new JSONObject().put(key, value));
        } catch (JSONException e) {
            return false;
        }
    }
}
