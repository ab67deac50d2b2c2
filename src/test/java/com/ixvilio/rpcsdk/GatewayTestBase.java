/*
 * Base for the gateway tests. Before each test it starts the forwarding and HTTP stubs on
 * loopback, registers a local receiver that appends every connection status to a list, and makes
 * the app's bind to RpcManager return a service built by Robolectric. The tests then call
 * GatewaySdk and use waitFor, which keeps running the main looper so that replies from network
 * threads are delivered. tearDown undoes each step, so the fixed stub ports are free again for the
 * next test.
 */
package com.ixvilio.rpcsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ixvilio.rpcsdk.rpc.RpcManager;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Qmessages;
import com.ixvilio.rpcsdk.rpc.protocols.builder.gatewayImpl.GatewaySdk;
import com.ixvilio.rpcsdk.rpc.protocols.callback.ProtocolListener;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jsse.provider.BouncyCastleJsseProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import gatewaystub.ForwardingServerStub;
import gatewaystub.GatewayHttpStub;

/**
 * Runs the app's gateway side as the program joins it, on the manifest's SmartApplication: its
 * GatewayBaseApp binds RpcManager when an activity is created, against the HTTP API and
 * forwarding-server stand-ins on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class GatewayTestBase {

    protected static final String PHONE = GatewayHttpStub.SEED_PHONE;
    /**
     * The password is the phone number without its first three characters; a phone of
     * "13900000000" would give "00000000".
     */
    protected static final String PWD = PHONE.substring(3);

    protected ForwardingServerStub forwarding;
    protected GatewayHttpStub http;
    protected GatewayBaseApp app;
    /**
     * Only ever touched on the test thread: the receiver runs while idle() runs the main looper,
     * and the tests read the list between idle() calls.
     */
    protected final List<Integer> statuses = new ArrayList<>();
    private ServiceController<RpcManager> service;

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every status arrives under the one action, with the code in the extra; 99 is
            // recorded if the extra is absent.
            statuses.add(intent.getIntExtra(GatewayBaseApp.EXTRA_KEY_SERVER_STATUS, 99));
        }
    };

    @BeforeClass
    public static void providers() {
        // What Android has built in: BKS key stores and KeyManagerFactory "X509".
        // The code's suites are TLS_RSA ones, which Android offers and newer JDK updates disable.
        String disabled = Security.getProperty("jdk.tls.disabledAlgorithms");
        // The entry is replaced with "NULL" instead of being removed, so the comma-separated list
        // stays well-formed wherever the entry sat.
        if (disabled != null && disabled.contains("TLS_RSA_*")) {
            Security.setProperty("jdk.tls.disabledAlgorithms", disabled.replace("TLS_RSA_*", "NULL"));
        }
        // another test class may have added BC alone already
        if (Security.getProvider("BC") == null) {
            // addProvider puts the provider last, so it is found when asked for by name.
            Security.addProvider(new BouncyCastleProvider());
        }
        if (Security.getProvider("BCJSSE") == null) {
            Security.addProvider(new BouncyCastleJsseProvider());
        }
    }

    @Before
    public void startUp() throws Exception {
        forwarding = new ForwardingServerStub(ForwardingServerStub.PORT, ForwardingServerStub.DEVICE_SESSION_ID);
        forwarding.start();
        // The HTTP stub is handed the forwarding stub, so it starts only after the forwarding stub
        // is running.
        http = new GatewayHttpStub(GatewayHttpStub.PORT, "127.0.0.1", forwarding);
        http.start();

        app = (GatewayBaseApp) RuntimeEnvironment.getApplication();
        // Registered before any connect, so the first status is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(statusReceiver,
                new IntentFilter(GatewayBaseApp.ACTION_CONNECT_SUCCESS));
        service = Robolectric.buildService(RpcManager.class).create();
        // When the app binds to the RpcManager component, it gets the binder of this
        // Robolectric-built service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RpcManager.class),
                service.get().onBind(new Intent(app, RpcManager.class)));
        // the first activity makes GatewayBaseApp bind the service
        Robolectric.buildActivity(Activity.class).create();
        // Runs the bind and its callbacks posted on the main looper before the test starts.
        idle();
    }

    @After
    public void tearDown() {
        // The receiver is removed first, so broadcasts during teardown do not reach the list.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(statusReceiver);
        service.destroy();
        // Both stubs use fixed ports and must stop so the next test can bind them again.
        forwarding.stop();
        http.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (replies arrive from network threads). */
    protected static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        // Idling before the first check lets messages already posted count. The loop fails with
        // "timed out" once the deadline passes and otherwise polls every 10 ms.
        idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    /** Connect with the HTTP login's host and session, then the device session from the device list (as the dashboard). */
    protected void connect() throws Exception {
        GatewaySdk.getInstance().connect("127.0.0.1", ForwardingServerStub.PORT, "app-session");
        waitFor(() -> statuses.contains(GatewayBaseApp.EXTRA_CONNECT_SUCCESS), 20000);
        // The device session is set only after the success status arrives; the samba password
        // fetch is awaited after that.
        app.setDstSessionId(ForwardingServerStub.DEVICE_SESSION_ID);
        waitFor(() -> app.getSambaPwd() != null, 10000);
    }

    /** Records what a GatewaySdk call gets back. */
    protected static class Reply<R, T> implements ProtocolListener<R, T> {
        R payload;
        T state;
        Integer ack;
        Integer error;

        @Override
        public void onRpcMessageReceived(String srcSessionId, String dstSessionId, int requestType, R payload, T state) {
            this.payload = payload;
            this.state = state;
        }

        @Override
        public void onMessageSent(Qmessages.QPack packet) {
        }

        @Override
        public void onReceivedError(int error) {
            this.error = error;
        }

        @Override
        public void onRpcAckReceived(String messageId, int ackCode) {
            ack = ackCode;
        }

        boolean done() {
            // A reply counts as complete once it has an ack and at least one of payload, state or
            // error. A request that is never acked makes await time out.
            return ack != null && (payload != null || state != null || error != null);
        }

        Reply<R, T> await() throws Exception {
            // Gives the reply 10 s, running the main looper while it waits; it returns itself so a
            // field can be read in the same expression.
            waitFor(this::done, 10000);
            return this;
        }
    }
}
