/*
 * Stand-in for the AWS IoT service behind AWSIotMqttManager: an in-process MQTT topic broker with
 * the device shadow service of AWS IoT. A message published to $aws/things/<thing>/shadow/update
 * is merged into the thing's shadow and answered on .../update/accepted; one published to
 * .../shadow/get is answered with the whole shadow on .../get/accepted, or on .../get/rejected
 * when the thing has no shadow. Other topics go to their subscribers as they are. Messages are
 * delivered on one background thread, in order. getShadow and report stand for a test or a device.
 */
package com.amazonaws.mobileconnectors.iot;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ShadowService {
    private static final Pattern SHADOW_TOPIC = Pattern.compile("\\$aws/things/([^/]+)/shadow/(update|get)");
    private static final Map<String, JSONObject> shadows = new HashMap<>();
    private static final Map<String, Integer> versions = new HashMap<>();
    private static final Map<String, Map<AWSIotMqttManager, AWSIotMqttNewMessageCallback>> subscribers = new HashMap<>();
    static final ExecutorService delivery = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "aws-iot-standin");
        thread.setDaemon(true);
        return thread;
    });

    private ShadowService() {
    }

    /** The shadow document {"desired":{..},"reported":{..}} of a thing, or null when it has none. */
    public static synchronized JSONObject getShadow(String thing) {
        JSONObject shadow = shadows.get(thing);
        try {
            return shadow == null ? null : new JSONObject(shadow.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /** Merges a device's reported state into its shadow, as the device itself would publish it. */
    public static void report(String thing, JSONObject reported) {
        try {
            publish("$aws/things/" + thing + "/shadow/update",
                    new JSONObject().put("state", new JSONObject().put("reported", reported)).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Forgets every shadow and subscription. */
    public static synchronized void reset() {
        shadows.clear();
        versions.clear();
        subscribers.clear();
    }

    static synchronized void subscribe(AWSIotMqttManager client, String topic, AWSIotMqttNewMessageCallback callback) {
        Map<AWSIotMqttManager, AWSIotMqttNewMessageCallback> clients = subscribers.get(topic);
        if (clients == null) {
            clients = new HashMap<>();
            subscribers.put(topic, clients);
        }
        clients.put(client, callback);
    }

    static synchronized void unsubscribe(AWSIotMqttManager client, String topic) {
        Map<AWSIotMqttManager, AWSIotMqttNewMessageCallback> clients = subscribers.get(topic);
        if (clients != null) {
            clients.remove(client);
        }
    }

    static synchronized void unsubscribeAll(AWSIotMqttManager client) {
        for (Map<AWSIotMqttManager, AWSIotMqttNewMessageCallback> clients : subscribers.values()) {
            clients.remove(client);
        }
    }

    /**
     * Unlike the AWS shadow service, an update here publishes no .../update/delta or
     * .../update/documents message, and accepted answers carry no metadata section.
     */
    static synchronized void publish(String topic, String message) {
        Matcher matcher = SHADOW_TOPIC.matcher(topic);
        if (!matcher.matches()) {
            deliver(topic, message);
            return;
        }
        String thing = matcher.group(1);
        try {
            if (matcher.group(2).equals("get")) {
                JSONObject shadow = shadows.get(thing);
                if (shadow == null) {
                    deliver(topic + "/rejected", new JSONObject().put("code", 404)
                            .put("message", "No shadow exists with name: '" + thing + "'").toString());
                } else {
                    // AWS also includes a delta of desired against reported in get/accepted when
                    // they differ; this answer holds only the stored state.
                    deliver(topic + "/accepted", answer(thing, shadow));
                }
                return;
            }
            JSONObject state = new JSONObject(message).optJSONObject("state");
            if (state == null) {
                deliver(topic + "/rejected", new JSONObject().put("code", 400)
                        .put("message", "Missing required node: state").toString());
                return;
            }
            JSONObject shadow = shadows.get(thing);
            if (shadow == null) {
                shadow = new JSONObject();
                shadows.put(thing, shadow);
            }
            merge(shadow, state);
            versions.put(thing, versions.containsKey(thing) ? versions.get(thing) + 1 : 1);
            deliver(topic + "/accepted", answer(thing, state));
        } catch (JSONException e) {
            deliver(topic + "/rejected", "{\"code\":400,\"message\":\"Payload contains invalid json\"}");
        }
    }

    private static String answer(String thing, JSONObject state) throws JSONException {
        return new JSONObject().put("state", state).put("version", versions.get(thing))
                .put("timestamp", System.currentTimeMillis() / 1000).toString();
    }

    /** Shadow merge rules: objects merge key by key, a null value deletes the key. */
    private static void merge(JSONObject target, JSONObject update) throws JSONException {
        Iterator<String> keys = update.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = update.get(key);
            if (value == JSONObject.NULL) {
                target.remove(key);
            } else if (value instanceof JSONObject && target.optJSONObject(key) != null) {
                merge(target.getJSONObject(key), (JSONObject) value);
            } else if (value instanceof JSONObject) {
                JSONObject copy = new JSONObject();
                merge(copy, (JSONObject) value);
                target.put(key, copy);
            } else {
                target.put(key, value);
            }
        }
    }

    /**
     * Subscribers match only the exact topic string here; AWS IoT also honours the MQTT wildcards
     * + and #.
     */
    private static void deliver(final String topic, String message) {
        Map<AWSIotMqttManager, AWSIotMqttNewMessageCallback> clients = subscribers.get(topic);
        if (clients == null) {
            return;
        }
        final byte[] data = message.getBytes(StandardCharsets.UTF_8);
        for (final AWSIotMqttNewMessageCallback callback : new ArrayList<>(clients.values())) {
            delivery.execute(() -> callback.onMessageArrived(topic, data));
        }
    }
}
