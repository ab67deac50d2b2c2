package cn.lanberen.smartcommunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.leancloud.controller.AVController;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gatewaystub.ForwardingServerStub;
import gatewaystub.GatewayHttpStub;
import standin.leancloud.LeanCloudServer;

/**
 * The README's start command (not part of the test suite): starts the stand-in servers on loopback,
 * boots the app's launcher under Robolectric as a user opens it and prints what the screen shows;
 * with -Dstart.phone and -Dstart.password it logs in first, so the launcher goes on to the main
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        LeanCloudServer leanCloud = new LeanCloudServer();
        leanCloud.start(LeanCloudServer.DEFAULT_PORT);
        System.setProperty("avoscloud.server", leanCloud.getUrl());
        ForwardingServerStub forwarding = new ForwardingServerStub(ForwardingServerStub.PORT, ForwardingServerStub.DEVICE_SESSION_ID);
        forwarding.start();
        GatewayHttpStub gateway = new GatewayHttpStub(GatewayHttpStub.PORT, "127.0.0.1", forwarding);
        gateway.start();
        try {
            String phone = System.getProperty("start.phone");
            if (phone != null) {
                final boolean[] done = {false};
                AVController.login(phone, System.getProperty("start.password"), new LogInCallback<AVUser>() {
                    @Override
                    public void done(AVUser user, AVException e) {
                        System.out.println(e == null ? "logged in as " + phone : "login failed: " + e.getMessage());
                        done[0] = true;
                    }
                });
                idle(() -> done[0]);
            }
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            Intent next = shadowOf(launcher).getNextStartedActivity();
            Activity shown = next == null ? launcher
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            long end = System.currentTimeMillis() + 3000;
            idle(() -> System.currentTimeMillis() > end);
            System.out.println("=== " + shown.getClass().getName());
            print(shown.getWindow().getDecorView());
        } finally {
            gateway.stop();
            forwarding.stop();
            leanCloud.stop();
        }
    }

    private static void idle(java.util.function.BooleanSupplier until) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void print(View view) {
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
