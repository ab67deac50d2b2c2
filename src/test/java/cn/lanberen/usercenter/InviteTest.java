/*
 * Follows the invite flows by clicks: after logging in, the 我的 tab shows the user's number and
 * opens the invite screen. The QR code is read back from the ImageView's bitmap and decoded with
 * ZXing to compare it with URL, then opened full screen and saved. The share dialog's SMS item is
 * checked through the chooser intent it starts. A second flow starts InviteFriendsActivity with an
 * image resource and checks the shared stream file, and a third shows it closing when no image is
 * given. Share dialogs are looked up by the "share" fragment tag after the main looper is idled.
 */
package cn.lanberen.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.lib.utils.FileUtils;
import cn.lanberen.smartcommunity.MainActivity;
import cn.lanberen.usercenter.activities.ImageViewActivity;
import cn.lanberen.usercenter.activities.InviteClanActivity;
import cn.lanberen.usercenter.activities.InviteFriendsActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Invite by QR code from the 我的 tab (the user's LPP number, the code shown, full screen, saved,
 * shared by SMS) and invite friends by image.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest extends ServerTestBase {
    /**
     * Expected QR content; it ends in the same 20000001 shown as the LPP number and is embedded in
     * the SMS text.
     */
    private static final String URL = "http://s.community.example/u/20000001";

    @Test
    public void inviteQrCodeOpensFullScreenSavesAndShares() throws Exception {
        login(PHONE, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_user).performClick();
        assertEquals("LPP 号：20000001", ((TextView) main.findViewById(R.id.tv_user_phone)).getText().toString());
        main.findViewById(R.id.rly_invite_friends).performClick();
        InviteClanActivity invite = Robolectric.buildActivity(InviteClanActivity.class, awaitStarted(main)).setup().get();
        ImageView qr = invite.findViewById(R.id.iv_qr_code);
        // Assumes the ImageView holds a BitmapDrawable; the cast fails otherwise.
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // RGBLuminanceSource takes packed ARGB ints row after row, so the pixels are read with a
        // stride equal to the width before binarizing and decoding.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals(URL, new QRCodeReader().decode(binary).getText());

        qr.performClick();
        ImageViewActivity full = Robolectric.buildActivity(ImageViewActivity.class,
                shadowOf(invite).getNextStartedActivity()).setup().get();
        full.findViewById(R.id.tv_save).performClick();
        // Saving finishes the full-screen activity; the file is checked only as a non-empty
        // listing of the directory FileUtils gives for "邀请好友二维码".
        assertTrue(full.isFinishing());
        String[] saved = new File(FileUtils.getDirectory("邀请好友二维码")).list();
        assertTrue(saved != null && saved.length > 0);

        invite.findViewById(R.id.tv_share).performClick();
        // The dialog fragment's commit is posted, so the looper is idled before looking it up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) invite.getSupportFragmentManager().findFragmentByTag("share");
        dialog.getDialog().findViewById(R.id.lly_message).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent under EXTRA_INTENT; its text is the share
        // title, then ",领取地址<", URL and ">".
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(invite.getString(R.string.invite_share_title) + ",领取地址<" + URL + ">",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void inviteFriendsSharesTheSavedImageToWeChat() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The resource id given here is the image to share.
        InviteFriendsActivity.startActivity(host, R.mipmap.icon_share_friends);
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        invite.findViewById(R.id.btn_invite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) invite.getSupportFragmentManager().findFragmentByTag("share");
        dialog.getDialog().findViewById(R.id.img_wechat).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals("Wechat", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(image);
        // The stream Uri is read with getPath, so it must be a file Uri whose last segment is
        // share_app.jpg.
        assertTrue(new File(image.getPath()).getName().equals("share_app.jpg"));
    }

    @Test
    public void inviteFriendsWithoutImageCloses() {
        // Built with a default intent carrying no image, the activity finishes during setup.
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        assertTrue(invite.isFinishing());
    }
}
