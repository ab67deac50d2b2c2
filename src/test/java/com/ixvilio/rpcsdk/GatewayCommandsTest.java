package com.ixvilio.rpcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvilio.rpcsdk.rpc.protocols.bean.Gateway;
import com.ixvilio.rpcsdk.rpc.protocols.builder.gatewayImpl.GatewaySdk;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** The SDK's rules beside the screens' commands (TimeJobsTest): a bound-user check, and the one listener after an update. */
public class GatewayCommandsTest extends GatewayTestBase {

    private final GatewaySdk sdk = GatewaySdk.getInstance();

    @Before
    public void connected() throws Exception {
        connect();
    }

    @Test
    public void checkUserBoundSucceedsForTheBoundUserOnly() throws Exception {
        Reply<Gateway.RequestState, Void> bound = new Reply<>();
        sdk.checkUserBound(PHONE, PWD, bound);
        assertTrue(bound.await().payload.getSuccess());

        Reply<Gateway.RequestState, Void> other = new Reply<>();
        sdk.checkUserBound("13900000000", "00000000", other);
        other.await();
        assertNull(other.payload);
        assertEquals(1, (int) other.error);
    }

    @Test
    public void alarmUpdateThenACallNoScreenMakes() throws Exception {
        // the last listener is the samba password's (a String payload): the update's ack must not reach it
        sdk.updateAlarmMessage("");
        waitFor(() -> forwarding.getAlarmMessageUpdates() == 1, 10000);
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }

        Reply<List<Gateway.Host>, Gateway.RequestState> hosts = new Reply<>();
        sdk.getHostList(hosts);
        hosts.await();
        assertEquals(0, (int) hosts.ack);
        assertTrue(hosts.state.getSuccess());
        assertTrue(hosts.payload.isEmpty());
    }
}
