package com.ixvilio.netdiscsdk.webdav.play.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * Helpers of the local play server.
 */
public class Utils {

    /**
     * True when a server socket can be bound to host:port, i.e. the port is free there. An empty
     * host means every local address.
     */
    public static boolean checkPort(String host, int port) {
        ServerSocket socket = null;
        try {
            socket = new ServerSocket();
            socket.setReuseAddress(true);
            socket.bind(host == null || host.length() == 0
                    ? new InetSocketAddress(port) : new InetSocketAddress(host, port));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
