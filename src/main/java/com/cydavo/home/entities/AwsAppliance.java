/*
 * Holds one appliance's identity, display and control state, and carries it between Android
 * components as a Parcelable. setServiceType derives the control shape from the service type
 * string: outlet and DEVICE_SERVICE_TYPE_TUYA types get an on/off boolean, and lightbulb types
 * also get an integer value, each match resetting its values to false or zero. setDeviceIcon picks
 * an icon code from the model name when no icon is given. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order, so a new field has to be added to both at the
 * same position.
 */
package com.cydavo.home.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AwsAppliance implements Parcelable, Cloneable {
    private static final String TAG = "AwsAppliance";
    /**
     * Codes stored in state; only setState and the Parcel constructor change it after
     * construction.
     */
    public static final int STATE_LOADING = 1;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_NO_RESPONSE = -1;
    public static final int STATE_NO_SUBSCRIBE = -2;

    /**
     * Service type strings. setServiceType matches only DEVICE_SERVICE_TYPE_TUYA by its full
     * value; outlet and lightbulb types are matched by the substrings Outlet and Lightbulb, and
     * DEVICE_SERVICE_TYPE_SWITCH matches none of the checks.
     */
    public static final String DEVICE_SERVICE_TYPE_OUTLET = "TTDeviceServiceTypeOutlet";
    public static final String DEVICE_SERVICE_TYPE_LIGHTBULB = "TTDeviceServiceTypeLightbulb";
    public static final String DEVICE_SERVICE_TYPE_SWITCH = "TTDeviceServiceTypeSwitch";
    public static final String DEVICE_SERVICE_TYPE_TUYA = "TTDeviceServiceTypeTuya";

    private String deviceId;
    /**
     * Which kinds of value the appliance carries, set by setServiceType; mBoolValue and mIntValue
     * hold those values.
     */
    private boolean mBooleanType;
    private boolean mIntegerType;
    private boolean mBoolValue;
    private boolean isInUse;
    private int mIntValue;
    private int mIntHueLevel;
    private int mIntSatuationLevel;

    private String applianceId;
    private String modelName;
    private String deviceName;
    private String deviceIcon;
    private String serviceType;
    private String friendlyDesc;
    private String serviceId;
    private String appId;
    /**
     * A new instance reads as STATE_NO_RESPONSE until setState or the Parcel constructor sets
     * another code.
     */
    private int state = STATE_NO_RESPONSE;

    public AwsAppliance() {
    }

    /**
     * Shallow copy through Object.clone. Every field is a primitive or a String, so the copy
     * shares no mutable state, and the catch is never reached because the class implements
     * Cloneable.
     */
    @Override
    protected AwsAppliance clone() {
        try {
            return (AwsAppliance) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Exposes the protected clone to other packages; a null argument throws NullPointerException.
     */
    public static AwsAppliance copy(AwsAppliance appliance) {
        return appliance.clone();
    }

    public boolean isBooleanType() {
        return mBooleanType;
    }

    public void setBooleanType(boolean booleanType) {
        this.mBooleanType = booleanType;
    }

    public boolean isIntegerType() {
        return mIntegerType;
    }

    public void setIntegerType(boolean integerType) {
        this.mIntegerType = integerType;
    }

    public boolean isBoolValue() {
        return mBoolValue;
    }

    public void setBoolValue(boolean mBoolValue) {
        this.mBoolValue = mBoolValue;
    }

    public int getIntValue() {
        return mIntValue;
    }

    public void setIntValue(int mIntValue) {
        this.mIntValue = mIntValue;
    }

    public int getIntHueLevel() {
        return mIntHueLevel;
    }

    public void setIntHueLevel(int mIntHueLevel) {
        this.mIntHueLevel = mIntHueLevel;
    }

    public int getIntSatuationLevel() {
        return mIntSatuationLevel;
    }

    public void setIntSatuationLevel(int mIntSatuationLevel) {
        this.mIntSatuationLevel = mIntSatuationLevel;
    }

    public boolean isInUse() {
        return isInUse;
    }

    public void setInUse(boolean inUse) {
        isInUse = inUse;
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

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceIcon() {
        return deviceIcon;
    }

    public void setDeviceIcon(String deviceIcon) {
        this.deviceIcon = deviceIcon;
    }

    /**
     * A non-empty deviceIcon is kept as is; otherwise the icon code comes from modelName, and
     * unknown models get "0". Example: modelName "O1US" gives "9", and "P2" with serviceType
     * "TTDeviceServiceTypeLightbulb" gives "13". A P2 whose serviceType holds neither Outlet nor
     * Lightbulb leaves deviceIcon unchanged. modelName must not be null, because switching on a
     * null String throws NullPointerException, and serviceType is read only in the P2 case.
     */
    public void setDeviceIcon(String deviceIcon, String serviceType, String modelName) {
        if (!TextUtils.isEmpty(deviceIcon)) {
            this.deviceIcon = deviceIcon;
        } else {
            switch (modelName) {
                case "LB1":
                    this.deviceIcon = "1";
                    break;
                case "P1":
                    this.deviceIcon = "0";
                    break;
                case "LB3":
                    this.deviceIcon = "1";
                    break;
                case "P2":
                    if (serviceType.contains("Outlet")) {
                        this.deviceIcon = "12";
                    } else if (serviceType.contains("Lightbulb")) {
                        this.deviceIcon = "13";
                    }
                    break;
                case "O1EU":
                case "O1US":
                    this.deviceIcon = "9";
                    break;
                case "P1EU":
                    this.deviceIcon = "10";
                    break;
                case "LS1":
                    this.deviceIcon = "11";
                    break;
                default:
                    this.deviceIcon = "0";
                    break;

            }


        }
    }

    public String getServiceType() {
        return serviceType;
    }

    /**
     * The checks are separate ifs, so a type that matches more than one gets the union of their
     * flags. Flags are only ever set to true here, so an instance moved to a type with fewer value
     * kinds keeps its earlier flags. Example: "TTDeviceServiceTypeLightbulb" sets both type flags
     * and resets mBoolValue to false and mIntValue to 0, while "TTDeviceServiceTypeSwitch" changes
     * only serviceType. A null serviceType throws NullPointerException at the first contains.
     */
    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
        if (serviceType.contains("Outlet")) {
            mBooleanType = true;
            mBoolValue = false;
        }
        if (serviceType.contains("Lightbulb")) {
            mBooleanType = true;
            mBoolValue = false;
            mIntegerType = true;
            mIntValue = 0;
        }
        if (serviceType.contains(DEVICE_SERVICE_TYPE_TUYA)) {
            mBooleanType = true;
            mBoolValue = false;
        }
    }

    public String getFriendlyDesc() {
        return friendlyDesc;
    }

    public void setFriendlyDesc(String friendlyDesc) {
        this.friendlyDesc = friendlyDesc;
    }


    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String toString() {

        // Returns Object's default class-name-and-hash text, with no field values in it.
        return super.toString();
    }

    public static final Creator<AwsAppliance> CREATOR = new Creator<AwsAppliance>() {
        @Override
        public AwsAppliance createFromParcel(Parcel in) {
            return new AwsAppliance(in);
        }

        @Override
        public AwsAppliance[] newArray(int size) {
            return new AwsAppliance[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 for true, and read back as a nonzero test in the
        // same order.
        dest.writeByte((byte) (mBooleanType ? 1 : 0));
        dest.writeByte((byte) (mIntegerType ? 1 : 0));
        dest.writeByte((byte) (mBoolValue ? 1 : 0));
        dest.writeByte((byte) (isInUse ? 1 : 0));
        dest.writeInt(mIntValue);
        dest.writeInt(mIntHueLevel);
        dest.writeInt(mIntSatuationLevel);
        // writeString accepts null, so String fields that were never set come back as null.
        dest.writeString(applianceId);
        dest.writeString(deviceId);
        dest.writeString(modelName);
        dest.writeString(deviceName);
        dest.writeString(deviceIcon);
        dest.writeString(serviceType);
        dest.writeString(friendlyDesc);
        dest.writeString(serviceId);
        dest.writeString(appId);
        dest.writeInt(state);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a mismatch in the order shifts
     * every later value.
     */
    protected AwsAppliance(Parcel in) {
        this.mBooleanType = in.readByte() != 0;
        this.mIntegerType = in.readByte() != 0;
        this.mBoolValue = in.readByte() != 0;
        this.isInUse = in.readByte() != 0;
        this.mIntValue = in.readInt();
        this.mIntHueLevel = in.readInt();
        this.mIntSatuationLevel = in.readInt();
        this.applianceId = in.readString();
        this.deviceId = in.readString();
        this.modelName = in.readString();
        this.deviceName = in.readString();
        this.deviceIcon = in.readString();
        this.serviceType = in.readString();
        this.friendlyDesc = in.readString();
        this.serviceId = in.readString();
        this.appId = in.readString();
        this.state = in.readInt();
    }
}
