/*
 * Describes one device choice as a TYPE_DEVICE_ code, a name and an int resource. The codes are
 * distinct: 1 to 10 for the named models and 100 for TYPE_DEVICE_MORE, so a new model needs an
 * unused value.
 */
package com.cydavo.home.entities;

public class DeviceEntity {
    public static final int TYPE_DEVICE_P2 = 1;
    public static final int TYPE_DEVICE_P1 = 2;
    public static final int TYPE_DEVICE_P1EU = 3;
    public static final int TYPE_DEVICE_O1US = 4;
    public static final int TYPE_DEVICE_LS1 = 5;
    public static final int TYPE_DEVICE_LB1 = 6;
    public static final int TYPE_DEVICE_O1EU = 7;
    public static final int TYPE_DEVICE_LB3 = 8;
    public static final int TYPE_DEVICE_LB2 = 9;
    public static final int TYPE_DEVICE_DM02CN = 10;
    public static final int TYPE_DEVICE_MORE = 100;//more device

    /**
     * Holds one of the TYPE_DEVICE_ codes; nothing here checks that the value is one of them.
     */
    private int type;
    private String deviceName;
    private int deviceRes;


    public int getType(){
        return type;
    }
    public void setType(int type){
        this.type = type;
    }
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceRes() {
        return deviceRes;
    }

    public void setDeviceRes(int deviceRes) {
        this.deviceRes = deviceRes;
    }


}
