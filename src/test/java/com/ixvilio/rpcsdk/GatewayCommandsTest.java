package com.ixvilio.rpcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvilio.rpcsdk.rpc.protocols.bean.Gateway;
import com.ixvilio.rpcsdk.rpc.protocols.builder.gatewayImpl.GatewaySdk;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import gatewaystub.ForwardingServerStub;

/** The gateway commands the time screens send, and their replies from the stand-in's state. */
public class GatewayCommandsTest extends GatewayTestBase {

    private final GatewaySdk sdk = GatewaySdk.getInstance();

    @Before
    public void connected() throws Exception {
        connect();
    }

    @Test
    public void systemInfoAndDeviceAbout() throws Exception {
        Reply<Gateway.SystemInfo, Gateway.RequestState> info = new Reply<>();
        sdk.getSystemInfo(info);
        info.await();
        assertEquals(0, (int) info.ack);
        assertTrue(info.state.getSuccess());
        assertEquals(100 * 1024, info.payload.getMaxSpeed());
        assertTrue(info.payload.getCpuPer() >= 0 && info.payload.getCpuPer() <= 100);
        assertTrue(info.payload.getMemPer() > 0 && info.payload.getMemPer() <= 100);

        Reply<Gateway.RouterInfo, Gateway.RequestState> about = new Reply<>();
        sdk.getDeviceAboutInfo(about);
        about.await();
        assertEquals("SN-" + ForwardingServerStub.DEVICE_SESSION_ID, about.payload.getSn());
        assertEquals("127.0.0.1", about.payload.getWanIp());
    }

    @Test
    public void stbPowerToggleIsKept() throws Exception {
        Reply<Gateway.PowerStatus, Gateway.RequestState> power = new Reply<>();
        sdk.getStbStatus(power);
        assertEquals(Gateway.PowerStatus.POWER_ON, power.await().payload);

        // RemoteControlActivity: 1 (on) toggles to POWER_OFF
        Gateway.PowerStatus toggled = power.payload.getNumber() == 1 ? Gateway.PowerStatus.POWER_OFF : Gateway.PowerStatus.POWER_ON;
        Reply<Gateway.RequestState, Void> set = new Reply<>();
        sdk.setStbStatus(toggled, set);
        assertTrue(set.await().payload.getSuccess());

        Reply<Gateway.PowerStatus, Gateway.RequestState> again = new Reply<>();
        sdk.getStbStatus(again);
        assertEquals(0, again.await().payload.getNumber());
    }

    @Test
    public void masterWifiAndWifiModeAreSavedAndReadBack() throws Exception {
        Reply<Gateway.WifiSetting, Gateway.RequestState> wifi = new Reply<>();
        sdk.getMasterWifiInfo(wifi);
        assertEquals("Gateway", wifi.await().payload.getWifi24G().getSsid());

        // WifiSettingActivity: one name for both bands, "-5g" added to the 5.8G one
        Reply<Gateway.RequestState, Void> save = new Reply<>();
        sdk.setMasterWifi(sdk.getPacketBuilder().set24gWifiInfo("Home", "pass2400"),
                sdk.getPacketBuilder().set58gWifiInfo("Home" + "-5g", "pass5800"), save);
        assertTrue(save.await().payload.getSuccess());
        Reply<Gateway.WifiSetting, Gateway.RequestState> read = new Reply<>();
        sdk.getMasterWifiInfo(read);
        read.await();
        assertEquals("Home", read.payload.getWifi24G().getSsid());
        assertEquals("pass2400", read.payload.getWifi24G().getPassword());
        assertEquals("Home-5g", read.payload.getWifi58G().getSsid());
        assertEquals("pass5800", read.payload.getWifi58G().getPassword());

        Reply<Gateway.RequestState, Void> mode = new Reply<>();
        sdk.setWifiMode(Gateway.WifiMode.THROUGH_WALL, mode);
        assertTrue(mode.await().payload.getSuccess());
        Reply<Gateway.WifiMode, Gateway.RequestState> readMode = new Reply<>();
        sdk.getWifiMode(readMode);
        assertEquals(3, readMode.await().payload.getNumber());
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

    @Test
    public void requestToAnotherGatewayIsAckedOffline() throws Exception {
        app.setDstSessionId("gw-unknown");
        Reply<Gateway.SystemInfo, Gateway.RequestState> info = new Reply<>();
        sdk.getSystemInfo(info);
        waitFor(() -> info.ack != null, 10000);
        assertEquals(1, (int) info.ack);
        assertNull(info.payload);
    }
}
