/*
 * Gathers a device's identity (id, serial, model, version, maker), the user it belongs to and its
 * named services, through setters only. Nothing reads the values back, so they leave the app only
 * in the serialized body.
 */
package com.cydavo.home.entities.responses;

import java.util.List;

/**
 * The body of the device upload and bind requests; Gson sends the fields under their names.
 */
public class DeviceRequestEntity {

    private String deviceId;
    private String sn;
    private String model;
    private String version;
    private String manufacturer;
    private String userId;
    /**
     * Holds one NameListEntity per named service; it stays null until setNamelist is called.
     */
    private List<NameListEntity> namelist;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNamelist(List<NameListEntity> namelist) {
        this.namelist = namelist;
    }
}
