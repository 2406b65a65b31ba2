/*
 * Write-only holder of a device's id and serial, the user id and the version, set one by one and
 * then serialized as the request body; unset fields stay null.
 */
package com.cydavo.home.entities.responses;

/**
 * The body of the device version request.
 */
public class DeviceVersionReq {

    private String deviceId;
    private String sn;
    private String userId;
    private String version;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
