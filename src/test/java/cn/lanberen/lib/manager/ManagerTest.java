/*
 * Tests ActivityStackManager's popAllActivityExceptCurrent and the FingerprintManager wrapper. The
 * first test clears the singleton stack and starts three activities. It then asserts that only the
 * one whose class equals the given class survives, and that a subclass of that class is finished
 * with the rest. The second test checks that without fingerprint hardware nothing counts as
 * enrolled, and that authenticate followed by cancel never reports success.
 */
package cn.lanberen.lib.manager;

import android.app.Activity;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import cn.lanberen.lib.base.LibTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    @Test
    public void popAllExceptKeepsOnlyTheExactClasses() {
        ActivityStackManager manager = ActivityStackManager.getInstance();
        manager.exitApplication();
        // The two LibTestActivity instances enter the stack as they are set up, while the plain
        // Activity is pushed by hand, giving three in all.
        Activity keep = Robolectric.buildActivity(LibTestActivity.class).setup().get();
        Activity sub = Robolectric.buildActivity(LibTestActivity.Sub.class).setup().get();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        manager.pushOneActivity(other);
        assertEquals(3, manager.getStackSize());

        // Matching is on the exact class, so LibTestActivity.Sub is finished along with the plain
        // Activity.
        manager.popAllActivityExceptCurrent(LibTestActivity.class);

        assertEquals(1, manager.getStackSize());
        assertSame(keep, manager.currentActivity());
        assertFalse(keep.isFinishing());
        assertTrue(sub.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void fingerprintOnDeviceWithoutHardware() {
        FingerprintManager fingerprint = new FingerprintManager(RuntimeEnvironment.getApplication());
        assertFalse(fingerprint.hasEnrolledFingerprints());
        final boolean[] called = {false};
        fingerprint.authenticate(new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                called[0] = true;
            }
        });
        fingerprint.cancel();
        assertFalse(called[0]);
    }
}
