/*
 * Stand-in for the AWS IoT Device SDK for Android (com.amazonaws:aws-android-sdk-iot), which no
 * registry serves: the quality-of-service levels of MQTT messages.
 */
package com.amazonaws.mobileconnectors.iot;

public enum AWSIotMqttQos {
    /**
     * Only QOS0 exists in this stub; the SDK's enum also has QOS1.
     */
    QOS0
}
