/*
 * Receives DeviceManager's appliance copies, device registration reports, and requests to rebuild
 * a model's MQTT client.
 */
package com.cydavo.home.controller.binding;

import com.cydavo.home.entities.AwsAppliance;

import java.util.List;

/**
 * Told by DeviceManager about device changes. Calls may come on any thread.
 */
public interface DeviceListener {

    void onDeviceDataChange(List<AwsAppliance> appliances);

    void onDeviceRegisterReport(int logoIndex, String deviceName);

    void onDeviceAmazonConnectedFail(String modelName);
}
