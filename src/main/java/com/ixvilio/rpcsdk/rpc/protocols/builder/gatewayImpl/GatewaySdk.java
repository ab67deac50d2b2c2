/*
 * Wraps an RpcManager as a process-wide singleton that turns each gateway operation into one
 * request packet and sends it. Each request method follows the same path. It registers the
 * caller's ProtocolListener on the manager, then fills the shared PacketBuilder with a message
 * type and any parameters and builds a Gateway.Packet. getQpack then wraps the packet's bytes in a
 * QPack, addressed from the manager's session to the app's destination session, and the manager
 * sends it. setManager must run before connect, logout or any request, since each of those
 * dereferences mManager. Parent-control task calls also read day flags from a RepeatMode builder
 * that callers must obtain from getRepeatModeBuilder first.
 */
package com.ixvilio.rpcsdk.rpc.protocols.builder.gatewayImpl;

import com.google.protobuf.ProtocolStringList;
import com.ixvilio.rpcsdk.GatewayBaseApp;
import com.ixvilio.rpcsdk.rpc.RpcManager;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Gateway;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Qmessages;
import com.ixvilio.rpcsdk.rpc.protocols.builder.PacketBuilder;
import com.ixvilio.rpcsdk.rpc.protocols.builder.impl.RpcMessageBuilder;
import com.ixvilio.rpcsdk.rpc.protocols.callback.ProtocolListener;
import com.ixvilio.rpcsdk.rpc.protocols.callback.RpcServerCallBack;
import com.socks.library.KLog;

import java.util.List;

/**
 * gateway bridge
 * 网关sdk层
 */

public class GatewaySdk {
    /**
     * Created lazily by getPacketBuilder and then reused, so every request method in this class
     * fills and builds packets through this one instance.
     */
    private PacketBuilder mPacketBuilder;
    /**
     * Null until setManager is called. All sending, session lookup and listener registration go
     * through it, so connect, logout and every request fail with a NullPointerException before
     * then.
     */
    private RpcManager mManager;

    /**
     * Pending day-of-week flags for the next parent-control task request. getRepeatModeBuilder
     * creates it on demand. addParentControlTask and deleteParentControlTask set it back to null
     * after using it, while modifyParentControlTask leaves it in place.
     */
    private Gateway.RepeatMode.Builder mRmBuilder;

    /**
     * Taken from the runtime class, so it reads "GatewaySdk" here and would read a subclass's
     * simple name for a subclass instance. Every KLog call in this class uses it as its tag.
     */
    protected  String TAG = getClass().getSimpleName();

    /**
     * Holder idiom: INSTANCE is built when this nested class is first initialized. By Java
     * class-initialization rules, that happens once, on the first getInstance call, and is
     * thread-safe without explicit locking.
     */
    private static class SingletonHolder {
        private static final GatewaySdk INSTANCE = new GatewaySdk();
    }

    /**
     * Returns the same instance on every call. That instance carries the manager, packet builder
     * and repeat-mode state, so all callers share them.
     */
    public static GatewaySdk getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // 获得Rpcmanager对象
    public RpcManager getManager() {
        return mManager;
    }


    /**
     * Stores the manager and hands it the server-level callback in one step. Calling it again
     * replaces the manager used by every later request, and registers the new callback on the new
     * manager only.
     */
    public void setManager(RpcManager manager, RpcServerCallBack callBack) {

        mManager = manager;
        mManager.setServerCallback(callBack);
    }

    /**
     * Passes the address and session id straight to the manager. The session id used later as the
     * QPack source is read back from the manager by getQpack, not from this argument.
     */
    public void connect(String ip, int port, String sessionId) {
        mManager.serverConnect(ip, port, sessionId);
    }

    /**
     * Delegates to the manager, leaving this class's own state (packet builder, repeat-mode
     * builder, manager reference) untouched, so the same manager can be reused afterwards.
     */
    public void logout() {
        mManager.logout();
    }



    /**
     * Lazy creation without locking. The first caller creates the builder, and later callers get
     * the same object.
     */
    public PacketBuilder getPacketBuilder() {
        if (mPacketBuilder == null) {
            mPacketBuilder = new PacketBuilder();
        }
        return mPacketBuilder;
    }

    /**
     * Serializes the packet with protobuf toByteArray and hands the bytes to RpcMessageBuilder.
     * The source session comes from mManager, the destination from GatewayBaseApp's current value,
     * and the third argument is fixed at 0. The destination is read at call time, so changing it
     * in GatewayBaseApp affects the very next request.
     */
    private Qmessages.QPack getQpack(Gateway.Packet packet) {
        RpcMessageBuilder builder = new RpcMessageBuilder(mManager.getSessionId(),
                GatewayBaseApp.getInstance().getDstSessionId(), 0, packet.toByteArray());
        return builder.build();
    }

    /**
     * app 登录
     */
    public void appLogin(String account, String password, ProtocolListener<Gateway.RequestState,Void> callback) {
        // The listener is registered before the packet is built and sent, so it is already in
        // place if the reply comes back quickly.
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.LOGIN)
                .setParamCloudAccount(account, password)
                .build();
        // Logs only the message type rather than packet.toString(), so the account and password
        // placed in the packet do not appear in the log.
        KLog.d(TAG,"\n" + Gateway.MessageType.LOGIN);
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * 判断用户是否已绑定
     */
    public void checkUserBound(String account,
                               String password,
                               ProtocolListener<Gateway.RequestState, Void>  callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.CHECK_USER_BOUND)
                .setParamCloudAccount(account, password)
                .build();
        KLog.d(TAG,"\n" + Gateway.MessageType.CHECK_USER_BOUND);
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * Listener shape for queries: the first type argument is the decoded result (here a list of
     * cloud accounts), and the second is the RequestState. Commands elsewhere in this class use
     * RequestState with Void instead.
     */
    public void getBoundList(ProtocolListener<List<Gateway.CloudAccount>, Gateway.RequestState> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.GET_BOUND_LIST)
                .build();
        // This packet carries only a message type and no user parameters, so printing the whole
        // packet exposes nothing beyond the request kind.
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void getHostList(ProtocolListener<List<Gateway.Host>, Gateway.RequestState> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REQUEST_HOST_LIST)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void getSystemInfo(ProtocolListener<Gateway.SystemInfo, Gateway.RequestState> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REQUEST_SYSTEM_INFO)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void getWifiMode(ProtocolListener<Gateway.WifiMode,Gateway.RequestState> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REQUEST_WIFI_MODE)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * The WifiMode object is passed as is to the packet builder. The reply listener receives only
     * a RequestState, not the updated mode, so callers needing the new value must query again with
     * getWifiMode.
     */
    public void setWifiMode(Gateway.WifiMode wifiMode, ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.SET_WIFI_MODE)
                .setParamWifiMode(wifiMode)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void getGuestWifiInfo(ProtocolListener<Gateway.GuestWifi, Gateway.RequestState> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REQUEST_GUEST_WIFI_INFO)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * The six settings are forwarded to setParamGuestWifi in the same order. Like the other calls
     * carrying a password, it logs only the message type.
     */
    public void setGuestWifi(boolean enable,String ssid,boolean encrypt,String password,String start_time,String end_time,ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.SET_GUEST_WIFI)
                .setParamGuestWifi(enable,ssid, encrypt, password, start_time, end_time)
                .build();
        KLog.d(TAG,"\n" + Gateway.MessageType.SET_GUEST_WIFI);
        mManager.sendMessage(getQpack(packet));
    }

    public void getParentControlDevice(ProtocolListener<List<Gateway.Host>,Gateway.RequestState> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REQUEST_PARENT_CONTROL_DEVICE)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * The MAC address is the only parameter and selects which device's task list the gateway
     * returns. The result arrives as a list of ParentControlTask messages.
     */
    public void getParentControlTask(String macAddr,ProtocolListener<List<Gateway.ParentControlTask>,Gateway.RequestState> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REQUEST_PARENT_CONTROL_TASK)
                .setParamMacAddr(macAddr)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * Callers set the wanted days on the returned builder before calling addParentControlTask,
     * modifyParentControlTask or deleteParentControlTask, which read this same field. Repeated
     * calls return the same builder until one of the reset points sets it to null.
     */
    public Gateway.RepeatMode.Builder getRepeatModeBuilder() {
        if (mRmBuilder == null) {
            mRmBuilder = Gateway.RepeatMode.newBuilder();
            // Each day starts explicitly false, so a fresh builder only marks the days the caller
            // turns on afterwards.
            mRmBuilder.setMonday(false)
                    .setTuesday(false)
                    .setWednesday(false)
                    .setThursday(false)
                    .setFriday(false)
                    .setSaturday(false)
                    .setSunday(false);
        }
        return mRmBuilder;
    }

    /**
     * Requires getRepeatModeBuilder to have been called first, because mRmBuilder is dereferenced
     * directly. For example, getRepeatModeBuilder().setMonday(true).setFriday(true) followed by
     * this call sends a RepeatMode with Monday and Friday true and the other five days false.
     */
    public void addParentControlTask(String macAddr,boolean repeat,String startTime,String endTime,ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.ADD_PARENT_CONTROL_TASK)
                .setParamParentControlTask(macAddr,repeat,mRmBuilder.build(),startTime,endTime)
                .build();
        // Clearing after the build means the next getRepeatModeBuilder call starts again from all
        // days false, so this task's days do not carry into the next one.
        mRmBuilder = null;
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * Same packet layout as addParentControlTask but with the modify message type. mRmBuilder is
     * not cleared here, so days set for this call are still set on the builder returned by the
     * next getRepeatModeBuilder call.
     */
    public void modifyParentControlTask(String macAddr,boolean repeat,String startTime,String endTime,ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.MODIFY_PARENT_CONTROL_TASK)
                .setParamParentControlTask(macAddr,repeat,mRmBuilder.build(),startTime,endTime)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * Only the MAC address carries meaning. repeat is sent as false and both times as empty
     * strings, but mRmBuilder is still built into the packet, so getRepeatModeBuilder must have
     * been called before this too.
     */
    public void deleteParentControlTask(String macAddr,ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.DELETE_PARENT_CONTROL_TASK)
                .setParamParentControlTask(macAddr,false,mRmBuilder.build(),"","")
                .build();
        // Reset after building, as in addParentControlTask, so the next task request starts from a
        // builder with no days set.
        mRmBuilder = null;
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void checkInternetReachable(ProtocolListener<Gateway.RequestState, Void>  callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.CHECK_INTERNET_REACHABLE)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void checkFirewallStatus(ProtocolListener<Gateway.RequestState, Void>  callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.CHECK_FIREWALL_STATUS)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void openFirewallStatus(ProtocolListener<Gateway.RequestState, Void>  callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.OPEN_FIREWALL_STATUS)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void getSAInfo(ProtocolListener<Gateway.SuperAdmin,Gateway.RequestState> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REQUEST_SUPER_ADMIN_INFO)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * Account and password go into the super-admin parameter, not the cloud-account one that login
     * uses. Only the message type is logged.
     */
    public void verifySA(String account,String password, ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.VERIFY_SUPER_ADMIN)
                .setParamSuperAdmin(account,password)
                .build();
        KLog.d(TAG,"\n" + Gateway.MessageType.VERIFY_SUPER_ADMIN);
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * Uses the same super-admin parameter as verifySA; only the message type differs. The listener
     * gets a RequestState with no payload.
     */
    public void setSAInfo(String account,String password,ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.SET_SUPER_ADMIN)
                .setParamSuperAdmin(account,password)
                .build();
        KLog.d(TAG,"\n" + Gateway.MessageType.SET_SUPER_ADMIN);
        mManager.sendMessage(getQpack(packet));
    }

    public void getSmartBandWidth(ProtocolListener<Gateway.SmartBandwidth,Gateway.RequestState> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REQUEST_SMART_BANDWIDTH)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void setSmartBandWidth(Gateway.SmartBandwidth bandwidth, ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.SET_SMART_BANDWIDTH)
                .setParamSmartBandwidth(bandwidth)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }


    public void getHardDiskInfo(ProtocolListener<Gateway.HardDiskInfo,Gateway.RequestState> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REQUEST_HARD_DISK_INFO)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void formatHardDisk(ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.FORMAT_HARD_DISK)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void getWanSetting(ProtocolListener<Gateway.WanSetting,Gateway.RequestState> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REQUEST_WAN_SETTING)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * All three settings objects are passed together to setParamWanSetting alongside the WAN type.
     * The log line omits the packet, which may hold dial-up credentials.
     */
    public void setWanSetting(Gateway.WanType type,Gateway.StaticIpSetting staticIpSetting,Gateway.PppoeSetting pppoeSetting, ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.SET_WAN_SETTING)
                .setParamWanSetting(type,staticIpSetting,pppoeSetting)
                .build();
        KLog.d(TAG,"\n" + Gateway.MessageType.SET_WAN_SETTING);
        mManager.sendMessage(getQpack(packet));
    }

    public void getMasterWifiInfo(ProtocolListener<Gateway.WifiSetting,Gateway.RequestState> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REQUEST_MASTER_WIFI_INFO)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * Both band settings travel in one packet, with the first argument in the 2.4 GHz slot and the
     * second in the 5 GHz slot of setParamWifiSetting.
     */
    public void setMasterWifi(Gateway.WifiInfo wifi_2g,Gateway.WifiInfo wifi_5g, ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.SET_MASTER_WIFI)
                .setParamWifiSetting(wifi_2g,wifi_5g)
                .build();
        KLog.d(TAG,"\n" + Gateway.MessageType.SET_MASTER_WIFI);
        mManager.sendMessage(getQpack(packet));
    }

    public void getStbStatus(ProtocolListener<Gateway.PowerStatus,Gateway.RequestState> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REQUEST_STB_STATUS)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void setStbStatus(Gateway.PowerStatus powerStatus, ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.SET_STB_STATUS)
                .setParamPowerStatus(powerStatus)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * The result type is protobuf's ProtocolStringList, a list of strings read from a repeated
     * string field of the reply.
     */
    public void getMacFilterList(ProtocolListener<ProtocolStringList,Gateway.RequestState> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REQUEST_MAC_FILTER_LIST)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void addMacFilterDevice(String macAddr, ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.ADD_MAC_FILTER_DEVICE)
                .setParamMacAddr(macAddr)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void deleteMacFilterDevice(String macAddr, ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.DELETE_MAC_FILTER_DEVICE)
                .setParamMacAddr(macAddr)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void getLimitSpeedList(ProtocolListener<List<Gateway.SpeedLimit>,Gateway.RequestState> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REQUEST_LIMIT_SPEED_LIST)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * The MAC address and the integer limit are both passed to setParamSpeedLimit. The value is
     * sent as is, and no range check happens in this class.
     */
    public void addLimitSpeedDevice(String macAddr,int limit, ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.ADD_LIMIT_SPEED_DEVICE)
                .setParamSpeedLimit(macAddr,limit)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * Removal needs only the MAC address, sent through the same setParamMacAddr parameter used by
     * the MAC-filter calls.
     */
    public void deleteLimitSpeedDevice(String macAddr, ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.DELETE_LIMIT_SPEED_DEVICE)
                .setParamMacAddr(macAddr)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void getDeviceAboutInfo(ProtocolListener<Gateway.RouterInfo,Gateway.RequestState> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REQUEST_AP_DEVICE_INFO)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void rebootAp(ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REBOOT_AP)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void getSambaPassword(ProtocolListener<String,Gateway.RequestState> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REQUEST_SAMBA_PASSWORD)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void getApUuid(ProtocolListener<String,Gateway.RequestState> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REQUEST_AP_UUID)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * Reuses the cloud-account parameter from appLogin with its own message type. Only the type is
     * logged, keeping the password out of the log.
     */
    public void notifyUserBound(String account,String passWord, ProtocolListener<Gateway.RequestState, Void>  callback) {
        mManager.setProtocolCallback(callback);

        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.NOTIFY_USER_BOUND)
                .setParamCloudAccount(account,passWord)
                .build();
        KLog.d(TAG,"\n" + Gateway.MessageType.NOTIFY_USER_BOUND);
        mManager.sendMessage(getQpack(packet));
    }


    /**
     * Takes no listener: the earlier request's listener is cleared, so the ack does not reach it as
     * its own reply. The packet's destination comes from getQpack.
     */
    public void updateHomeShare(String dstSessionId) {
        mManager.setProtocolCallback(null);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.UPDATE_HOME_SHARE)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }


    /**
     * The share mode is read for the account given here. The account and password travel in the
     * packet, so only the message type is logged.
     */
    public void getHomeShareMode(String account, String passWord, ProtocolListener<Gateway.HomeShareMode,Gateway.RequestState> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REQUEST_HOME_SHARE_MODE)
                .setParamCloudAccount(account,passWord)
                .build();
        KLog.d(TAG,"\n" + Gateway.MessageType.REQUEST_HOME_SHARE_MODE);
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * Two parameters are set on the shared builder before the single build call, so the packet
     * carries both the account credentials and the new share mode.
     */
    public void setHomeShareMode(String account,String passWord,Gateway.HomeShareMode shareMode, ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.SET_HOME_SHARE_MODE)
                .setParamCloudAccount(account,passWord)
                .setParamHomeShareMode(shareMode)
                .build();
        KLog.d(TAG,"\n" + Gateway.MessageType.SET_HOME_SHARE_MODE);
        mManager.sendMessage(getQpack(packet));
    }

    public void getAuthorList(String account, String passWord, ProtocolListener<ProtocolStringList,Gateway.RequestState>   callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REQUEST_AUTHORIZATION_LIST)
                .setParamCloudAccount(account,passWord)
                .build();
        KLog.d(TAG,"\n" + Gateway.MessageType.REQUEST_AUTHORIZATION_LIST);
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * The user list is passed to setParamAuthorList together with the caller's account credentials
     * in the same packet. An empty list is forwarded as given, and this class does not check it.
     */
    public void setAuthorList(String account,String passWord,List<String> authorUserList,ProtocolListener<Gateway.RequestState, Void>  callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.SET_AUTHORIZATION_LIST)
                .setParamCloudAccount(account,passWord)
                .setParamAuthorList(authorUserList)
                .build();
        KLog.d(TAG,"\n" + Gateway.MessageType.SET_AUTHORIZATION_LIST);
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * Same pattern as updateHomeShare: the earlier listener is cleared, and the destination comes
     * from getQpack.
     */
    public void updateAlarmMessage(String dstSessionId) {
        mManager.setProtocolCallback(null);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.UPDATE_ALARM_MESSAGE)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void getSmartSocketDevices(ProtocolListener<List<Gateway.SmartSocket>,Gateway.RequestState> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.REQUEST_SMART_SOCKET_DEVICES)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * The seven device fields are forwarded in order to setParamSmartSocket. The packet includes
     * an encryption key, so only the message type is logged.
     */
    public void addSmartSocketDevice(String alias,
                                     String mac, boolean online, String ip, int port, String deviceId, String encryptKey, ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.ADD_SMART_SOCKET_DEVICE)
                .setParamSmartSocket(alias,mac,online, ip, port, deviceId, encryptKey)
                .build();
        KLog.d(TAG,"\n" + Gateway.MessageType.ADD_SMART_SOCKET_DEVICE);
        mManager.sendMessage(getQpack(packet));
    }

    /**
     * Only the MAC address is sent, through the same setParamMacAddr parameter used by the
     * MAC-filter and speed-limit calls.
     */
    public void deleteSmarSocketDevice(String macAddr, ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.DELETE_SMART_SOCKET_DEVICE)
                .setParamMacAddr(macAddr)
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

    public void modifySmarSocketDevice(String alias,String mac,ProtocolListener<Gateway.RequestState, Void> callback) {
        mManager.setProtocolCallback(callback);
        // Reuses the add-device parameter with only alias and MAC meaningful. The other fields are
        // filled with false, empty strings and port 0.
        Gateway.Packet packet = getPacketBuilder().setRequestType(Gateway.MessageType.MODIFY_SMART_SOCKET_DEVICE)
                .setParamSmartSocket(alias,mac,false,"",0,"","")
                .build();
        KLog.d(TAG,"\n" + packet.toString());
        mManager.sendMessage(getQpack(packet));
    }

}
