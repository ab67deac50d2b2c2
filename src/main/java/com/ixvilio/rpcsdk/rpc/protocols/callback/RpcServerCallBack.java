package com.ixvilio.rpcsdk.rpc.protocols.callback;

/**
 * Receives the server's connection outcomes: connected, disconnected or failed.
 */
public interface RpcServerCallBack {
    /**
     * When the server connect to the client
     */
    void onServerConnectSuccess();

    /**
     * When the server disconnect to the client
     */
    void onServerDisconnected();

    /**
     * When the server connect to the client failure
     */
    void onServerConnectFailure();
}
