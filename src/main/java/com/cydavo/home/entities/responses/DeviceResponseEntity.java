/*
 * Read-only view of a device answer, filled by deserialization and read through getters. Fields
 * the answer lacks stay null, while iid and reachable fall back to 0 and false. An absent
 * reachable flag therefore reads as unreachable.
 */
package com.cydavo.home.entities.responses;

import java.util.List;

/**
 * A device as the cloud answers it: the upload answer (thing name, certificate, names) and each
 * entry of the device list.
 */
public class DeviceResponseEntity {

    private int iid;
    private String thingName;
    private String certificate;
    private String deviceId;
    private String sn;
    private String manufacturer;
    private String model;
    private String version;
    private boolean reachable;
    /**
     * The entries are Parcelable NameListEntity objects, so they can be put into an Intent or
     * Bundle as they are.
     */
    private List<NameListEntity> namelist;

    public int getIid() {
        return iid;
    }

    public String getThingName() {
        return thingName;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSn() {
        return sn;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getVersion() {
        return version;
    }

    public boolean isReachable() {
        return reachable;
    }

    public List<NameListEntity> getNamelist() {
        return namelist;
    }
}
