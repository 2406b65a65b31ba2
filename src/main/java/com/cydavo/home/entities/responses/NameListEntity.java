/*
 * Describes one named service of a device in a form that can travel in a Parcel. The Parcel
 * constructor and writeToParcel handle the five strings in the same fixed order. CREATOR is what
 * Android uses to rebuild objects, singly or in arrays. The no-argument constructor leaves every
 * field null until a setter is called.
 */
package com.cydavo.home.entities.responses;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One named service of a device (an outlet, a light), as the cloud keeps it in "namelist".
 */
public class NameListEntity implements Parcelable {

    private String serviceType;
    private String appId;
    private String deviceName;
    private String friendlyDescription;
    private String deviceIcon;

    public NameListEntity() {
    }

    /**
     * Reads must follow writeToParcel's order exactly. Adding or reordering a field in one place
     * but not the other shifts every later value into the wrong field.
     */
    protected NameListEntity(Parcel in) {
        serviceType = in.readString();
        appId = in.readString();
        deviceName = in.readString();
        friendlyDescription = in.readString();
        deviceIcon = in.readString();
    }

    public static final Creator<NameListEntity> CREATOR = new Creator<NameListEntity>() {
        @Override
        public NameListEntity createFromParcel(Parcel in) {
            return new NameListEntity(in);
        }

        @Override
        public NameListEntity[] newArray(int size) {
            // Returns an array of nulls for the system to fill.
            return new NameListEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceType);
        dest.writeString(appId);
        dest.writeString(deviceName);
        dest.writeString(friendlyDescription);
        dest.writeString(deviceIcon);
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getFriendlyDescription() {
        return friendlyDescription;
    }

    public void setFriendlyDescription(String friendlyDescription) {
        this.friendlyDescription = friendlyDescription;
    }

    public String getDeviceIcon() {
        return deviceIcon;
    }

    public void setDeviceIcon(String deviceIcon) {
        this.deviceIcon = deviceIcon;
    }
}
