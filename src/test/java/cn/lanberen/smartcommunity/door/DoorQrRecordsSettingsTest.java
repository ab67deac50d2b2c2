/*
 * Covers three flows from door control. On the household QR screen, the bitmap is decoded and its
 * leading segments are decrypted with Configuration. The unlock record list is paged by calling
 * the refresh layout's listener directly. On the settings screen, two entries must start lock
 * management and the application screen, the latter with typeWithJump 1.
 */
package cn.lanberen.smartcommunity.door;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.DoorControlApplyActivity;
import cn.lanberen.smartcommunity.activities.DoorControlMainActivity;
import cn.lanberen.smartcommunity.activities.DoorControlRecordActivity;
import cn.lanberen.smartcommunity.activities.DoorControlScanOpenLockActivity;
import cn.lanberen.smartcommunity.activities.DoorLockManageActivity;
import cn.lanberen.smartcommunity.activities.DoorOpenLockSettingActivity;

import com.brimelix.ndk.Configuration;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * From the door-control home: the household open-door QR code, the unlock records paged, the door
 * settings menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorQrRecordsSettingsTest extends DoorTestBase {

    private DoorControlMainActivity openDoorControl() {
        cn.lanberen.smartcommunity.MainActivity main = startMain();
        main.findViewById(R.id.lly_phone_control).performClick();
        return next(main, DoorControlMainActivity.class);
    }

    /** The text of the QR code in the bitmap (drawn on white: the code's light modules are transparent). */
    static String decode(Bitmap code) throws Exception {
        // Reads the bitmap row by row into an ARGB array of width × height.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // A fully transparent pixel has all channels at 0, which RGBLuminanceSource would read
            // as black, so it is turned white first.
            if (Color.alpha(pixels[i]) == 0) {
                pixels[i] = Color.WHITE;
            }
        }
        // HybridBinarizer reduces luminance to black and white; if QRCodeReader finds no code it
        // throws, and the throws clause passes that to the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
    }

    @Test
    public void householdQrCodeCarriesThisPhone() throws Exception {
        DoorControlMainActivity door = openDoorControl();
        door.findViewById(R.id.rly_scan_qrcode).performClick();
        DoorControlScanOpenLockActivity scan = next(door, DoorControlScanOpenLockActivity.class);

        ImageView image = scan.findViewById(R.id.iv_san_qrcode);
        String payload = decode(((BitmapDrawable) image.getDrawable()).getBitmap());
        Configuration configuration = new Configuration(app);
        // The payload is 264 characters long. Its first 22 decrypt to "P@AU", and the next 22
        // decrypt to the hash BeaconService receives for BOUND_IMEI.
        assertEquals(264, payload.length());
        assertEquals("P@AU", configuration.aesDecString(payload.substring(0, 22)));
        assertEquals("AA395307D027F3D", configuration.aesDecString(payload.substring(22, 44)));
    }

    @Test
    public void unlockRecordsArePagedLatestFirst() throws Exception {
        DoorControlMainActivity door = openDoorControl();
        door.findViewById(R.id.rly_record).performClick();
        DoorControlRecordActivity records = next(door, DoorControlRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.recycler_view);
        SwipyRefreshLayout refresh = records.findViewById(R.id.refresh_layout);
        // The first page holds 10 records; while more may follow, the layout allows both
        // directions.
        await(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(SwipyRefreshLayoutDirection.BOTH, refresh.getDirection());

        // The private mListener field is read by reflection so a bottom pull can be triggered
        // without a touch gesture.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipyRefreshLayout.OnRefreshListener more = (SwipyRefreshLayout.OnRefreshListener) listener.get(refresh);
        // Each bottom refresh appends the next page: 10 becomes 20, then 25 when the last page
        // holds only 5 records.
        more.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        await(() -> list.getAdapter().getItemCount() == 20);
        more.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        await(() -> list.getAdapter().getItemCount() == 25);
        // Once a short page shows there is nothing more, the layout allows only the top pull.
        assertEquals(SwipyRefreshLayoutDirection.TOP, refresh.getDirection());
    }

    @Test
    public void doorSettingsOpenLockManagementAndTheApplication() {
        DoorControlMainActivity door = openDoorControl();
        door.findViewById(R.id.iv_person_center).performClick();
        DoorOpenLockSettingActivity settings = next(door, DoorOpenLockSettingActivity.class);

        settings.findViewById(R.id.rl_device_list).performClick();
        // rl_device_list starts DoorLockManageActivity.
        assertEquals(DoorLockManageActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.rl_config_gy).performClick();
        Intent apply = shadowOf(settings).getNextStartedActivity();
        assertEquals(DoorControlApplyActivity.class.getName(), apply.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing typeWithJump fails this assertion instead of
        // passing by chance.
        assertEquals(1, apply.getIntExtra("typeWithJump", 0));
    }
}
