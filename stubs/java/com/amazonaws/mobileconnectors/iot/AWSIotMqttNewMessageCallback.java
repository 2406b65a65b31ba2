/*
 * Stand-in for the AWS IoT Device SDK for Android: the callback of a subscribed topic.
 */
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttNewMessageCallback {
    void onMessageArrived(String topic, byte[] data);
}
