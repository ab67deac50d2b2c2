package com.ixvilio.rpcsdk.rpc.transfer.callback;

import org.apache.mina.core.session.IoSession;

/**
 * connect listener
 */

public interface OnServerConnectListener {

    /**
     * Called each time when start to connect with server
     * @param serverIP ip address
     * @param port connect port
     */
    void onServerConnectStart(String serverIP, int port);
    /**
     * Called each time when connect to server success
     * @param serverIP ip address
     * @param port port connect port
     */
    void onServerConnectSuccess(String serverIP, int port, IoSession session);

    /**
     * Called each time when connect to server fail.
     * @param serverIP ip address
     * @param port connect port
     */
    void onServerConnectFailure(String serverIP, int port);
}
