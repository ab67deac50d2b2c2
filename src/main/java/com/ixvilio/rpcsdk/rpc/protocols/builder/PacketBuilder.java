/*
 * Assembles Gateway.Packet protobuf messages from one packet builder fixed at packet version 0 and
 * one RequestParam builder that the setParam methods fill. The expected order per packet is
 * setRequestType, then any setParam calls, then build, which attaches the finished parameters.
 * setStaticIpSetting, setPppoeSetting, set24gWifiInfo and set58gWifiInfo touch no state; they only
 * return sub-messages to pass into setParamWanSetting or setParamWifiSetting.
 */
package com.ixvilio.rpcsdk.rpc.protocols.builder;

import com.ixvilio.rpcsdk.rpc.protocols.bean.Gateway;
import com.ixvilio.netdiscsdk.webdav.util.MD5Utils;

import java.util.List;

public class PacketBuilder {
    /**
     * Reused across builds, so the message type stays from one packet to the next until
     * setRequestType overwrites it.
     */
    private Gateway.Packet.Builder mBuilder;
    /**
     * Parameters of the packet being assembled; null between build and the next setRequestType,
     * and every setParam call in that gap throws NullPointerException.
     */
    private Gateway.RequestParam.Builder mParamBuilder;

    public PacketBuilder() {
        mBuilder = Gateway.Packet.newBuilder();
        mBuilder.setPacketVersion(0);
        // Created here too, so the first packet can take parameters without a prior
        // setRequestType, though its message type then stays at the protobuf default.
        mParamBuilder = Gateway.RequestParam.newBuilder();
    }

    public Gateway.Packet build() {
        mBuilder.setRequestParam(mParamBuilder.build());
        // Dropping the builder stops parameters of this packet from carrying over into the next
        // one.
        mParamBuilder = null;
        return mBuilder.build();
    }

    public PacketBuilder setRequestType(Gateway.MessageType messageType) {
        // A fresh parameter builder discards anything set earlier, so this call must come before
        // the setParam calls, not after them.
        mParamBuilder = Gateway.RequestParam.newBuilder();
        mBuilder.setMessageType(messageType);
        return this;
    }

    public PacketBuilder setParamCloudAccount(String name,String pwd){
        Gateway.CloudAccount.Builder accountBuilder = Gateway.CloudAccount.newBuilder();
        accountBuilder.setUserName(name);
        // The password is stored as its MD5Utils.getMD5 digest, while setParamSuperAdmin stores
        // its password as given.
        accountBuilder.setMd5Password(MD5Utils.getMD5(pwd));
        mParamBuilder.setAccount(accountBuilder.build());
        return this;
    }

    /**
     * Setting the same parameter again before build replaces the earlier value; only the
     * authorization list accumulates.
     */
    public PacketBuilder setParamWifiMode(Gateway.WifiMode wifiMode){
        mParamBuilder.setWifiMode(wifiMode);
        return this;
    }

    /**
     * Generated protobuf setters reject null, so each String argument here and in the other
     * setters must be non-null or the call throws NullPointerException.
     */
    public PacketBuilder setParamGuestWifi(boolean enable, String ssid, boolean encrypt,String pwd,String weeks,String times){
        Gateway.GuestWifi.Builder guestWifiBuilder = Gateway.GuestWifi.newBuilder();
        guestWifiBuilder.setEnable(enable);
        guestWifiBuilder.setSsid(ssid);
        guestWifiBuilder.setEncrypt(encrypt);
        guestWifiBuilder.setPassword(pwd);
        // The weeks argument goes into the start time field and times into the end time field.
        guestWifiBuilder.setStartTime(weeks);
        guestWifiBuilder.setEndTime(times);
        mParamBuilder.setGuestWifi(guestWifiBuilder.build());
        return this;
    }

    public PacketBuilder setParamMacAddr(String macAddr){
        mParamBuilder.setMacAddr(macAddr);
        return this;
    }

    public PacketBuilder setParamParentControlTask(String macAddr,boolean repeat,Gateway.RepeatMode repeatMode,String startTime,String endTime){
        Gateway.ParentControlTask.Builder parentTask = Gateway.ParentControlTask.newBuilder();
        parentTask.setMacAddr(macAddr);
        parentTask.setRepeat(repeat);
        parentTask.setRepeatMode(repeatMode);
        parentTask.setStartTime(startTime);
        parentTask.setEndTime(endTime);
        mParamBuilder.setParentControlTask(parentTask.build());
        return this;
    }

    public PacketBuilder setParamSuperAdmin(String name,String pwd){
        Gateway.SuperAdmin.Builder superAdminBuilder = Gateway.SuperAdmin.newBuilder();
        superAdminBuilder.setAccount(name);
        superAdminBuilder.setPassword(pwd);

        mParamBuilder.setSuperAdmin(superAdminBuilder.build());
        return this;
    }

    public PacketBuilder setParamSmartBandwidth(Gateway.SmartBandwidth smartBandwidth){
        mParamBuilder.setSmartBandwidth(smartBandwidth);
        return this;
    }

    public PacketBuilder setParamWanSetting(Gateway.WanType wanType, Gateway.StaticIpSetting staticIpSeting, Gateway.PppoeSetting pppoeSeting){
        Gateway.WanSetting.Builder wanBuilder = Gateway.WanSetting.newBuilder();
        wanBuilder.setWanType(wanType);
        // A null staticIpSeting or pppoeSeting leaves that sub-message unset, so a caller can pass
        // one of them and null for the other.
        if (staticIpSeting != null) {
            wanBuilder.setStaticIpSetting(staticIpSeting);
        }

        if (pppoeSeting != null) {
            wanBuilder.setPppoeSetting(pppoeSeting);
        }

        mParamBuilder.setWanSetting(wanBuilder.build());

        return this;
    }

    /**
     * Returns a standalone StaticIpSetting for setParamWanSetting without changing the packet
     * being built.
     */
    public Gateway.StaticIpSetting setStaticIpSetting(String ip, String netMask, String gateway, String dns){
        Gateway.StaticIpSetting.Builder staticBuilder = Gateway.StaticIpSetting.newBuilder();
        staticBuilder.setIp(ip);
        staticBuilder.setNetMask(netMask);
        staticBuilder.setGateway(gateway);
        staticBuilder.setDns(dns);

        return staticBuilder.build();
    }

    public Gateway.PppoeSetting setPppoeSetting(String pppoeName,String pppoePwd){
        Gateway.PppoeSetting.Builder pppoeBuilder = Gateway.PppoeSetting.newBuilder();
        pppoeBuilder.setPppoeName(pppoeName);
        pppoeBuilder.setPppoePwd(pppoePwd);

        return pppoeBuilder.build();
    }

    /**
     * Both bands are required, since the message setters throw on null, unlike the null-tolerant
     * setParamWanSetting.
     */
    public PacketBuilder setParamWifiSetting(Gateway.WifiInfo wifiInfo_24g,Gateway.WifiInfo wifiInfo_58g){
        Gateway.WifiSetting.Builder wifiSetting = Gateway.WifiSetting.newBuilder();
        wifiSetting.setWifi24G(wifiInfo_24g);
        wifiSetting.setWifi58G(wifiInfo_58g);

        mParamBuilder.setWifiSetting(wifiSetting.build());

        return this;
    }


    /**
     * This method and set58gWifiInfo have identical bodies; the band is decided only by which
     * argument of setParamWifiSetting receives the result.
     */
    public Gateway.WifiInfo set24gWifiInfo(String ssid,String pwd){
        Gateway.WifiInfo.Builder wifiInfo = Gateway.WifiInfo.newBuilder();
        wifiInfo.setSsid(ssid);
        wifiInfo.setPassword(pwd);
        return wifiInfo.build();
    }

    public Gateway.WifiInfo set58gWifiInfo(String ssid,String pwd){
        Gateway.WifiInfo.Builder wifiInfo = Gateway.WifiInfo.newBuilder();
        wifiInfo.setSsid(ssid);
        wifiInfo.setPassword(pwd);

        return wifiInfo.build();
    }

    public PacketBuilder setParamPowerStatus(Gateway.PowerStatus powerStatus){
        mParamBuilder.setPowerStatus(powerStatus);
        return this;
    }

    public PacketBuilder setParamSpeedLimit(String macAddr,int speed){
        Gateway.SpeedLimit.Builder speedLimitBuilder = Gateway.SpeedLimit.newBuilder();
        speedLimitBuilder.setMac(macAddr);
        speedLimitBuilder.setLimit(speed);

        mParamBuilder.setSpeedLimit(speedLimitBuilder.build());

        return this;
    }

    public PacketBuilder setParamHomeShareMode(Gateway.HomeShareMode homeShareMode){
        mParamBuilder.setHomeShareMode(homeShareMode);
        return this;
    }

    public PacketBuilder setParamAuthorList(List<String> macAddrs){

        // Appends rather than replaces, so a second call before build adds to the first set. An
        // empty list adds nothing, and a null list throws NullPointerException.
        for(String macAddr:macAddrs){
            mParamBuilder.addAuthorizationList(macAddr);
        }
        return this;
    }

    public PacketBuilder setParamSmartSocket(String alias,String mac,boolean online,String ip,int port,String deviceId,String encryptKey){
        Gateway.SmartSocket.Builder smartSocketBuilder = Gateway.SmartSocket.newBuilder();
        smartSocketBuilder.setAlias(alias);
        smartSocketBuilder.setMac(mac);
        smartSocketBuilder.setOnline(online);
        smartSocketBuilder.setIp(ip);
        smartSocketBuilder.setPort(port);
        smartSocketBuilder.setDeviceId(deviceId);
        smartSocketBuilder.setEncryptKey(encryptKey);

        mParamBuilder.setSmartSocket(smartSocketBuilder.build());

        return this;
    }
}
