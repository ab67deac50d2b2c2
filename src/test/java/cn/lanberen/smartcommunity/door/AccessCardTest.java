/*
 * Drives the app with Robolectric from the main screen into lock management. It opens the
 * authorisation list for the first room and fills the card tab with a remark name and a type,
 * after which the list starts the QR scanner. Each test gives the scanner a card code, either by
 * calling handleResult directly or by returning a generated PNG from the image picker. It then
 * confirms the scanner's dialog and checks the RoomMember record the server holds for that card
 * number. openCardTab sets the manage and rooms fields so the first test can later pass results
 * back into lock management and read the refreshed member list.
 */
package cn.lanberen.smartcommunity.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.DoorControlMainActivity;
import cn.lanberen.smartcommunity.activities.DoorLockAuthorizedListActivity;
import cn.lanberen.smartcommunity.activities.DoorLockManageActivity;
import cn.lanberen.smartcommunity.activities.DoorOpenLockSettingActivity;
import cn.lanberen.smartcommunity.activities.QRCodeScannerActivity;
import cn.lanberen.smartcommunity.fragment.DoorAccessControlFragment;

import com.brimelix.data.Encrypt;
import com.brimelix.ndk.Configuration;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Registering an access card (门禁授权 → 使用门禁卡): the card's QR code scanned by the camera (a
 * wrong code refused) or read from a picked image, decrypted, bound to the room and listed there.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessCardTest extends DoorTestBase {

    /**
     * Set by openCardTab and used after the scan, when the list's result is delivered back into
     * lock management with receiveResult.
     */
    private DoorLockManageActivity manage;
    /**
     * The rooms list of lock management; row 0 is the room whose member list is read after the
     * card is bound.
     */
    private RecyclerView rooms;

    /** The card tab of the authorisation screen reached from lock management, with a remark name and type. */
    private DoorLockAuthorizedListActivity openCardTab(String name, int typeButton) {
        cn.lanberen.smartcommunity.MainActivity main = startMain();
        main.findViewById(R.id.lly_phone_control).performClick();
        DoorControlMainActivity door = next(main, DoorControlMainActivity.class);
        door.findViewById(R.id.iv_person_center).performClick();
        DoorOpenLockSettingActivity settings = next(door, DoorOpenLockSettingActivity.class);
        settings.findViewById(R.id.rl_device_list).performClick();
        manage = next(settings, DoorLockManageActivity.class);
        // text_view1 only becomes visible once lock management has loaded, so the test waits for
        // it before clicking it.
        await(() -> manage.findViewById(R.id.text_view1).getVisibility() == View.VISIBLE);
        rooms = manage.findViewById(R.id.recycler_view);
        // Selects the first room before opening the authorisation list; the scanner's result is
        // later expected to carry ROOM_101 as choiceId.
        row(rooms, 0).performClick();
        manage.findViewById(R.id.text_view1).performClick();
        DoorLockAuthorizedListActivity list = next(manage, DoorLockAuthorizedListActivity.class);
        // The card tab is found by its fragment type, not by its position among the list's
        // fragments.
        View tab = cardFragment(list).getView();
        // Waits until tv_address has text, so the name and type are entered on a tab that has
        // loaded its room.
        await(() -> ((TextView) tab.findViewById(R.id.tv_address)).getText().length() > 0);
        ((EditText) tab.findViewById(R.id.ed_phone)).setText(name);
        tab.findViewById(typeButton).performClick();
        // With name and type set, this click makes the list start QRCodeScannerActivity, which
        // scanner() then asserts and builds.
        tab.findViewById(R.id.btn_door_control_authorized).performClick();
        return list;
    }

    /**
     * Fails with an AssertionError when no DoorAccessControlFragment is attached, instead of
     * returning null.
     */
    private static Fragment cardFragment(DoorLockAuthorizedListActivity list) {
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DoorAccessControlFragment) {
                return fragment;
            }
        }
        throw new AssertionError("no card tab");
    }

    /**
     * Builds the scanner from the exact intent the list started, so it receives the extras the
     * list passed.
     */
    private static QRCodeScannerActivity scanner(Activity list) {
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(QRCodeScannerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(QRCodeScannerActivity.class, intent).setup().get();
    }

    /** Confirms the scanner's dialog and waits for the binding to finish the scanner. */
    private static void confirmCard(QRCodeScannerActivity scanner) {
        // Idling the main looper runs posted work, so the dialog fragment exists before it is
        // looked up by tag "dialog".
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) scanner.getSupportFragmentManager().findFragmentByTag("dialog");
        // Both tests pick btn_authorized_relative, so the dialog text must contain "老人".
        assertTrue(((TextView) dialog.getView().findViewById(R.id.tv_content)).getText().toString().contains("老人"));
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        // Binding completes asynchronously; afterwards the scanner must have finished with
        // RESULT_OK and the room chosen in openCardTab as choiceId.
        await(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals(ROOM_101, shadowOf(scanner).getResultIntent().getStringExtra("choiceId"));
    }

    /**
     * Matches records by cardNo and skips records without one, so getAsString is never called on a
     * missing member.
     */
    private List<JsonObject> cards(String cardNo) {
        return server.find("RoomMember", m -> m.has("cardNo") && cardNo.equals(m.get("cardNo").getAsString()));
    }

    /**
     * One card code is refused, then a valid one is bound, and the room's member list is checked
     * after the refresh.
     */
    @Test
    public void aCardScannedByTheCameraIsBoundAndAWrongCodeRefused() {
        DoorLockAuthorizedListActivity list = openCardTab("爷爷", R.id.btn_authorized_relative);
        QRCodeScannerActivity scanner = scanner(list);

        // A plain string that is not an encrypted card code must produce the error_code toast.
        scanner.handleResult(new Result("not a card code", null, null, BarcodeFormat.QR_CODE));
        assertEquals(app.getString(R.string.error_code), ShadowToast.getTextOfLatestToast());

        // A valid code is the card number encrypted with Encrypt.encryptHandleWithString. After
        // confirming, the record for "3A5F09C2" must have useKind 5, cardType 1 and realName 爷爷.
        scanner.handleResult(new Result(Encrypt.encryptHandleWithString("3A5F09C2"), null, null, BarcodeFormat.QR_CODE));
        confirmCard(scanner);
        JsonObject card = cards("3A5F09C2").get(0);
        assertEquals(5, card.get("useKind").getAsInt());
        assertEquals(1, card.get("cardType").getAsInt());
        assertEquals("爷爷", card.get("realName").getAsString());

        // back in lock management, the room's list keeps its type headers (管理员, 老人) after the refresh
        shadowOf(list).receiveResult(scanner.getIntent(), Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        shadowOf(manage).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        RecyclerView members = row(rooms, 0).findViewById(R.id.recycler_member_view);
        // Waits until the new member 爷爷 is in row 2 of the first room's member list.
        await(() -> "爷爷".equals(text(row(members, 2), R.id.tv_name)));
        // Builds one entry per row: the tv_member_type text when ll_member_type is visible,
        // otherwise "-".
        String headers = "";
        for (int i = 0; i < 3; i++) {
            boolean shown = row(members, i).findViewById(R.id.ll_member_type).getVisibility() == View.VISIBLE;
            headers += shown ? text(row(members, i), R.id.tv_member_type) + "," : "-,";
        }
        // Row 0 shows 管理员 and row 1 shows 老人; row 2, holding 爷爷, shows no header of its own.
        assertEquals("管理员,老人,-,", headers);
    }

    @Test
    public void aCardReadFromAPickedImageIsBound() throws Exception {
        DoorLockAuthorizedListActivity list = openCardTab("外公", R.id.btn_authorized_relative);
        QRCodeScannerActivity scanner = scanner(list);
        // In the scanner, iv_person_center starts an ACTION_PICK intent to choose an image.
        scanner.findViewById(R.id.iv_person_center).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The QR content is the number followed by "&", encrypted with Configuration.aesEncString
        // and drawn as a 300×300 matrix. cards() later finds the record by the number without the
        // "&".
        BitMatrix matrix = new QRCodeWriter().encode(new Configuration(app).aesEncString("440106200001011234&"), BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Each set module becomes black (0) and each clear one white (0xffffff), giving a
                // plain black-on-white PNG.
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        File file = new File(app.getCacheDir(), "card.png");
        ImageIO.write(image, "png", file);
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Runs main-looper tasks due within one second, letting the picked image be handled before
        // confirmCard looks for the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        confirmCard(scanner);
        // A card read from an image must be stored with cardType 2, whereas the camera-scanned
        // card gets 1.
        assertEquals(2, cards("440106200001011234").get(0).get("cardType").getAsInt());
    }
}
