/*
 * Contract for the device RPC client. It sets the service-discovery endpoint, connects to a device
 * by host, port and session ID, and reports connection and login state. It also sends
 * Qmessages.QPack requests, and connection and protocol events reach the RpcServerCallBack and
 * ProtocolListener given to the two setters.
 */
package com.ixvilio.rpcsdk.rpc;

import android.support.annotation.NonNull;

import com.ixvilio.rpcsdk.rpc.protocols.bean.Qmessages;
import com.ixvilio.rpcsdk.rpc.protocols.callback.ProtocolListener;
import com.ixvilio.rpcsdk.rpc.protocols.callback.RpcServerCallBack;

public interface ServerManager{
/*====================================获取设备=================================================*/
    /**
     * 设置RPC服务发现链接
     * @param serverEndpoint 传入api地址
     */
    void setServerEndpoint(@NonNull String serverEndpoint);

    /**
     * 获取会话ID。
     */
    String getSessionId();
/*================================ 设备连接==================================================*/
    /**
     * 根据IP和端口连接指定路由设备。
     */
    void serverConnect(String host,int port,String sessionId);

    /**
     * 设置设备联接监听回调。
     */
    void setServerCallback(@NonNull RpcServerCallBack callBack);

    /**
     * 判断设备联接状态。
     */
    boolean isServerConnected();

    /**
     * 判断API调用是否在登录状态。
     */
    boolean isLogged();

    /**
     * 设置协议回调。
     */
    void setProtocolCallback(@NonNull ProtocolListener callback);

    /**
     * 退出登录。
     */
    void logout();

    /**
     * 发送请求。
     */
    void sendMessage(@NonNull Qmessages.QPack pack);

}
