/*
 * Holds one device's identity (ids, serial, maker, model, version, reachability) and the
 * AwsAppliance objects attached to it, which are looked up by service id. The appliance list is
 * created empty with the object and has no setter. addAppliance and the list from getAppliances
 * therefore always work on the same instance.
 */
package com.cydavo.home.entities;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One device of the account with its appliances (one per service).
 */
public class DeviceEntityForNew {
    private int iid;
    private String applianceId;
    private String deviceId;
    private String serial;
    private String manufacturer;
    private String modelName;
    private String version;
    private boolean reachable;
    private List<AwsAppliance> appliances = new ArrayList<>();

    public int getIid() {
        return iid;
    }

    public void setIid(int iid) {
        this.iid = iid;
    }

    public String getApplianceId() {
        return applianceId;
    }

    public void setApplianceId(String applianceId) {
        this.applianceId = applianceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    /**
     * Pattern of the name the device announces on the LAN (NSD): its access-point name, "Koogeek-" and the model.
     */
    public String getHostName() {
        // Builds a regular expression rather than a literal name: a fixed prefix, the model name,
        // then ".*" for any suffix. A null modelName becomes the text "null".
        return "Koogeek-" + modelName + ".*";
    }

    public List<AwsAppliance> getAppliances() {
        // Returns the live list, so changes made through it show up in this entity.
        return appliances;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null serviceId finds an appliance with no
     * service id. The first match wins, and null means there is none.
     */
    public AwsAppliance getAppliance(String serviceId) {
        for (AwsAppliance appliance : appliances) {
            if (TextUtils.equals(appliance.getServiceId(), serviceId)) {
                return appliance;
            }
        }
        return null;
    }

    public void addAppliance(AwsAppliance appliance) {
        appliances.add(appliance);
    }
}
