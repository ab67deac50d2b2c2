/*
 * Drives the app's gateway screens under Robolectric: each test signs a user in against a
 * LeanCloudServer started on loopback, then opens activities directly or with the intents that
 * earlier screens queued. The gateway side comes from the http and forwarding stubs of
 * GatewayTestBase; a few tests also start their own GatewayShareStub. Stopping and recreating
 * those stubs mid-test produces outages and reconnects. Results are read from views, toasts,
 * dialog fragments and stub counters. Because the app's replies arrive asynchronously, most checks
 * poll with waitFor. startLeanCloud runs before every test and clearSettings after it, so servers
 * and system properties do not leak from one test into the next.
 */
package cn.lanberen.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanberen.leancloud.controller.AVController;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.time.activity.AddTimeDeviceActivity;
import cn.lanberen.time.activity.ChooseTimeActivity;
import cn.lanberen.time.activity.QRCodeScannerCodeActivity;
import cn.lanberen.time.activity.RemoteControlActivity;
import cn.lanberen.time.activity.RouterStatusActivity;
import cn.lanberen.time.activity.TimeAboutActivity;
import cn.lanberen.time.activity.TimeDeviceLoadingActivity;
import cn.lanberen.time.activity.TimeMainActivity;
import cn.lanberen.time.activity.TimeMessageActivity;
import cn.lanberen.time.activity.TimeMessageDetailActivity;
import cn.lanberen.time.activity.TimeMessageListActivity;
import cn.lanberen.time.activity.TimeNameActivity;
import cn.lanberen.time.activity.TimeSettingActivity;
import cn.lanberen.time.activity.WifiSettingActivity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixvilio.rpcsdk.GatewayTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gatewaystub.ForwardingServerStub;
import gatewaystub.GatewayHttpStub;
import gatewaystub.GatewayShareStub;
import standin.leancloud.LeanCloudServer;

/**
 * The home-gateway jobs from the screen the app opens ("我的Time" → TimeMainActivity), against the
 * gateway's HTTP API, forwarding-server and share stand-ins on loopback, with the app's own
 * application; the seed user logs in on the LeanCloud stand-in first.
 */
public class TimeJobsTest extends GatewayTestBase {

    /**
     * Created fresh for each test by startLeanCloud and stopped by clearSettings.
     */
    private LeanCloudServer leanCloud;

    @Before
    public void startLeanCloud() throws Exception {
        leanCloud = new LeanCloudServer();
        // The server is started before getUrl is read, because that URL becomes the
        // avoscloud.server property.
        leanCloud.start(0);
        System.setProperty("avoscloud.server", leanCloud.getUrl());
        // Every gateway address the app resolves through this property lands on the loopback
        // stubs.
        System.setProperty("gateway.lan.host", "127.0.0.1"); // the gateway's LAN address: this machine
    }

    @After
    public void clearSettings() {
        leanCloud.stop();
        // All four keys are cleared, including the two port keys that only the message tests set;
        // clearing a key that was never set does nothing.
        for (String key : new String[]{"avoscloud.server", "gateway.lan.host", "gateway.webdav.port", "gateway.ftp.port"}) {
            System.clearProperty(key);
        }
    }

    /** Logs the seed user in through the app's account controller (password 123456). */
    private static void signIn(String phone) throws Exception {
        // The callback ignores its result. Completion is detected by polling the current user
        // instead, so a failed login surfaces as a waitFor timeout after 10 s, not as an
        // exception.
        AVController.login(phone, "123456", new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
            }
        });
        // The phone number is compared as well, so a different user being current does not end the
        // wait.
        waitFor(() -> AVUser.getCurrentUser() != null && phone.equals(AVUser.getCurrentUser().getMobilePhoneNumber()), 10000);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible. A null
        // intent lets Robolectric supply a default one.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> cls) {
        return open(cls, null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(View view) {
        // isShown also needs every ancestor to be visible, so this checks what the user would
        // actually see, not just the view's own flag. A missing view counts as not shown.
        return view != null && view.isShown();
    }

    private static String toast() {
        // Returns null when no toast has appeared yet. Callers write constant.equals(toast()) so
        // that null compares as false instead of throwing.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dashboard connected to the user's gateway, with its speeds shown. */
    private TimeMainActivity dashboard() throws Exception {
        // The dashboard loads the signed-in user's gateway, so login has to finish before the
        // activity is created.
        signIn(PHONE);
        TimeMainActivity main = open(TimeMainActivity.class);
        // lly_max turns visible only after the speeds arrive. The 20 s limit leaves time for the
        // link to the forwarding server to come up.
        waitFor(() -> main.findViewById(R.id.lly_max).getVisibility() == View.VISIBLE, 20000);
        return main;
    }

    private static Intent next(Activity activity) {
        // Each call removes the intent it returns from the queue, so a second call gives the next
        // started activity or null; the assertion fails the test when nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void dashboardConnectsShowsSpeedsThenFetchesTheSambaPassword() throws Exception {
        TimeMainActivity main = dashboard();
        // 100 * 1024 = 102400 is the upload figure the test expects from the gateway. The download
        // figure is only checked to be a whole number.
        assertEquals(String.valueOf(100 * 1024), text(main, R.id.tv_upload_speed));
        assertTrue(text(main, R.id.tv_download_speed).matches("\\d+"));
        // asked after the system info, so the SDK's single pending request does not drop it
        waitFor(() -> forwarding.getSambaPassword().equals(app.getSambaPwd()), 10000);

        // The router-status screen is built with the dashboard's own intent. The speed already
        // passed along is shown at once, and load_view stays hidden, which the last assertion
        // checks.
        main.findViewById(R.id.lly_router_status).performClick();
        Intent router = next(main);
        assertEquals(RouterStatusActivity.class.getName(), router.getComponent().getClassName());
        RouterStatusActivity status = open(RouterStatusActivity.class, router);
        assertEquals(String.valueOf(100 * 1024), text(status, R.id.tv_most_speed));
        assertFalse(shown(status.findViewById(R.id.load_view)));
    }

    @Test
    public void dashboardShowsTheErrorWhileTheGatewayApiIsDownAndReloadsOnATap() throws Exception {
        // The HTTP API is stopped before the dashboard opens, so its first request fails and the
        // error view appears instead of the speeds.
        http.stop();
        signIn(PHONE);
        TimeMainActivity main = open(TimeMainActivity.class);
        waitFor(() -> shown(main.findViewById(cn.lanberen.lib.R.id.tv_error_message)), 10000);
        assertEquals("请求发送异常，请稍后重试", text(main, cn.lanberen.lib.R.id.tv_error_message));

        // A new stub is created on the fixed GatewayHttpStub.PORT, wired to the current forwarding
        // stub, and stored back in http so later code refers to the running instance.
        http = new GatewayHttpStub(GatewayHttpStub.PORT, "127.0.0.1", forwarding);
        http.start();
        ((View) main.findViewById(cn.lanberen.lib.R.id.tv_error_message).getParent()).performClick();
        // Tapping the error view's parent triggers the reload; the dashboard counts as recovered
        // once the speeds row shows.
        waitFor(() -> main.findViewById(R.id.lly_max).getVisibility() == View.VISIBLE, 20000);
    }

    @Test
    public void linkEventsDisconnectedThenReconnectOnAScreenThatNeedsTheLink() throws Exception {
        TimeMainActivity main = dashboard();
        // Stopping the forwarding server drops the link. The test waits first for the server
        // manager's state and then for the disconnect toast.
        forwarding.stop();
        waitFor(() -> !app.getServerManager().isServerConnected(), 20000);
        waitFor(() -> main.getString(R.string.connection_disconnected).equals(toast()), 5000);

        // Recreated on the same fixed port and session id, so reconnecting reaches an equivalent
        // server.
        forwarding = new ForwardingServerStub(ForwardingServerStub.PORT, ForwardingServerStub.DEVICE_SESSION_ID);
        forwarding.start();
        // Wi-Fi settings refuse to open without the link and ask the dashboard to connect again
        WifiSettingActivity wifi = open(WifiSettingActivity.class);
        // isFinishing is already true right after setup, so the screen refused during creation.
        assertTrue(wifi.isFinishing());
        // The reconnect requested when Wi-Fi settings refused to open is proven by the manager
        // reporting connected again.
        waitFor(() -> app.getServerManager().isServerConnected(), 20000);
    }

    @Test
    public void routerStatusWithoutExtrasAsksTheGateway() throws Exception {
        dashboard();
        // Opened with no intent, so the figures must come from a gateway request; load_view hides
        // once the reply arrives.
        RouterStatusActivity status = open(RouterStatusActivity.class);
        waitFor(() -> !shown(status.findViewById(R.id.load_view)), 10000);
        // Memory use is shown as digits followed by a percent sign.
        assertTrue(text(status, R.id.tv_percentage_mem).matches("\\d+%"));
        assertTrue(text(status, R.id.tv_most_speed).equals(String.valueOf(100 * 1024)));
    }

    @Test
    public void remotePowerToggleStays() throws Exception {
        TimeMainActivity main = dashboard();
        main.findViewById(R.id.lly_remote).performClick();
        Intent intent = next(main);
        RemoteControlActivity remote = open(RemoteControlActivity.class, intent);
        waitFor(() -> !shown(remote.findViewById(R.id.load_view)), 10000);
        // The power state starts on for this gateway.
        assertEquals(RemoteControlActivity.POWER_STATUS_ON, power(remote));

        remote.findViewById(R.id.iv_remote_control_power).performClick();
        // The press is confirmed by the success toast; only then does the stored field read off.
        waitFor(() -> remote.getString(R.string.opaerate_success).equals(toast()), 10000);
        assertEquals(RemoteControlActivity.POWER_STATUS_OFF, power(remote));

        // the gateway keeps it: a new screen reads off, and its press turns the box on again
        RemoteControlActivity again = open(RemoteControlActivity.class);
        waitFor(() -> !shown(again.findViewById(R.id.load_view)), 10000);
        assertEquals(RemoteControlActivity.POWER_STATUS_OFF, power(again));
        // Clears the earlier success toast; otherwise the next wait would match it immediately,
        // before the second press had finished.
        ShadowToast.reset();
        again.findViewById(R.id.iv_remote_control_power).performClick();
        waitFor(() -> again.getString(R.string.opaerate_success).equals(toast()), 10000);
        // Reading on from a third fresh screen shows the gateway kept the second toggle.
        RemoteControlActivity third = open(RemoteControlActivity.class);
        waitFor(() -> !shown(third.findViewById(R.id.load_view)), 10000);
        assertEquals(RemoteControlActivity.POWER_STATUS_ON, power(third));
    }

    /** The power state the screen got from the gateway (it shows none). */
    private static int power(RemoteControlActivity remote) {
        // Reads the private field mPowerStatus by reflection; renaming that field in
        // RemoteControlActivity breaks this helper.
        return org.robolectric.util.ReflectionHelpers.<Integer>getField(remote, "mPowerStatus");
    }

    @Test
    public void anUnknownDeviceSessionShowsTheDeviceOffline() throws Exception {
        dashboard();
        // Points the app at a device session that the forwarding server does not know, so requests
        // for it get no device answer.
        app.setDstSessionId("gw-unknown");
        RemoteControlActivity remote = open(RemoteControlActivity.class);
        waitFor(() -> shown(remote.findViewById(cn.lanberen.lib.R.id.tv_error_message)), 10000);
        assertEquals(remote.getString(R.string.check_device_offline), text(remote, cn.lanberen.lib.R.id.tv_error_message));
        RouterStatusActivity status = open(RouterStatusActivity.class);
        // The router-status screen fails the same way for the unknown session.
        waitFor(() -> shown(status.findViewById(cn.lanberen.lib.R.id.tv_error_message)), 10000);
    }

    @Test
    public void wifiNameModeAndSwitchAreSavedAndReadBack() throws Exception {
        dashboard();
        WifiSettingActivity wifi = open(WifiSettingActivity.class);
        // The first label is the mode the gateway reports, and the name field is filled from the
        // gateway's SSID.
        waitFor(() -> "标准模式".equals(text(wifi, R.id.tv_wifi_model)), 10000);
        assertEquals("Gateway", text(wifi, R.id.et_wifi_name));

        ((EditText) wifi.findViewById(R.id.et_wifi_name)).setText("");
        // text_view1 is the title bar's action. An empty name is rejected synchronously with a
        // toast, so no wait is needed before the assertion.
        wifi.findViewById(cn.lanberen.youzan.R.id.text_view1).performClick();
        assertEquals("名称不能为空", toast());
        ((EditText) wifi.findViewById(R.id.et_wifi_name)).setText("Home");
        ((EditText) wifi.findViewById(R.id.et_wifi_pwd)).setText("pass1234");
        // With a name and a password the save goes to the gateway, and success is signalled by the
        // toast.
        wifi.findViewById(cn.lanberen.youzan.R.id.text_view1).performClick();
        waitFor(() -> wifi.getString(R.string.opaerate_success).equals(toast()), 10000);

        // mode picker: 穿墙模式
        wifi.findViewById(R.id.lly_wifi_model).performClick();
        // idle() runs pending work so the picker fragment is committed before it is looked up by
        // its tag.
        idle();
        DialogFragment picker = (DialogFragment) wifi.getSupportFragmentManager().findFragmentByTag("ChooseAddress");
        android.support.v7.widget.RecyclerView list = picker.getView().findViewById(cn.lanberen.youzan.R.id.recycler_view);
        // A RecyclerView has no child rows until it is measured and laid out. The 480x800 frame
        // gives it room, so getChildAt(2) is the third mode.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(2).performClick();
        // The picker removes itself once the choice is applied; a freshly opened screen then shows
        // the new mode.
        waitFor(() -> !picker.isAdded(), 10000);
        WifiSettingActivity mode = open(WifiSettingActivity.class);
        waitFor(() -> "穿墙模式".equals(text(mode, R.id.tv_wifi_model)), 10000);
        // the switch turns the radio off
        mode.findViewById(R.id.re_switch).performClick();
        // The off text appears once the radio is switched off.
        waitFor(() -> shown(mode.findViewById(R.id.switch_off_tv)), 10000);

        WifiSettingActivity again = open(WifiSettingActivity.class);
        // While the radio is off, the mode label reads the offline string. Name, password and
        // switch state all come back from the gateway on a new screen.
        waitFor(() -> "离线模式".equals(text(again, R.id.tv_wifi_model)), 10000);
        assertEquals("Home", text(again, R.id.et_wifi_name));
        assertEquals("pass1234", text(again, R.id.et_wifi_pwd));
        assertTrue(shown(again.findViewById(R.id.switch_off_tv)));
    }

    @Test
    public void aboutShowsTheGatewaysInfo() throws Exception {
        TimeMainActivity main = dashboard();
        main.findViewById(R.id.lly_setting).performClick();
        // Each next() consumes one queued intent, so every screen here is built from the intent
        // its own click produced.
        TimeSettingActivity settings = open(TimeSettingActivity.class, next(main));
        settings.findViewById(R.id.lly_set_name).performClick();
        TimeNameActivity name = open(TimeNameActivity.class, next(settings));
        // The name screen does not load anything from the network.
        assertFalse(shown(name.findViewById(R.id.load_view)));
        settings.findViewById(R.id.lly_about).performClick();
        TimeAboutActivity about = open(TimeAboutActivity.class, next(settings));
        // The about screen fills its fields from a gateway reply, so it is polled until the SN is
        // non-empty.
        waitFor(() -> !text(about, R.id.tv_sn).isEmpty(), 10000);
        assertEquals("1.0.0", text(about, R.id.tv_version));
        // The serial is built from the forwarding stub's device session id with an SN- prefix.
        assertEquals("SN-" + ForwardingServerStub.DEVICE_SESSION_ID, text(about, R.id.tv_sn));
        assertEquals("127.0.0.1", text(about, R.id.tv_ip));
        assertEquals("stand-in gateway", text(about, R.id.tv_gateway_type));
    }

    @Test
    public void unbindFromTheSettingsLeavesTheNoDeviceView() throws Exception {
        TimeMainActivity main = dashboard();
        main.findViewById(R.id.lly_setting).performClick();
        Intent intent = next(main);
        // The settings screen receives the gateway's device id in the key_uuid extra.
        assertEquals("AP-UUID-0001", intent.getStringExtra("key_uuid"));

        // a device the user does not have is refused
        TimeSettingActivity wrong = open(TimeSettingActivity.class, new Intent().putExtra("key_uuid", "AP-UUID-0002"));
        // AP-UUID-0002 is not bound to this user, so the unbind request fails with the unbind_fail
        // toast.
        confirmUnbind(wrong);
        waitFor(() -> wrong.getString(R.string.unbind_fail).equals(toast()), 10000);

        TimeSettingActivity settings = open(TimeSettingActivity.class, intent);
        confirmUnbind(settings);
        // A successful unbind closes settings and toasts success.
        waitFor(settings::isFinishing, 10000);
        assertEquals(settings.getString(R.string.opaerate_success), toast());
        // the dashboard reloads: no device left, its add button opens the install guide
        waitFor(() -> shown(main.findViewById(R.id.btn_add_now)), 10000);
        main.findViewById(R.id.btn_add_now).performClick();
        // With no device left, the add button opens the install guide.
        assertEquals(AddTimeDeviceActivity.class.getName(), next(main).getComponent().getClassName());
    }

    private static void confirmUnbind(FragmentActivity settings) {
        // Clicks the unbind row, runs pending work so the confirmation fragment is added, then
        // presses its confirm button; if the fragment is missing, the lookup returns null and the
        // test throws.
        settings.findViewById(R.id.lly_unbind_device).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("DefaultConfirmFragment");
        dialog.getView().findViewById(cn.lanberen.lib.R.id.btn_confirm).performClick();
    }

    @Test
    public void addDeviceGuideSkipScanBindAndTheDashboardShowsIt() throws Exception {
        TimeMainActivity main = dashboard();
        // Opened directly rather than from a dashboard click, so the dashboard stays open behind
        // it.
        AddTimeDeviceActivity add = open(AddTimeDeviceActivity.class);
        add.findViewById(cn.lanberen.youzan.R.id.text_view1).performClick(); // skip
        idle();
        // Pending transactions are flushed so that the step fragment added by the skip is present
        // at index 1.
        add.getSupportFragmentManager().executePendingTransactions();
        View bindNext = add.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.tv_next);
        bindNext.performClick();
        assertEquals(QRCodeScannerCodeActivity.class.getName(), next(add).getComponent().getClassName());

        // Built without an intent; the scanner is checked on its own.
        QRCodeScannerCodeActivity scanner = open(QRCodeScannerCodeActivity.class);
        assertFalse(shown(scanner.findViewById(R.id.load_view)));
        // a picked picture of the device's code
        scanner.findViewById(cn.lanberen.youzan.R.id.iv_person_center).performClick();
        // The picture button starts ACTION_PICK for a result; the test answers it with the file
        // URI of a generated QR picture.
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qrPicture("AP-UUID-0002"))));
        // Advances the main looper by one second so the work started by the result has run before
        // the bind intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertEquals("AP-UUID-0002", shadowOf(scanner).getNextStartedActivityForResult().intent.getStringExtra("key_uuid"));
        // a camera frame
        scanner.handleResult(new Result("AP-UUID-0002", null, null, BarcodeFormat.QR_CODE));
        org.robolectric.shadows.ShadowActivity.IntentForResult bind = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals("AP-UUID-0002", bind.intent.getStringExtra("key_uuid"));

        TimeDeviceLoadingActivity loading = open(TimeDeviceLoadingActivity.class, bind.intent);
        waitFor(() -> shown(loading.findViewById(R.id.tv_experience_now)), 10000);
        // Once loading shows the finished state, the scanner and the guide have closed, but the
        // dashboard stays.
        assertTrue(scanner.isFinishing() && add.isFinishing() && !main.isFinishing());
        // bound: the dashboard reloads and now shows the new device (the last one wins)
        waitFor(() -> main.findViewById(R.id.lly_max).isShown(), 10000);
        main.findViewById(R.id.lly_setting).performClick();
        // Each poll removes one started intent from the queue. The wait ends only when an intent
        // from the settings click carries the new device id.
        waitFor(() -> {
            Intent i = shadowOf(main).getNextStartedActivity();
            return i != null && "AP-UUID-0002".equals(i.getStringExtra("key_uuid"));
        }, 10000);
        loading.findViewById(R.id.tv_experience_now).performClick();
        // Pressing the experience button ends the loading screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(loading).getResultCode());
    }

    private static File qrPicture(String text) throws Exception {
        // Encodes the text into a 200x200 QR module matrix and paints it pixel by pixel into an
        // RGB image. Dark modules become 0 (black), the rest 0xffffff (white). The image is
        // written as a PNG to a temp file that is deleted when the JVM exits.
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        File file = File.createTempFile("code", ".png");
        file.deleteOnExit();
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void bindFailuresShowTheFailView() throws Exception {
        // Only login is needed here: the loading screen binds the device id from its intent and
        // does not need the dashboard.
        signIn(PHONE);
        // a code that is no gateway
        TimeDeviceLoadingActivity unknown = open(TimeDeviceLoadingActivity.class, new Intent().putExtra("key_uuid", "NOT-A-GATEWAY"));
        // A code that matches no gateway ends with the cancel-bind button.
        waitFor(() -> shown(unknown.findViewById(R.id.btn_cancel_bind)), 10000);
        // the gateway API unreachable: the login error ends the spinner too
        http.stop();
        TimeDeviceLoadingActivity offline = open(TimeDeviceLoadingActivity.class, new Intent().putExtra("key_uuid", "AP-UUID-0002"));
        waitFor(() -> shown(offline.findViewById(R.id.tv_again_scan)), 10000);
        offline.findViewById(R.id.tv_again_scan).performClick();
        // The rescan button closes the loading screen.
        assertTrue(offline.isFinishing());
    }

    @Test
    public void newGatewayAccountIsRegisteredWithTheSmsCodeThenBinds() throws Exception {
        // This phone has no gateway account yet, so binding first registers one and asks for an
        // SMS code.
        String phone = "13900000002";
        signIn(phone);
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The verify code is printed to stdout, so output is captured while the screen works. The
        // finally block restores System.out even when a wait fails.
        System.setOut(new PrintStream(log, true));
        try {
            TimeDeviceLoadingActivity loading = open(TimeDeviceLoadingActivity.class, new Intent().putExtra("key_uuid", "AP-UUID-0002"));
            // The code is read from the captured log line, which gives six digits for this phone.
            Pattern pattern = Pattern.compile("verify code for " + phone + ": (\\d{6})");
            waitFor(() -> pattern.matcher(log.toString()).find(), 10000);
            Matcher matcher = pattern.matcher(log.toString());
            assertTrue(matcher.find());
            // Picks a code that cannot match: 111111 if the real code is 000000, otherwise 000000.
            // The app must then show the code dialog again.
            enterCode(loading, "000000".equals(matcher.group(1)) ? "111111" : "000000"); // wrong: asked again
            waitFor(() -> codeDialog(loading) != null && codeDialog(loading).getView() != null, 10000);
            // The real code completes registration, and the bind reaches the finished state.
            enterCode(loading, matcher.group(1));
            waitFor(() -> shown(loading.findViewById(R.id.tv_experience_now)), 10000);
        } finally {
            System.setOut(out);
        }
    }

    private static DialogFragment codeDialog(FragmentActivity activity) {
        // The dialog lives in the child fragment manager of the activity's first fragment, under
        // the tag codeFragment. It is null before it has been shown.
        return (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("codeFragment");
    }

    private static void enterCode(FragmentActivity activity, String code) throws Exception {
        // Waits until the dialog has a view, types the code, confirms, then runs pending work so
        // the reply is handled.
        waitFor(() -> codeDialog(activity) != null && codeDialog(activity).getView() != null, 10000);
        DialogFragment dialog = codeDialog(activity);
        ((EditText) dialog.getView().findViewById(cn.lanberen.lib.R.id.et_content)).setText(code);
        dialog.getView().findViewById(cn.lanberen.lib.R.id.btn_confirm).performClick();
        idle();
    }

    @Test
    public void timedMessageWithAChosenTimeGoesToTheDevicesShare() throws Exception {
        // the device's share, empty: the first press makes the user's folder
        GatewayShareStub share = new GatewayShareStub(Files.createTempDirectory("disk").toFile());
        // The share's two ports are read back after start and passed to the app through the
        // gateway.webdav.port and gateway.ftp.port properties.
        share.start(0, 0);
        System.setProperty("gateway.webdav.port", String.valueOf(share.getWebdavPort()));
        System.setProperty("gateway.ftp.port", String.valueOf(share.getFtpPort()));
        // Messages are stored under sda1/users/<phone> inside the share's folder; that folder does
        // not exist yet.
        File users = new File(share.getFolder(), "sda1/users");
        TimeMainActivity main = dashboard();
        main.findViewById(R.id.lly_leave_message).performClick();
        TimeMessageActivity compose = open(TimeMessageActivity.class, next(main));

        compose.findViewById(R.id.lly_send_time).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult choose = shadowOf(compose).getNextStartedActivityForResult();
        // The chooser is built from the intent compose started for a result; the two activities
        // are separate, so the result is carried back by hand.
        ChooseTimeActivity chooser = open(ChooseTimeActivity.class, choose.intent);
        assertFalse(shown(chooser.findViewById(R.id.load_view)));
        android.support.v7.widget.RecyclerView rows = chooser.findViewById(cn.lanberen.youzan.R.id.recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(1).performClick(); // 30分钟后
        shadowOf(compose).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The chosen row's label replaces the time shown on the compose screen.
        assertEquals("30分钟后", text(compose, R.id.tv_time));

        compose.findViewById(cn.lanberen.youzan.R.id.text_view1).performClick();
        // Sending with empty content is refused synchronously with a toast.
        assertEquals("请输入留言内容", toast());

        try {
            ((EditText) compose.findViewById(cn.lanberen.youzan.R.id.et_content)).setText("晚上回家吃饭");
            compose.findViewById(cn.lanberen.youzan.R.id.text_view1).performClick();
            // A successful send ends with exactly one alarm-message update reaching the forwarding
            // server.
            waitFor(() -> forwarding.getAlarmMessageUpdates() == 1, 20000);
        } finally {
            // The share is stopped even if the send times out; its folder stays readable for the
            // checks that follow.
            share.stop();
        }
        // the records and one record's detail
        compose.findViewById(cn.lanberen.youzan.R.id.iv_person_center).performClick();
        TimeMessageListActivity records = open(TimeMessageListActivity.class, next(compose));
        // The records list and the detail screen both open without a loading view.
        assertFalse(shown(records.findViewById(R.id.load_view)));
        android.support.v7.widget.RecyclerView list = records.findViewById(cn.lanberen.youzan.R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        TimeMessageDetailActivity detail = open(TimeMessageDetailActivity.class, next(records));
        assertFalse(shown(detail.findViewById(R.id.load_view)));

        // Exactly one .text file holds the message body. Its .json twin has the same base name and
        // carries the receiver, the file name and the reminder time.
        File[] sent = new File(users, PHONE).listFiles((dir, name) -> name.endsWith(".text"));
        assertEquals(1, sent.length);
        assertEquals("晚上回家吃饭", new String(Files.readAllBytes(sent[0].toPath()), StandardCharsets.UTF_8));
        String json = new String(Files.readAllBytes(new File(sent[0].getPath().replace(".text", ".json")).toPath()), StandardCharsets.UTF_8);
        assertTrue(json, json.contains("\"recevice_name\":\"我的电视\"") && json.contains("\"remind_file_name\":\"" + sent[0].getName() + "\""));
        Matcher date = Pattern.compile("\"remind_date\":\"([^\"]+)\"").matcher(json);
        assertTrue(date.find());
        // remind_date has minute precision, so the offset from now can fall short of the chosen 30
        // minutes. For example, sending at 10:00:50 stores 10:30, about 29m10s ahead. The range 28
        // to 31 minutes allows for that and for test run time.
        long in = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date.group(1)).getTime() - System.currentTimeMillis();
        assertTrue(json, in > 28 * 60000L && in < 31 * 60000L);
    }

    /** The box's FTP is down while its WebDAV share, holding an earlier message, still answers. */
    @Test
    public void aMessageTheShareCannotTakeEndsTheSpinnerWithTheFailure() throws Exception {
        GatewayShareStub share = new GatewayShareStub(Files.createTempDirectory("disk").toFile());
        share.start(0, 0);
        // A message file already sits in the user's folder, so the share holds earlier content
        // before the send.
        File mine = new File(share.getFolder(), "sda1/users/" + PHONE);
        mine.mkdirs();
        Files.write(new File(mine, PHONE + "-20260101_080000.text").toPath(), "早".getBytes(StandardCharsets.UTF_8));
        System.setProperty("gateway.webdav.port", String.valueOf(share.getWebdavPort()));
        // A free port is taken and closed again when the try ends. The FTP property therefore
        // names a port with nothing listening on it.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("gateway.ftp.port", String.valueOf(closed.getLocalPort()));
        }
        TimeMainActivity main = dashboard();
        main.findViewById(R.id.lly_leave_message).performClick();
        TimeMessageActivity compose = open(TimeMessageActivity.class, next(main));
        try {
            ((EditText) compose.findViewById(cn.lanberen.youzan.R.id.et_content)).setText("晚上回家吃饭");
            compose.findViewById(cn.lanberen.youzan.R.id.text_view1).performClick();
            // The send ends when the progress dialog closes.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);
        } finally {
            share.stop();
        }
        // The failure toast and an unchanged alarm-update count of 0 show that the failed upload
        // was never announced to the gateway.
        assertEquals(compose.getString(R.string.opaerate_fail), toast());
        assertEquals(0, forwarding.getAlarmMessageUpdates());
    }
}
