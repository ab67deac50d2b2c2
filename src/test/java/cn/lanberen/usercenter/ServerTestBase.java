package cn.lanberen.usercenter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.lanberen.leancloud.controller.AVController;
import cn.lanberen.smartcommunity.activities.GuideActivity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.leancloud.LeanCloudServer;

/**
 * Starts the LeanCloud stand-in on loopback for each test, logged out, on the app's own application.
 */
public abstract class ServerTestBase {
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "123456";
    protected final Application app = RuntimeEnvironment.getApplication();
    protected LeanCloudServer server;

    @Before
    public void startServer() throws Exception {
        server = new LeanCloudServer();
        server.start(0);
        System.setProperty("avoscloud.server", server.getUrl());
        AVOSCloud.initialize(app, "test-app", "test-key");
        AVUser.changeCurrentUser(null, true);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("avoscloud.server");
    }

    /** Idles the main looper until the condition holds (replies arrive there from the network). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether the app's reLogin ran since the last look: the guide opened and the user is logged out. */
    protected boolean reLoggedIn() {
        boolean guide = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            guide |= new ComponentName(app, GuideActivity.class).equals(intent.getComponent());
        }
        return guide && AVUser.getCurrentUser() == null;
    }

    /** Logs the user in through the app's account controller. */
    protected void login(String phone, String password) {
        AVController.login(phone, password, new LogInCallback() {
            @Override
            public void done(AVUser user, AVException e) {
            }
        });
        await(() -> AVUser.getCurrentUser() != null);
    }

    /** Waits for the activity to start another one and returns its intent. */
    protected static Intent awaitStarted(Activity activity) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The last SMS code the server printed for the phone. */
    protected String smsCode(String phone) {
        String code = null;
        Pattern pattern = Pattern.compile("SMS \\w+ code (\\d{6}) to " + phone);
        for (String line : server.log()) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                code = matcher.group(1);
            }
        }
        assertNotNull("no SMS to " + phone, code);
        return code;
    }
}
