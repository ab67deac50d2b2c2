/*
 * Covers RetrievePwdActivity in both of its modes, retrieving a password from login and changing
 * it from the profile. It also covers PersonalDataActivity's editing of nickname, gender and
 * avatar, its logout and identity page, and UserInforActivity's confirm-before-logout. Each edit
 * is checked on screen and in the server's user record through stored(), so it is shown to be
 * persisted. The avatar flows answer the chooser and crop intents recorded on the shadow with
 * receiveResult, after writing a real JPEG wherever a picked, camera or crop image is expected.
 * MediaScanner is registered under MediaStore.AUTHORITY before those flows so the platform's call
 * for a content Uri gets an answer.
 */
package cn.lanberen.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanberen.usercenter.activities.IdentityValActivity;
import cn.lanberen.usercenter.activities.LoginNewActivity;
import cn.lanberen.usercenter.activities.PersonalDataActivity;
import cn.lanberen.usercenter.activities.RetrievePwdActivity;
import cn.lanberen.usercenter.activities.UserInforActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Retrieve and change password, and the profile edit screen (nickname, gender, avatar, logout,
 * identity page), against the LeanCloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordProfileTest extends ServerTestBase {

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Gives the field of PHONE's server record as a string, or null when the record has no such
     * key; the record is looked up afresh on each use.
     */
    private String stored(String key) {
        return server.findUserByPhone(PHONE).has(key) ? server.findUserByPhone(PHONE).get(key).getAsString() : null;
    }

    @Test
    public void retrievePasswordBySmsCodeThenLoginWithTheNewOne() {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_password).performClick();
        RetrievePwdActivity retrieve = Robolectric.buildActivity(RetrievePwdActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        View root = retrieve.getWindow().getDecorView();
        // Opened from login, the screen shows ret_title and hides the ll_update section.
        assertEquals(retrieve.getString(R.string.ret_title), text(root, R.id.tv_title));
        assertEquals(View.GONE, root.findViewById(R.id.ll_update).getVisibility());

        type(root, R.id.et_phone_number, PHONE);
        root.findViewById(R.id.tv_verify_code).performClick();
        await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(root.findViewById(R.id.tv_verify_code).isEnabled());
        type(root, R.id.et_verify_code, smsCode(PHONE));
        type(root, R.id.et_password, "newpass1");
        root.findViewById(R.id.btn_confirm).performClick();
        // Once the screen finishes, the record's password field holds the new value exactly as
        // typed.
        await(retrieve::isFinishing);
        assertEquals("newpass1", stored("password"));

        // The login activity is still alive underneath, so the new password is tried on that same
        // instance.
        type(login.getWindow().getDecorView(), R.id.ed_phone, PHONE);
        type(login.getWindow().getDecorView(), R.id.ed_password, "newpass1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("cn.lanberen.smartcommunity.MainActivity", awaitStarted(login).getComponent().getClassName());
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        login(PHONE, PASSWORD);
        PersonalDataActivity profile = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        profile.findViewById(R.id.rl_update_pwd).performClick();
        RetrievePwdActivity change = Robolectric.buildActivity(RetrievePwdActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        View root = change.getWindow().getDecorView();
        // Opened from the profile, the same activity shows update_pwd and hides ll_reset instead.
        assertEquals(change.getString(R.string.update_pwd), text(root, R.id.tv_title));
        assertEquals(View.GONE, root.findViewById(R.id.ll_reset).getVisibility());

        // A wrong old password gives a toast, keeps the screen open and leaves the stored password
        // unchanged.
        type(root, R.id.et_old_password, "999999");
        type(root, R.id.et_password, "newpass2");
        root.findViewById(R.id.btn_confirm).performClick();
        await(() -> ShadowToast.shownToastCount() > 0);
        assertFalse(change.isFinishing());
        assertEquals(PASSWORD, stored("password"));

        type(root, R.id.et_old_password, PASSWORD);
        root.findViewById(R.id.btn_confirm).performClick();
        await(change::isFinishing);
        assertEquals("newpass2", stored("password"));
    }

    @Test
    public void editProfileNicknameGenderAvatarThenLogout() throws Exception {
        login(PHONE, PASSWORD);
        PersonalDataActivity profile = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        View root = profile.getWindow().getDecorView();
        assertEquals("张三", text(root, R.id.tv_nice_name));
        assertEquals("男", text(root, R.id.tv_gender));

        profile.findViewById(R.id.rl_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both dialogs here share the fragment tag "showLockPassword"; taking the root view from
        // et_content scopes the later lookups to the dialog's window.
        View dialog = ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("showLockPassword")).getDialog()
                .findViewById(R.id.et_content).getRootView();
        // A one-character nickname is refused with input_prompt; two characters are accepted.
        type(dialog, R.id.et_content, "王");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(profile.getString(R.string.input_prompt), ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.et_content, "王五");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The label changes at once while the server save is awaited; the idle after it lets the
        // first dialog's removal finish before the next lookup under the same tag.
        assertEquals("王五", text(root, R.id.tv_nice_name));
        await(() -> "王五".equals(stored("nickName")));
        shadowOf(Looper.getMainLooper()).idle();

        profile.findViewById(R.id.rl_check_sex).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("showLockPassword")).getDialog()
                .findViewById(R.id.rl_check_woman).performClick();
        // Choosing woman shows 女 on screen and stores gender as "1".
        assertEquals("女", text(root, R.id.tv_gender));
        await(() -> "1".equals(stored("gender")));

        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        profile.findViewById(R.id.rl_upload_avatar).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File picked = new File(profile.getCacheDir(), "picked.jpg");
        writeImage(picked);
        // The chooser's result is a file Uri of an image already written; the app answers it by
        // starting the crop action.
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop's EXTRA_OUTPUT is a file Uri, so the test writes the cropped image there itself
        // before returning RESULT_OK with no data.
        writeImage(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);
        await(() -> stored("avatar") != null);
        // The avatar field ends up as a URL under the server's /files/ path.
        assertTrue(stored("avatar").startsWith(server.getUrl() + "/files/"));

        profile.findViewById(R.id.btn_logout).performClick();
        assertTrue(reLoggedIn());

        profile.findViewById(R.id.identity_val).performClick();
        IdentityValActivity identity = Robolectric.buildActivity(IdentityValActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals(identity.getString(R.string.identity_infor), text(identity.getWindow().getDecorView(), R.id.tv_title));
        ((View) identity.findViewById(R.id.tv_title).getRootView().findViewWithTag("identity")).performClick();
        assertEquals("开发中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSaveOfTheGenderIsShown() {
        login(PHONE, PASSWORD);
        PersonalDataActivity profile = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        // Stopping the server before the gender choice makes the save fail, which must surface as
        // the network_is_busy toast.
        server.stop(); // the server can no longer be reached
        profile.findViewById(R.id.rl_check_sex).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("showLockPassword")).getDialog()
                .findViewById(R.id.rl_check_woman).performClick();
        await(() -> profile.getString(R.string.network_is_busy).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The system closes the screen while the camera, then the crop, is open and makes it again for the result. */
    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedIsUploaded() throws Exception {
        login(PHONE, PASSWORD);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // The controller is kept so recreate() can destroy and rebuild the activity; get() after
        // each recreate returns the new instance.
        ActivityController<PersonalDataActivity> controller = Robolectric.buildActivity(PersonalDataActivity.class).setup();
        controller.get().findViewById(R.id.rl_upload_avatar).performClick();
        Intent chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // The camera intent is the first of the chooser's extra initial intents; its output file
        // is written before the result is delivered, as a camera would.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        writeImage(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The result goes to the recreated instance; no toast means the pending output location
        // was still known after recreation.
        shadowOf(controller.recreate().get()).receiveResult(chooser, Activity.RESULT_OK, null);
        assertNull(ShadowToast.getTextOfLatestToast());
        Intent crop = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        writeImage(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(controller.recreate().get()).receiveResult(crop, Activity.RESULT_OK, null);
        assertNull(ShadowToast.getTextOfLatestToast());
        await(() -> stored("avatar") != null);
        assertTrue(stored("avatar").startsWith(server.getUrl() + "/files/"));
    }

    @Test
    public void olderProfileScreenAsksBeforeLogout() {
        login(PHONE, PASSWORD);
        UserInforActivity profile = Robolectric.buildActivity(UserInforActivity.class).setup().get();
        assertEquals("张三", text(profile.getWindow().getDecorView(), R.id.tv_nice_name));

        profile.findViewById(R.id.btn_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("logout")).getDialog()
                .findViewById(R.id.btn_cancel).getRootView();
        assertEquals(profile.getString(R.string.sure_exit_logout), text(dialog, R.id.tv_content));
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(reLoggedIn());

        profile.findViewById(R.id.btn_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("logout")).getDialog()
                .findViewById(R.id.btn_confirm).performClick();
        assertTrue(reLoggedIn());
    }

    /**
     * The device's media scanner, which the platform asks to turn the camera's file:// output
     * into a content Uri when the chooser starts: it answers with the file Uri itself.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // The other provider methods return nothing; only call is given real behavior.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void writeImage(File file) throws Exception {
        // A 300 by 300 bitmap filled with one opaque color and compressed as JPEG at quality 90,
        // so the file decodes as an image.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffa6bd41);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
