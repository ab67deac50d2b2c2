/*
 * Sets up and runs one launch of the app. First it starts the servers and publishes their
 * addresses as system properties, before any app code reads them. Then it registers the RpcManager
 * binder with Robolectric, so a bindService for that component gets it. After that comes an
 * optional login, then the launcher, plus at most one activity that the launcher starts right
 * away. The printed screen is what is visible after a fixed 3-second settle. An optional tap then
 * opens one more screen. All servers are stopped in a finally block, whatever fails in between.
 */
package cn.lanberen.smartcommunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.leancloud.controller.AVController;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.ixvilio.rpcsdk.GatewayTestBase;
import com.ixvilio.rpcsdk.rpc.RpcManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import gatewaystub.ForwardingServerStub;
import gatewaystub.GatewayHttpStub;
import gatewaystub.GatewayShareStub;
import standin.leancloud.LeanCloudServer;

/**
 * The README's start command (not part of the test suite): starts the stand-in servers on loopback,
 * boots the app's launcher under Robolectric as a user opens it and prints what the screen shows;
 * with -Dstart.phone and -Dstart.password it logs in first, so the launcher goes on to the main
 * screen; with -Dstart.tap=<text> it then taps what shows that text and prints the screen it opens.
 * As the host, it binds the manifest's RpcManager service for the app, with Android's TLS providers.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

    @Test
    public void start() throws Exception {
        LeanCloudServer leanCloud = new LeanCloudServer();
        leanCloud.start(LeanCloudServer.DEFAULT_PORT);
        // Set before anything on the app side reads it, so the app talks to the LeanCloudServer
        // started just above.
        System.setProperty("avoscloud.server", leanCloud.getUrl());
        ForwardingServerStub forwarding = new ForwardingServerStub(ForwardingServerStub.PORT, ForwardingServerStub.DEVICE_SESSION_ID);
        forwarding.start();
        GatewayHttpStub gateway = new GatewayHttpStub(GatewayHttpStub.PORT, "127.0.0.1", forwarding);
        gateway.start();
        // the gateway's file share, at this machine: its LAN address and ports are settings of the app
        GatewayShareStub share = new GatewayShareStub(java.nio.file.Files.createTempDirectory("gateway-disk").toFile());
        // The share's WebDAV and FTP ports are not fixed. They are read back after start and
        // passed on as properties.
        share.start(0, 0);
        System.setProperty("gateway.lan.host", "127.0.0.1");
        System.setProperty("gateway.webdav.port", String.valueOf(share.getWebdavPort()));
        System.setProperty("gateway.ftp.port", String.valueOf(share.getFtpPort()));
        GatewayTestBase.providers();
        Application app = RuntimeEnvironment.getApplication();
        // The shadow hands the binder from a freshly created RpcManager's `onBind` to any
        // bindService call for that component name.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RpcManager.class),
                Robolectric.buildService(RpcManager.class).create().get().onBind(new Intent(app, RpcManager.class)));
        try {
            String phone = System.getProperty("start.phone");
            if (phone != null) {
                // A one-element array lets the anonymous callback set a flag that the loop below
                // can read.
                final boolean[] done = {false};
                AVController.login(phone, System.getProperty("start.password"), new LogInCallback<AVUser>() {
                    @Override
                    public void done(AVUser user, AVException e) {
                        System.out.println(e == null ? "logged in as " + phone : "login failed: " + e.getMessage());
                        done[0] = true;
                    }
                });
                // Waits for the login reply, for at most 10 seconds, before the launcher starts.
                // That lets the launcher see the logged-in user.
                idle(() -> done[0]);
            }
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            // If the launcher started another activity during setup, that activity is built and
            // shown instead. Only one such hop is followed.
            Intent next = shadowOf(launcher).getNextStartedActivity();
            Activity shown = next == null ? launcher
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shown = show(shown);
            String tap = System.getProperty("start.tap");
            if (tap != null) {
                // The matching TextView often has no listener of its own, so the click goes to the
                // nearest ancestor that has one.
                View view = find(shown.getWindow().getDecorView(), tap);
                while (!view.hasOnClickListeners()) {
                    view = (View) view.getParent();
                }
                view.performClick();
                Intent opened = shadowOf(shown).getNextStartedActivity();
                show(Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get());
            }
        } finally {
            // Stops the servers in the reverse of their start order.
            share.stop();
            gateway.stop();
            forwarding.stop();
            leanCloud.stop();
        }
    }

    /**
     * Runs the main looper every 10 ms until the condition holds or 10 seconds pass. On timeout it
     * just returns without failing.
     */
    private static void idle(java.util.function.BooleanSupplier until) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static Activity show(Activity shown) throws InterruptedException {
        // The condition depends only on time, so every screen gets a full 3 seconds of looper work
        // before it is printed.
        long end = System.currentTimeMillis() + 3000;
        idle(() -> System.currentTimeMillis() > end);
        System.out.println("=== " + shown.getClass().getName());
        print(shown.getWindow().getDecorView());
        return shown;
    }

    /** The shown view whose text is the given one. */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree. Only non-empty texts are
        // printed, each indented by two spaces.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
