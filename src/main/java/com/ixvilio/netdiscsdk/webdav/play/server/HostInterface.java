package com.ixvilio.netdiscsdk.webdav.play.server;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This device's IPv4 addresses of the interfaces that are up, loopback first: the play URLs name
 * localhost, so the play server binds there when it takes the first address.
 */
public class HostInterface {

    private static List<String> getHostAddresses() {
        List<String> loopback = new ArrayList<String>();
        List<String> others = new ArrayList<String>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        (address.isLoopbackAddress() ? loopback : others).add(address.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            // no interface can be read: no address
        }
        loopback.addAll(others);
        return loopback;
    }

    public static int getNHostAddresses() {
        return getHostAddresses().size();
    }

    public static String getHostAddress(int n) {
        List<String> addresses = getHostAddresses();
        return n < addresses.size() ? addresses.get(n) : "";
    }
}
