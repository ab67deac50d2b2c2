/*
 * Drives the gateway connection through its status broadcasts: a normal connect that fetches the
 * samba password, the forwarding server going away and a reconnect to a fresh one, a connect to a
 * port with nothing listening, and an idle link kept alive by heartbeats. Each test compares the
 * recorded statuses, in order, with the connected flag of the server manager.
 */
package com.ixvilio.rpcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvilio.rpcsdk.rpc.protocols.builder.gatewayImpl.GatewaySdk;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.Arrays;

import gatewaystub.ForwardingServerStub;

public class GatewayConnectionTest extends GatewayTestBase {

    @Test
    public void connectFetchesSambaPasswordThenServerGoneAndReconnect() throws Exception {
        connect();
        assertTrue(app.getServerManager().isServerConnected());
        // Once connected, the app's samba password is the one the forwarding stub hands out.
        assertEquals(forwarding.getSambaPassword(), app.getSambaPwd());

        // Stopping the stub drops the link from the server side; the client must notice and
        // broadcast the disconnected status.
        forwarding.stop();
        waitFor(() -> statuses.contains(GatewayBaseApp.EXTRA_CONNECT_DISCONNECTED), 10000);
        assertFalse(app.getServerManager().isServerConnected());

        // the server is back: connecting again (TimeMainActivity on status 1256) gives status 0 again
        forwarding = new ForwardingServerStub(ForwardingServerStub.PORT, ForwardingServerStub.DEVICE_SESSION_ID);
        forwarding.start();
        GatewaySdk.getInstance().connect("127.0.0.1", ForwardingServerStub.PORT, "app-session");
        waitFor(() -> statuses.size() == 3, 20000);
        // The three statuses, in order, are the first connect, the drop and the reconnect.
        assertEquals(Arrays.asList(0, 1, 0), statuses);
        assertTrue(app.getServerManager().isServerConnected());
    }

    @Test
    public void connectRefusedGivesFailure() throws Exception {
        int closedPort;
        // Port 0 lets the OS pick a free port; the socket is closed at the end of the try, so
        // nothing is listening there afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        GatewaySdk.getInstance().connect("127.0.0.1", closedPort, "app-session");
        waitFor(() -> !statuses.isEmpty(), 30000);
        // Only the failure status is broadcast, and no samba password is fetched.
        assertEquals(Arrays.asList(GatewayBaseApp.EXTRA_CONNECT_FAILURE), statuses);
        assertFalse(app.getServerManager().isServerConnected());
        assertEquals(null, app.getSambaPwd());
    }

    @Test
    public void heartbeatAfterIdleKeepsTheLink() throws Exception {
        connect();
        // 40 s with nothing written: the client sends a heartbeat, the server answers it
        waitFor(() -> forwarding.getHeartbeats() > 0, 60000);
        // Runs the main looper for 1 s more so that any late status broadcast would show up in the
        // list.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(app.getServerManager().isServerConnected());
        // No disconnect was recorded: the success from connect() is the only status.
        assertEquals(Arrays.asList(GatewayBaseApp.EXTRA_CONNECT_SUCCESS), statuses);
    }
}
