/*
 * Checks what happens when door control is opened from the home tab. With the bound IMEI,
 * BeaconService starts with that phone's hash and the banner shows one page per type-2 advert.
 * With an unknown IMEI, a check dialog comes first and the service starts only after it is
 * confirmed and the phone is bound. With Bluetooth disabled, confirming the dialog opens the
 * system Bluetooth settings.
 */
package cn.lanberen.smartcommunity.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.DoorControlMainActivity;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.brimelix.service.BeaconService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Door-control home: reached from the home tab, the phone's identity checked with the server (a new
 * phone verified and bound), the BLE service started, the advert banner, the Bluetooth-off dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorControlHomeTest extends DoorTestBase {

    private DoorControlMainActivity openDoorControl() {
        return next(openFromHome(), DoorControlMainActivity.class);
    }

    private cn.lanberen.smartcommunity.MainActivity openFromHome() {
        cn.lanberen.smartcommunity.MainActivity main = startMain();
        main.findViewById(R.id.lly_phone_control).performClick();
        return main;
    }

    @Test
    public void homeOpensDoorControlForTheBoundPhoneWithTheBanner() {
        DoorControlMainActivity door = openDoorControl();
        // A one-element array lets the await lambda keep the intent it found; a lambda cannot
        // assign a local variable.
        Intent[] service = new Intent[1];
        await(() -> (service[0] = beaconServiceStarted()) != null);
        assertEquals(BeaconService.class.getName(), service[0].getComponent().getClassName());
        // The hash expected for BOUND_IMEI.
        assertEquals("AA395307D027F3D", service[0].getStringExtra("imei_hash"));
        ConvenientBanner banner = door.findViewById(R.id.advert);
        await(() -> banner.getViewPager().getAdapter() != null);
        // The banner's page count must equal the number of type-2 Advert records on the server,
        // and there must be at least two of them.
        assertEquals(server.find("Advert", a -> a.get("type").getAsInt() == 2).size(), banner.getViewPager().getAdapter().getCount());
        assertTrue(banner.getViewPager().getAdapter().getCount() >= 2);
        // No dialog is shown for the phone that is already bound.
        assertNull(dialogText(door, "dialog", R.id.dialog_tv_content));
    }

    @Test
    public void aNewPhoneIsVerifiedAndBoundThenPassesTheCheck() {
        // An IMEI that is not bound in the seed data.
        setImei("860000000000002");
        DoorControlMainActivity door = openDoorControl();
        await(() -> dialogText(door, "dialog", R.id.dialog_tv_content) != null);
        assertEquals(app.getString(R.string.check_imei_info), dialogText(door, "dialog", R.id.dialog_tv_content));
        // The service must not start while the phone check is pending.
        assertNull(beaconServiceStarted());

        // Confirming verifies and binds the phone; success shows up as the opaerate_success toast.
        confirmDialog(door);
        await(() -> app.getString(R.string.opaerate_success).equals(ShadowToast.getTextOfLatestToast()));

        // Opening door control again passes the check: the service starts with the new phone's
        // hash, and no dialog appears.
        DoorControlMainActivity again = openDoorControl();
        Intent[] service = new Intent[1];
        await(() -> (service[0] = beaconServiceStarted()) != null);
        assertEquals("1D58ED0D5A3B796", service[0].getStringExtra("imei_hash"));
        assertNull(dialogText(again, "dialog", R.id.dialog_tv_content));
    }

    @Test
    public void withBluetoothOffTheDialogLeadsToTheBluetoothSettings() {
        shadowOf(adapter).setEnabled(false);
        DoorControlMainActivity door = openDoorControl();
        await(() -> dialogText(door, "dialog", R.id.dialog_tv_content) != null);
        assertTrue(dialogText(door, "dialog", R.id.dialog_tv_content).contains("蓝牙"));

        confirmDialog(door);
        // The dialog's right button starts the platform action
        // android.settings.BLUETOOTH_SETTINGS.
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(door).getNextStartedActivity().getAction());
    }
}
