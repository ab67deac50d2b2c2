/*
 * Plain data holder for one device record: fifteen private fields, each read and written through a
 * matching getter and setter with no checks or conversion.
 */
package com.ixvilio.rpcsdk.http.bean;

public class DeviceInfo {

    /**
     * Field names keep their underscore spelling. A name-based JSON mapper such as Gson matches
     * keys by field name, so renaming a field changes which key fills it. Time values stay as raw
     * strings with no date parsing.
     */
    private String add_time;
    private String ap_ip;
    private String ap_uuid;
    private String box_ip;
    private String box_uuid;
    private String device_name;
    private String hw_ver;
    /**
     * Primitive int, so a record without this value leaves it at 0 rather than null, and that
     * cannot be told apart from a real 0.
     */
    private int id;
    /**
     * Kept as a String rather than a boolean, as is onlineStatus, so callers compare text and get
     * null when it was never set.
     */
    private String isShareDevice;
    private String onlineStatus;
    private String sessionid;
    private String sf_ver;
    private String sn;
    /**
     * Like id, this stays 0 when never set.
     */
    private int type;
    private String update_time;

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getAp_ip() {
        return ap_ip;
    }

    public void setAp_ip(String ap_ip) {
        this.ap_ip = ap_ip;
    }

    public String getAp_uuid() {
        return ap_uuid;
    }

    public void setAp_uuid(String ap_uuid) {
        this.ap_uuid = ap_uuid;
    }

    public String getBox_ip() {
        return box_ip;
    }

    public void setBox_ip(String box_ip) {
        this.box_ip = box_ip;
    }

    public String getBox_uuid() {
        return box_uuid;
    }

    public void setBox_uuid(String box_uuid) {
        this.box_uuid = box_uuid;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getHw_ver() {
        return hw_ver;
    }

    public void setHw_ver(String hw_ver) {
        this.hw_ver = hw_ver;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIsShareDevice() {
        return isShareDevice;
    }

    public void setIsShareDevice(String isShareDevice) {
        this.isShareDevice = isShareDevice;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getSf_ver() {
        return sf_ver;
    }

    public void setSf_ver(String sf_ver) {
        this.sf_ver = sf_ver;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }


}
