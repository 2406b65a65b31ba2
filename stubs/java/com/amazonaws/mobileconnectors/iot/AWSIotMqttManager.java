/*
 * Stand-in for the AWS IoT Device SDK for Android: the MQTT client of one app connection, with the
 * members this app calls. It talks to the in-process ShadowService instead of an AWS endpoint and
 * reports status changes on a background thread, as the SDK does.
 */
package com.amazonaws.mobileconnectors.iot;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus;

import java.security.KeyStore;

public class AWSIotMqttManager {
    private final String clientId;
    private final String endpoint;
    private volatile boolean connected;

    public AWSIotMqttManager(String mqttClientId, String endpoint) {
        this.clientId = mqttClientId;
        this.endpoint = endpoint;
    }

    /**
     * Ignores the key store and endpoint and reports only Connected, on the delivery thread; the
     * SDK opens a TLS connection with the key store and reports Connecting first.
     */
    public void connect(KeyStore keyStore, final AWSIotMqttClientStatusCallback statusCallback) {
        ShadowService.delivery.execute(() -> {
            connected = true;
            statusCallback.onStatusChanged(AWSIotMqttClientStatus.Connected, null);
        });
    }

    public boolean disconnect() {
        connected = false;
        ShadowService.unsubscribeAll(this);
        return true;
    }

    public void subscribeToTopic(String topic, AWSIotMqttQos qos, AWSIotMqttNewMessageCallback callback) {
        checkConnected();
        ShadowService.subscribe(this, topic, callback);
    }

    public void unsubscribeTopic(String topic) {
        checkConnected();
        ShadowService.unsubscribe(this, topic);
    }

    public void publishString(String str, String topic, AWSIotMqttQos qos) {
        checkConnected();
        ShadowService.publish(topic, str);
    }

    private void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("Client " + clientId + " is not connected to " + endpoint);
        }
    }
}
