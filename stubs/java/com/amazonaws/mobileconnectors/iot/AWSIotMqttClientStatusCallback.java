/*
 * Stand-in for the AWS IoT Device SDK for Android: the connection status callback.
 */
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttClientStatusCallback {

    enum AWSIotMqttClientStatus {
        /**
         * Only Connected exists in this stub; the SDK's enum also has Connecting, Reconnecting and
         * ConnectionLost.
         */
        Connected
    }

    void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable);
}
