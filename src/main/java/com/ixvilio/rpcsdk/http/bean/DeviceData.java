/*
 * Gson-filled device list reply; devices stays null when the JSON has no such key.
 */
package com.ixvilio.rpcsdk.http.bean;

import java.util.List;

public class DeviceData {

    private String status;
    private List<DeviceInfo> devices;

    public String getStatus() {
        return status;
    }

    public List<DeviceInfo> getDevices() {
        return devices;
    }
}
