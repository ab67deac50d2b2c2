/*
 * Runs the account flows of AVController and LeanCloudUtils under Robolectric against the server
 * from ServerTestBase, then checks error codes, toast texts and the records on the server. Each
 * asynchronous call hands its callback a holder, and the test goes on through await once the
 * holder is filled. SMS codes are read with smsCode, and otherCode derives a code that must be
 * refused. Tests that need a user log in first through loginResult. reLoggedIn is expected true
 * after a foreign save, a lost session or a reset push, and false after a refused login or another
 * user's push.
 */
package cn.lanberen.leancloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.lanberen.leancloud.controller.AVController;
import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.leancloud.receiver.NetworkChangeReceiver;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.usercenter.ServerTestBase;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The account jobs of AVController / LeanCloudUtils against the LeanCloud stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class LeanCloudTest extends ServerTestBase {
    /**
     * Object IDs on the server for the account of PHONE and for a second user; the tests compare
     * the logged-in user against them and aim saves and pushes at them.
     */
    private static final String USER_ID = "5a1b2c3d4e5f60718293a4b1";
    private static final String OTHER_ID = "5a1b2c3d4e5f60718293a4b2";

    private final Context context = app;

    /**
     * Derives a six-digit code that always differs from the given one: 123456 gives 123457, and
     * 999999 wraps to 000000.
     */
    private static String otherCode(String code) {
        return String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
    }

    /** Login through AVController; returns the error (null on success). */
    private AVException loginResult(String phone, String password) {
        // Anonymous callbacks can capture only final locals, so results go into holders.
        final AtomicReference<AVException> error = new AtomicReference<>();
        // A separate flag is needed because success leaves error null, which cannot mark the end
        // of the call.
        final boolean[] done = new boolean[1];
        AVController.login(phone, password, new LogInCallback() {
            @Override
            public void done(AVUser user, AVException e) {
                // Checks that AVController delivers login results on the main thread.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                error.set(e);
                done[0] = true;
            }
        });
        await(() -> done[0]);
        return error.get();
    }

    private AVException requestResetCode(String phone) {
        final AtomicReference<AVException> error = new AtomicReference<>();
        final boolean[] done = new boolean[1];
        AVController.requestPasswordResetBySmsCode(phone, new RequestMobileCodeCallback() {
            @Override
            public void done(AVException e) {
                error.set(e);
                done[0] = true;
            }
        });
        await(() -> done[0]);
        return error.get();
    }

    private AVException resetPassword(String phone, String code, String password) {
        final AtomicReference<AVException> error = new AtomicReference<>();
        final boolean[] done = new boolean[1];
        // Passes this device's installation ID with the reset; the other-device post in the push
        // test sends its own ID instead.
        AVController.resetPasswordBySmsCode(context, phone, AVInstallation.getCurrentInstallation().getInstallationId(),
                code, password, new UpdatePasswordCallback() {
                    @Override
                    public void done(AVException e) {
                        error.set(e);
                        done[0] = true;
                    }
                });
        await(() -> done[0]);
        return error.get();
    }

    /**
     * Requests a code and is refused with a code one off, then registers with the right code and
     * logs in with the new account.
     */
    @Test
    public void registerBySmsCode() {
        final String phone = "13900000009";
        final AtomicReference<AVBaseInfo> sms = new AtomicReference<>();
        AVController.requestSMSCode(phone, new FunctionCallback<AVBaseInfo>() {
            @Override
            public void done(AVBaseInfo info, AVException e) {
                assertNull(e);
                sms.set(info);
            }
        });
        await(() -> sms.get() != null);
        assertTrue(sms.get().isSuccess());
        String code = smsCode(phone);

        final AtomicReference<Object[]> wrong = new AtomicReference<>();
        // Both info and the exception are kept, because showToast takes the pair.
        AVController.userRegister(otherCode(code), phone, "abcdef", new FunctionCallback<AVBaseInfo<AVUser>>() {
            @Override
            public void done(AVBaseInfo<AVUser> info, AVException e) {
                wrong.set(new Object[]{info, e});
            }
        });
        await(() -> wrong.get() != null);
        AVBaseInfo refused = (AVBaseInfo) wrong.get()[0];
        assertFalse(refused.isSuccess());
        assertEquals(603, refused.getErrorCode());
        // showToast both returns the message and shows it, as the next line checks.
        assertEquals("无效的短信验证码", LeanCloudUtils.showToast(context, refused, (AVException) wrong.get()[1]));
        assertEquals("无效的短信验证码", ShadowToast.getTextOfLatestToast());

        final AtomicReference<AVBaseInfo<AVUser>> registered = new AtomicReference<>();
        AVController.userRegister(code, phone, "abcdef", new FunctionCallback<AVBaseInfo<AVUser>>() {
            @Override
            public void done(AVBaseInfo<AVUser> info, AVException e) {
                assertNull(e);
                registered.set(info);
            }
        });
        await(() -> registered.get() != null);
        assertTrue(registered.get().isSuccess());
        assertNull(loginResult(phone, "abcdef"));
        // The login made the new account AVUser's current user.
        assertEquals(phone, AVUser.getCurrentUser().getMobilePhoneNumber());
    }

    /**
     * Walks through the login outcomes in turn: wrong password, unknown phone, unverified phone,
     * then success.
     */
    @Test
    public void loginByPhoneAndPassword() {
        AVException e = loginResult(PHONE, "wrong1");
        assertEquals(210, e.getCode());
        assertEquals("用户名和密码不匹配", LeanCloudUtils.showToast(context, e, true));
        assertEquals("用户名和密码不匹配", ShadowToast.getTextOfLatestToast());
        // A failed login leaves no current user.
        assertNull(AVUser.getCurrentUser());

        // unknown phone: 211 at login means "not registered", not a lost session
        e = loginResult("13912345678", PASSWORD);
        assertEquals(211, e.getCode());
        assertEquals("手机号码未注册", LeanCloudUtils.showToast(context, e, true));
        assertFalse(reLoggedIn());

        // right password but phone never verified: 215, which LoginNewActivity turns into SMS verification
        assertEquals(215, loginResult("13800000002", "654321").getCode());

        // Success fills the current user with its ID, its fields and a session token.
        assertNull(loginResult(PHONE, PASSWORD));
        AVUser user = AVUser.getCurrentUser();
        assertEquals(USER_ID, user.getObjectId());
        assertEquals("张三", user.getString("nickName"));
        assertNotNull(user.getSessionToken());
    }

    /**
     * The unverified account refused with 215 in loginByPhoneAndPassword can log in once its phone
     * is verified by SMS code.
     */
    @Test
    public void verifyMobilePhoneThenLogin() {
        final AtomicReference<Object[]> sent = new AtomicReference<>();
        AVController.requestMobilePhoneVerify("13800000002", new RequestMobileCodeCallback() {
            @Override
            public void done(AVException e) {
                sent.set(new Object[]{e});
            }
        });
        await(() -> sent.get() != null);
        assertNull(sent.get()[0]);
        final AtomicReference<Object[]> verified = new AtomicReference<>();
        AVController.verifyMobilePhone(smsCode("13800000002"), new AVMobilePhoneVerifyCallback() {
            @Override
            public void done(AVException e) {
                verified.set(new Object[]{e});
            }
        });
        await(() -> verified.get() != null);
        assertNull(verified.get()[0]);
        assertNull(loginResult("13800000002", "654321"));
    }

    /**
     * An unknown phone is refused with 213. After a reset the old password fails with 210 and the
     * new one works.
     */
    @Test
    public void resetPasswordBySmsCode() {
        assertEquals(213, requestResetCode("13912345678").getCode());
        assertNull(requestResetCode(PHONE));
        String code = smsCode(PHONE);
        // A wrong code fails with 603 and changes nothing, so the next reset still works with the
        // same code.
        assertEquals(603, resetPassword(PHONE, otherCode(code), "newpass").getCode());
        assertNull(resetPassword(PHONE, code, "newpass"));
        assertEquals(210, loginResult(PHONE, PASSWORD).getCode());
        assertNull(loginResult(PHONE, "newpass"));
    }

    /**
     * Changing the password needs the old one: a wrong one gives 210, and the right one makes
     * logins use the new password.
     */
    @Test
    public void updatePassword() {
        assertNull(loginResult(PHONE, PASSWORD));
        final AtomicReference<Object[]> result = new AtomicReference<>();
        AVController.updatePassword("bad-old", "secret9", new UpdatePasswordCallback() {
            @Override
            public void done(AVException e) {
                result.set(new Object[]{e});
            }
        });
        await(() -> result.get() != null);
        assertEquals(210, ((AVException) result.get()[0]).getCode());

        // Clears the holder before reuse; otherwise await would see the first result at once.
        result.set(null);
        AVController.updatePassword(PASSWORD, "secret9", new UpdatePasswordCallback() {
            @Override
            public void done(AVException e) {
                result.set(new Object[]{e});
            }
        });
        await(() -> result.get() != null);
        assertNull(result.get()[0]);
        assertEquals(210, loginResult(PHONE, PASSWORD).getCode());
        assertNull(loginResult(PHONE, "secret9"));
    }

    /**
     * Looks up this device's installation record on the server by installation ID; returns null
     * until one is saved.
     */
    private JsonObject installationOnServer() {
        String id = AVInstallation.getCurrentInstallation().getInstallationId();
        List<JsonObject> found = server.find("_Installation", i -> id.equals(i.get("installationId").getAsString()));
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void saveInstallationBindsUserAndClearsOnLogout() {
        assertNull(loginResult(PHONE, PASSWORD));
        LeanCloudUtils.saveInstallation();
        // The lookup runs twice because the record may not exist yet at the first call.
        await(() -> installationOnServer() != null && installationOnServer().has("user"));
        // Saving while logged in points the record's user at the logged-in account.
        assertEquals(USER_ID, installationOnServer().getAsJsonObject("user").get("objectId").getAsString());

        // Clears the current user; saving again must then remove the user field from the record.
        AVUser.changeCurrentUser(null, true);
        LeanCloudUtils.saveInstallation();
        await(() -> !installationOnServer().has("user"));
    }

    /**
     * Runs one cloud function both ways. In the background an error arrives both in info and as
     * the exception; called synchronously, success returns info and failure throws.
     */
    @Test
    public void cloudFunctionInBackgroundAndSync() throws AVException {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", PHONE);
        final AtomicReference<Object[]> result = new AtomicReference<>();
        LeanCloudUtils.callFunctionInBackground("userRegisterSms", params, new FunctionCallback<AVBaseInfo>() {
            @Override
            public void done(AVBaseInfo info, AVException e) {
                result.set(new Object[]{info, e});
            }
        });
        await(() -> result.get() != null);
        // 214 for a phone that is already registered, as the mapped message shows.
        assertEquals(214, ((AVBaseInfo) result.get()[0]).getErrorCode());
        assertEquals(214, ((AVException) result.get()[1]).getCode());
        assertEquals("手机号码已被注册", LeanCloudUtils.getErrorMessage(context, (AVBaseInfo) result.get()[0], (AVException) result.get()[1]));

        params.put("mobile", "13900000008");
        AVBaseInfo info = LeanCloudUtils.callFunction("userRegisterSms", params, AVBaseInfo.class);
        assertTrue(info.isSuccess());
        smsCode("13900000008");
        try {
            LeanCloudUtils.callFunction("noSuchFunction", params, AVBaseInfo.class);
            fail("an unknown function must fail");
        } catch (AVException e) {
            assertEquals(141, e.getCode());
        }
    }

    /**
     * Changes the user only on the server, so the new nickName can reach the cached user only
     * through fetchInBackground.
     */
    @Test
    public void fetchRefreshesCachedUser() {
        assertNull(loginResult(PHONE, PASSWORD));
        JsonObject stored = server.get("_User", USER_ID);
        stored.addProperty("nickName", "王五");
        server.touch(stored);
        final AtomicReference<Object[]> result = new AtomicReference<>();
        AVCustomUser.getCustomUser().fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject object, AVException e) {
                result.set(new Object[]{object, e});
            }
        });
        await(() -> result.get() != null);
        assertNull(result.get()[1]);
        // getCustomUser now reflects the fetched value.
        assertEquals("王五", AVCustomUser.getCustomUser().getNickName());
    }

    /**
     * Both ways of losing the session must end in reLoggedIn.
     */
    @Test
    public void lostSessionAndForeignUserSendToReLogin() {
        assertNull(loginResult(PHONE, PASSWORD));
        // 206: altering another user
        AVUser other;
        // createWithoutData declares AVException, so the exception is rethrown as a test failure.
        try {
            other = AVObject.createWithoutData(AVUser.class, OTHER_ID);
        } catch (AVException e) {
            throw new AssertionError(e);
        }
        other.put("nickName", "x");
        try {
            other.save();
            fail("saving another user must fail");
        } catch (AVException e) {
            assertEquals(206, e.getCode());
            // showToast gives no message for 206, yet reLoggedIn holds afterwards.
            assertNull(LeanCloudUtils.showToast(context, e));
        }
        assertTrue(reLoggedIn());

        // 211: the password was reset, so this device's session is gone
        assertNull(loginResult(PHONE, PASSWORD));
        assertNull(requestResetCode(PHONE));
        assertNull(resetPassword(PHONE, smsCode(PHONE), "newpass"));
        final AtomicReference<Object[]> result = new AtomicReference<>();
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", "13900000007");
        LeanCloudUtils.callFunctionInBackground("userRegisterSms", params, new FunctionCallback<AVBaseInfo>() {
            @Override
            public void done(AVBaseInfo info, AVException e) {
                result.set(new Object[]{info, e});
            }
        });
        await(() -> result.get() != null);
        AVException e = (AVException) result.get()[1];
        // Unlike 211 at login, this 211 sends the app to re-login, and it does not count as a
        // network error.
        assertEquals(211, e.getCode());
        assertFalse(LeanCloudUtils.isNetworkError(e));
        // getErrorMessage also shows the toast, as the next line checks.
        assertEquals("登陆过时，请重新登陆", LeanCloudUtils.getErrorMessage(context, (AVBaseInfo) result.get()[0], e));
        assertEquals("登陆过时，请重新登陆", ShadowToast.getTextOfLatestToast());
        assertTrue(reLoggedIn());
    }

    /** A call as another device's app sends it to the server. */
    private void postFromAnotherDevice(String path, String json) throws Exception {
        // Posts raw JSON straight to the server's REST path, outside this app's SDK, so the calls
        // do not go through this device's session.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/1.1/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    /**
     * A reset push forces re-login on this device only when it names this device's own user.
     */
    @Test
    public void passwordResetOnAnotherDeviceForcesReLoginHere() throws Exception {
        PushService.setDefaultPushCallback(context, Activity.class);
        assertNull(loginResult(PHONE, PASSWORD));
        LeanCloudUtils.saveInstallation();
        // Binds the installation to the user first, as in
        // saveInstallationBindsUserAndClearsOnLogout.
        await(() -> installationOnServer() != null && installationOnServer().has("user"));

        // a reset push for another user is ignored
        org.json.JSONObject data = new org.json.JSONObject();
        data.put("toUser", OTHER_ID);
        data.put("updateTime", System.currentTimeMillis());
        data.put("msgObjId", "m1");
        Intent push = new Intent("cn.lanberen.leancloud.action.RESET_PASSWORD");
        push.putExtra("com.avos.avoscloud.Data", data.toString());
        context.sendBroadcast(push);
        // idle runs the broadcast's pending main-looper work before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reLoggedIn());

        // the same user resets the password on another device: the server pushes it here
        postFromAnotherDevice("requestPasswordResetBySmsCode", "{\"mobilePhoneNumber\":\"" + PHONE + "\"}");
        // The reset carries another device's installation ID, like a call sent from that device.
        postFromAnotherDevice("functions/userResetPassword", "{\"verifycode\":\"" + smsCode(PHONE)
                + "\",\"pwd\":\"newpass\",\"mobilePhoneNumber\":\"" + PHONE
                + "\",\"installationId\":\"other-device\",\"msgId\":\"m2\"}");
        // Passes once the push has driven this device into re-login.
        await(this::reLoggedIn);
    }

    /**
     * Losing the network shows a warning; regaining it while logged in saves the installation with
     * the user again.
     */
    @Test
    public void networkChangeWarnsAndRebindsInstallation() {
        context.registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's shadow makes the active network a disconnected Wi-Fi before the broadcast.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());

        assertNull(loginResult(PHONE, PASSWORD));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // This test calls no save itself, so the user on the record can only come from the
        // receiver.
        await(() -> installationOnServer() != null && installationOnServer().has("user"));
    }

    /**
     * With the server stopped the connection is refused, giving code 0, which counts as a network
     * error.
     */
    @Test
    public void refusedConnectionIsNetworkError() {
        server.stop();
        AVException e = loginResult(PHONE, PASSWORD);
        assertEquals(0, e.getCode());
        assertTrue(LeanCloudUtils.isNetworkError(e));
        assertEquals("网络繁忙，请稍后再试", LeanCloudUtils.showToast(context, e));
    }
}
