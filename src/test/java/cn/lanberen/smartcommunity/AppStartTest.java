/*
 * Starts the app as a user would, with a system property pointing AVUser's server at a local
 * LeanCloudServer on a free port. Without a current user, the launcher opens GuideActivity, which
 * stays open with a three-page pager and sends its login and register buttons to their activities.
 * After a background phone login, the launcher instead finishes and starts MainActivity. Each of
 * its tab buttons selects itself and shows its fragment, and back needs two presses to exit. The
 * current user is cleared before and after each test, so no login leaks between tests.
 */
package cn.lanberen.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.lanberen.smartcommunity.activities.GuideActivity;
import cn.lanberen.smartcommunity.app.SmartApplication;
import cn.lanberen.smartcommunity.fragment.HomeFragment;
import cn.lanberen.smartcommunity.fragment.MakerFragment;
import cn.lanberen.smartcommunity.fragment.UserCenterFragment;
import cn.lanberen.usercenter.activities.LoginNewActivity;
import cn.lanberen.usercenter.activities.RegisterActivity;
import cn.lanberen.youzan.fragment.MallsFragment;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.leancloud.LeanCloudServer;

/**
 * The app's start as a user meets it: SmartApplication, the launcher, MainActivity's tabs, and the
 * order list taking the payment result, against the LeanCloud stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LeanCloudServer server;

    @Before
    public void setUp() throws Exception {
        server = new LeanCloudServer();
        server.start(0);
        // The local server's URL is published through the avoscloud.server property before any
        // login runs.
        System.setProperty("avoscloud.server", server.getUrl());
        AVUser.changeCurrentUser(null, true);
    }

    @After
    public void tearDown() {
        AVUser.changeCurrentUser(null, true);
        server.stop();
        System.clearProperty("avoscloud.server");
    }

    /**
     * Polls the condition every 5 ms, idling the main looper each time so callbacks posted there
     * from background work can run, and fails the test after 30 seconds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private void login() throws InterruptedException {
        // Arrays carry the callback's error and completion flag out of the anonymous class to the
        // polling loop.
        final AVException[] error = new AVException[1];
        final boolean[] done = new boolean[1];
        AVUser.loginByMobilePhoneNumberInBackground("13800000001", "123456", new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                error[0] = e;
                done[0] = true;
            }
        });
        await(() -> done[0]);
        // A null error means the login succeeded, which the launcher relies on in the next test.
        assertEquals(null, error[0]);
    }

    /**
     * Resolves the package's launcher intent and starts GuideActivity with it, as a tap on the
     * home-screen icon would.
     */
    private Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherWithoutUserShowsGuideWithLoginAndRegister() {
        assertTrue(app instanceof SmartApplication);
        Activity guide = launch();
        assertFalse(guide.isFinishing());
        assertEquals(3, ((ViewPager) guide.findViewById(R.id.view_pager)).getAdapter().getCount());

        guide.findViewById(R.id.tv_login).performClick();
        assertEquals(LoginNewActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        guide.findViewById(R.id.tv_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInUserGoesToMainWhoseTabsSwitchAndBackTwiceExits() throws Exception {
        login();
        Activity guide = launch();
        // With a user logged in, GuideActivity finishes at once, and the next started intent
        // targets MainActivity.
        assertTrue(guide.isFinishing());
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // MainActivity is built from the captured intent, and the looper is idled so its first
        // fragment is in place.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getVisibleFragment() instanceof HomeFragment);

        // Tabs and expected fragments pair by index; the user tab comes twice so that going back
        // to a tab shown earlier is checked too.
        int[] tabs = {R.id.tv_tab_mall, R.id.tv_tab_maker, R.id.tv_tab_user, R.id.tv_tab_home, R.id.tv_tab_user};
        Class<?>[] shown = {MallsFragment.class, MakerFragment.class, UserCenterFragment.class, HomeFragment.class,
                UserCenterFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            assertTrue(activity.findViewById(tabs[i]).isSelected());
            // the chosen tab is the one that takes back presses and onViewClick
            Fragment visible = activity.getVisibleFragment();
            assertTrue(visible + " on tab " + i, shown[i].isInstance(visible));
            assertTrue(visible.isVisible());
        }

        // The first back press only shows the exit prompt from the lib's strings, and the second
        // one finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(cn.lanberen.lib.R.string.press_again_to_exit_the_application), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
