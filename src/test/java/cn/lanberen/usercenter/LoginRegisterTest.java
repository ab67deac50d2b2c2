/*
 * Runs the sign-in and sign-up screens against the server from ServerTestBase, reading the SMS
 * codes it issued through smsCode and its log. Each test types into EditTexts found from the decor
 * view and presses buttons. It then checks the outcome through toasts, the fragment in
 * R.id.fragment_login, the current AVUser, stored preferences or the next started activity. Steps
 * that depend on a server reply are followed by await on a condition before asserting, while
 * purely local checks, such as the phone format, are asserted at once. Each successful path ends
 * by starting MainActivity, compared by class name.
 */
package cn.lanberen.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanberen.lib.utils.PreferenceUtils;
import cn.lanberen.usercenter.activities.LoginActivity;
import cn.lanberen.usercenter.activities.LoginNewActivity;
import cn.lanberen.usercenter.activities.RegisterActivity;
import cn.lanberen.usercenter.fragment.LoginFragment;
import cn.lanberen.usercenter.fragment.RegisterFragment;
import cn.lanberen.usercenter.fragment.VerifyCodeFragment;
import cn.lanberen.usercenter.utils.CommonUtils;

import com.avos.avoscloud.AVUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Login, the unverified-phone path, register with SMS code, two-step sign-up and the tabbed host,
 * against the LeanCloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest extends ServerTestBase {

    /**
     * Searching the decor view reaches the views of the activity and of its fragments alike.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertMain(Intent intent) {
        assertEquals("cn.lanberen.smartcommunity.MainActivity", intent.getComponent().getClassName());
    }

    @Test
    public void loginWithRememberedPhoneRefusesWrongPasswordThenOpensMain() {
        // The preference file and key are both "mobile_phone"; the login screen prefills the phone
        // field from it.
        PreferenceUtils.putString(app, "mobile_phone", "mobile_phone", PHONE);
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        assertEquals(PHONE, text(root, R.id.ed_phone));

        // With a wrong password the only visible effect is a toast: no current user is set and
        // nothing is started.
        type(root, R.id.ed_password, "000000");
        root.findViewById(R.id.btn_login).performClick();
        await(() -> ShadowToast.shownToastCount() > 0);
        assertNull(AVUser.getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());

        type(root, R.id.ed_password, PASSWORD);
        root.findViewById(R.id.btn_login).performClick();
        assertMain(awaitStarted(login));
        assertEquals(PHONE, AVUser.getCurrentUser().getMobilePhoneNumber());
        // The saved password is the MD5toPassword form of the typed one, not the typed text.
        assertEquals(CommonUtils.MD5toPassword(PASSWORD), PreferenceUtils.getString(app, "user_password", "user_password", null));
    }

    @Test
    public void unverifiedPhoneIsVerifiedBySmsThenLogsIn() {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        // Logging in with this number leads to the verify-code fragment, and the server log line
        // containing "to 13800000002" shows the SMS was sent.
        type(root, R.id.ed_phone, "13800000002");
        type(root, R.id.ed_password, "654321");
        root.findViewById(R.id.btn_login).performClick();
        await(() -> login.getSupportFragmentManager().findFragmentById(R.id.fragment_login) instanceof VerifyCodeFragment);
        await(() -> server.log().stream().anyMatch(l -> l.contains("to 13800000002")));

        type(root, R.id.ed_ver_code, smsCode("13800000002"));
        root.findViewById(R.id.btn_validate).performClick();
        // After validating, the fragment is removed and a toast asks to log in again; the fields
        // typed earlier are still filled for the second login click.
        await(() -> login.getSupportFragmentManager().findFragmentById(R.id.fragment_login) == null);
        assertEquals("验证成功，请重新登录", ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.btn_login).performClick();
        assertMain(awaitStarted(login));
    }

    @Test
    public void registerWithSmsCodeCountsDownAndRefusesWrongCode() {
        String phone = "13900000009";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View root = register.getWindow().getDecorView();
        type(root, R.id.et_phone_number, phone);
        root.findViewById(R.id.tv_verify_code).performClick();
        await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Right after the send succeeds, the button shows 59 and is disabled; advancing the looper
        // clock by 60 seconds restores the label and enables it again.
        assertEquals("59", text(root, R.id.tv_verify_code));
        assertFalse(root.findViewById(R.id.tv_verify_code).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text(root, R.id.tv_verify_code));
        assertTrue(root.findViewById(R.id.tv_verify_code).isEnabled());

        String code = smsCode(phone);
        // A wrong code derived from the real one: add 1, wrap at 1000000 and pad to six digits,
        // e.g. 123456 gives 123457 and 999999 gives 000000, so it always differs.
        type(root, R.id.et_verify_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        type(root, R.id.et_password, "abcd12");
        root.findViewById(R.id.btn_register).performClick();
        // The refusal shows up as any toast other than the send-success one.
        await(() -> !"验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(register).getNextStartedActivity());

        type(root, R.id.et_verify_code, code);
        root.findViewById(R.id.btn_register).performClick();
        assertMain(awaitStarted(register));
        assertEquals(phone, AVUser.getCurrentUser().getMobilePhoneNumber());
        // Registering also stores the phone in the same mobile_phone preference the login screen
        // prefills from.
        assertEquals(phone, PreferenceUtils.getString(app, "mobile_phone", "mobile_phone", null));
    }

    @Test
    public void twoStepSignUpInTabbedHost() {
        String phone = "13900000010";
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The tabbed host opens on LoginFragment; the register tab swaps in RegisterFragment once
        // idle runs the transaction.
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.fragment_login) instanceof LoginFragment);

        host.findViewById(R.id.rl_login_reg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.fragment_login) instanceof RegisterFragment);
        assertEquals(View.VISIBLE, host.findViewById(R.id.iv_reg_tag).getVisibility());
        View root = host.getWindow().getDecorView();
        // Ten digits fail the local format check with a toast at once, so no await is needed.
        type(root, R.id.ed_phone, "1390000001");
        type(root, R.id.ed_pwd, "abcd12");
        root.findViewById(R.id.btn_reg).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

        type(root, R.id.ed_phone, phone);
        root.findViewById(R.id.btn_reg).performClick();
        // The second step appears as ll_tag_val becoming visible, with a prompt made of
        // ret_prompt_send followed by the phone.
        await(() -> root.findViewById(R.id.ll_tag_val).getVisibility() == View.VISIBLE);
        assertEquals(host.getString(R.string.ret_prompt_send) + phone, text(root, R.id.tv_prompt));

        type(root, R.id.ed_ver_code, smsCode(phone));
        root.findViewById(R.id.btn_validate).performClick();
        assertMain(awaitStarted(host));
        // Validation is also checked on the server record, where mobilePhoneVerified becomes true.
        assertTrue(server.findUserByPhone(phone).get("mobilePhoneVerified").getAsBoolean());
    }
}
