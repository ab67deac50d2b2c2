/*
 * Drives BeaconService end to end against a BleLock on Robolectric's Bluetooth shadows. setUp
 * grants fine location, fixes the device id, enables the adapter and stores a profile whose area
 * code matches the lock's. Each test authorises the phone's identity hash on the lock for one day
 * and starts the service through Configuration. It then triggers unlocks by auto lock, by
 * Configuration.UnLock or by a bare broadcast, idles the main looper and counts the lock's
 * answers, where "7" means the lock opened. tearDown destroys the service only if a test built it.
 */
package com.brimelix.service;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.brimelix.lockdevice.BleLock;
import com.brimelix.ndk.Configuration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeaconServiceTest {

    /**
     * One day in milliseconds. The 1000L factor makes the product a long, so it cannot overflow
     * int.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private Application app;
    private BluetoothAdapter adapter;
    private Configuration configuration;
    private BleLock lock;
    private ServiceController<BeaconService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This is the device id that GetMobileUniqueCode hashes, and the same hash is what each
        // test authorises on the lock.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        configuration = new Configuration(app);
        // Area code "0571" equals the lock's below; with a different code BleLock would answer
        // "8".
        configuration.setUserProfile("张三", "13800000000", "1-101", "0571");
        lock = new BleLock(adapter, "00:11:22:33:44:55", "0571");
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private void startService() {
        // StartBrimeLix only asks for the service to start. Robolectric records that intent and
        // the next line takes it, so the service is built from exactly the intent the app sent.
        configuration.StartBrimeLix();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BeaconService.class.getName(), intent.getComponent().getClassName());
        service = Robolectric.buildService(BeaconService.class, intent).create().startCommand(0, 1);
    }

    /** Runs the main looper until the lock has answered `count` commands (the connect hops over the scan thread). */
    private void idleUntilAnswers(int count) throws InterruptedException {
        // Gives up after 300 rounds of about 10 ms each, roughly three seconds, and does not fail
        // on timeout. Tests that expect no new answer use it as a bounded wait and then assert the
        // count.
        for (int i = 0; i < 300 && lock.getAnswers().size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void autoUnlockOpensWhenTheLockComesInRangeUntilSwitchedOff() throws Exception {
        lock.authorize(configuration.GetMobileUniqueCode(), System.currentTimeMillis() + DAY);
        startService();

        // The main looper is idled after the switch, before reading it back and advertising, so
        // work the service posted runs first.
        assertTrue(configuration.SetisAutoLock(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(configuration.GetisAutoLock());
        lock.advertise(adapter);
        idleUntilAnswers(1);
        assertEquals(Collections.singletonList("7"), lock.getAnswers());

        assertTrue(configuration.SetisAutoLock(false));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(configuration.GetisAutoLock());
        // With auto lock off, advertising again must not send a command; idleUntilAnswers(2) waits
        // its full time and the count stays at 1.
        lock.advertise(adapter);
        idleUntilAnswers(2);
        assertEquals(1, lock.getAnswers().size());
    }

    @Test
    public void anotherAppsUnlockBroadcastOpensNothingButUnLockStillOpens() throws Exception {
        lock.authorize(configuration.GetMobileUniqueCode(), System.currentTimeMillis() + DAY);
        // Here the lock advertises before the service starts. BleLock stores the scan result, so a
        // scan started later still reports it.
        lock.advertise(adapter);
        startService();

        // A broadcast carrying only the action, sent outside Configuration, yields no unlock
        // command, as the empty list of answers shows.
        app.sendBroadcast(new Intent(BeaconService.ACTION_UNLOCK));
        idleUntilAnswers(1);
        assertEquals(Collections.emptyList(), lock.getAnswers());

        assertTrue(configuration.UnLock());
        idleUntilAnswers(1);
        assertEquals(Collections.singletonList("7"), lock.getAnswers());
    }

    @Test
    public void withBluetoothOffNothingIsSentToTheLock() throws Exception {
        lock.authorize(configuration.GetMobileUniqueCode(), System.currentTimeMillis() + DAY);
        lock.advertise(adapter);
        startService();
        // Bluetooth goes off after the service has started, so the false results below reflect the
        // adapter state at call time, not at service start.
        shadowOf(adapter).setEnabled(false);

        assertFalse(configuration.VerifyBluetooth());
        assertFalse(configuration.UnLock());
        assertFalse(configuration.SetisAutoLock(true));
        assertFalse(configuration.GetisAutoLock());
        idleUntilAnswers(1);
        assertTrue(lock.getAnswers().isEmpty());
    }
}
