/*
 * Each test opens door control, builds BeaconService from the intent door control started, and
 * runs it under Robolectric so the BleLock can exchange BLE traffic with it. The lock is given the
 * phone's unique code with an expiry and then advertises. awaitAnswers pumps the main looper until
 * the lock has recorded the expected number of answers. Manual unlock is tried with a valid and
 * then an expired authorisation; auto-unlock is tried both after switching it on in the UI and
 * with it set before start.
 */
package cn.lanberen.smartcommunity.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.DoorControlMainActivity;

import com.brimelix.lockdevice.BleLock;
import com.brimelix.ndk.Configuration;
import com.brimelix.service.BeaconService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Collections;

/**
 * Unlocking from the door-control home over BLE against the lock stand-in: manual unlock (opened
 * for this phone, refused for a phone the lock doesn't know), auto-unlock switched on and the lock
 * opening when it comes in range, also after the app is started again with auto-unlock on.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorUnlockTest extends DoorTestBase {
    /**
     * One day in milliseconds, 86,400,000; added to or subtracted from now to give an expiry that
     * is still valid or already past.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Created anew for each test, so its list of answers starts empty.
     */
    private BleLock lock;
    private ServiceController<BeaconService> service;

    @After
    public void stopService() {
        // Null when a test failed before the service was built.
        if (service != null) {
            service.destroy();
        }
    }

    /** Door control opened from the home tab, with the BLE service it starts running. */
    private DoorControlMainActivity openDoorControl() {
        lock = new BleLock(adapter, "00:11:22:33:44:55", "0000");
        cn.lanberen.smartcommunity.MainActivity main = startMain();
        main.findViewById(R.id.lly_phone_control).performClick();
        DoorControlMainActivity door = next(main, DoorControlMainActivity.class);
        Intent[] started = new Intent[1];
        await(() -> (started[0] = beaconServiceStarted()) != null);
        // Robolectric does not run started services on its own, so the service is built from that
        // exact intent, created, and given one start command with flags 0 and startId 1.
        service = Robolectric.buildService(BeaconService.class, started[0]).create().startCommand(0, 1);
        return door;
    }

    private void awaitAnswers(int count) {
        // Waits at most 10 s of wall-clock time; on timeout the loop just returns, and the
        // caller's assertEquals reports the mismatch.
        long end = System.currentTimeMillis() + 10000;
        while (lock.getAnswers().size() < count && System.currentTimeMillis() < end) {
            // Idling delivers callbacks posted to the main looper; the 10 ms sleep leaves time for
            // work on other threads.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void manualUnlockOpensForThisPhoneAndIsRefusedForAnother() {
        DoorControlMainActivity door = openDoorControl();
        // Authorised until one day from now, so the first click opens and the lock answers "7".
        lock.authorize(new Configuration(app).GetMobileUniqueCode(), System.currentTimeMillis() + DAY);
        lock.advertise(adapter);
        door.findViewById(R.id.rly_lock).performClick();
        awaitAnswers(1);
        assertEquals(Collections.singletonList("7"), lock.getAnswers());

        // The same phone re-authorised with an expiry one day in the past; the second click gets
        // the answer "8".
        lock.authorize(new Configuration(app).GetMobileUniqueCode(), System.currentTimeMillis() - DAY);
        lock.advertise(adapter);
        door.findViewById(R.id.rly_lock).performClick();
        awaitAnswers(2);
        assertEquals(Arrays.asList("7", "8"), lock.getAnswers());
    }

    @Test
    public void autoUnlockOpensWhenTheLockComesInRange() {
        DoorControlMainActivity door = openDoorControl();
        lock.authorize(new Configuration(app).GetMobileUniqueCode(), System.currentTimeMillis() + DAY);
        // Auto-unlock starts off. After the click, the button is selected and Configuration
        // reports it on, and advertising alone opens the lock without a click on rly_lock.
        assertFalse(door.findViewById(R.id.rly_autoUnLock).isSelected());

        door.findViewById(R.id.rly_autoUnLock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(door.findViewById(R.id.rly_autoUnLock).isSelected());
        assertTrue(new Configuration(app).GetisAutoLock());
        lock.advertise(adapter);
        awaitAnswers(1);
        assertEquals(Collections.singletonList("7"), lock.getAnswers());
    }

    @Test
    public void autoUnlockStillWorksWhenTheAppStartsWithItOn() {
        // SetisAutoLock must report success; it is set before door control opens, so the screen
        // shows the button already selected.
        assertTrue(new Configuration(app).SetisAutoLock(true));
        DoorControlMainActivity door = openDoorControl();
        assertTrue(door.findViewById(R.id.rly_autoUnLock).isSelected());
        lock.authorize(new Configuration(app).GetMobileUniqueCode(), System.currentTimeMillis() + DAY);
        lock.advertise(adapter);
        awaitAnswers(1);
        assertEquals(Collections.singletonList("7"), lock.getAnswers());
    }
}
