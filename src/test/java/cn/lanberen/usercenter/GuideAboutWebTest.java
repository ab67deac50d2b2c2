/*
 * Drives three screens through their own click handlers under Robolectric: the guide pager with
 * its login and register buttons, the about page reached from settings, and the web page's
 * JavaScript bridge. Each next screen is built from the intent that the previous one recorded on
 * its shadow, so navigation is checked by what was actually started. Results posted to the main
 * looper, such as toasts, dialog callbacks and bridge actions, become visible only after idle()
 * drains it, so each such action is followed by idle() before asserting. The bridge is reached as
 * a plain Object and driven through call() by reflection, by method name, much as page script
 * would call it.
 */
package cn.lanberen.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.lanberen.smartcommunity.activities.UserCenterSettingActivity;
import cn.lanberen.usercenter.activities.AboutActivity;
import cn.lanberen.usercenter.activities.GuideActivity;
import cn.lanberen.usercenter.activities.LoginNewActivity;
import cn.lanberen.usercenter.activities.RegisterActivity;
import cn.lanberen.usercenter.activities.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Guide pager, about page and the web page's JS bridge, each driven as the user does.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideAboutWebTest {
    /**
     * Robolectric's application; a startActivity made with it is recorded on its shadow and read
     * back with getNextStartedActivity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs every task queued on the main looper up to the current clock time; without it, posted
     * toasts, dialogs and bridge work would not yet have happened when the asserts run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void guidePagerOpensLoginAndRegister() {
        // Two drawable ids go in, and the assert below expects exactly one pager page per id,
        // hence the count 2.
        GuideActivity.startActivity(app, new int[]{R.drawable.login_title_bg1, R.drawable.login_title_bg2});
        // The starter was given the application as its context, so the intent is read from the
        // application's shadow, not from an activity's.
        Intent started = shadowOf(app).getNextStartedActivity();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, started).setup().get();
        assertEquals(2, ((ViewPager) guide.findViewById(R.id.view_pager)).getAdapter().getCount());

        // Each getNextStartedActivity call consumes one recorded intent, so each click is checked
        // right after it is made.
        guide.findViewById(R.id.tv_login).performClick();
        assertEquals(LoginNewActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        guide.findViewById(R.id.tv_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionChecksUpdateCopiesAndOpensClause() throws Exception {
        // The about page is opened from the settings row rather than built directly, so the row's
        // click wiring is covered too.
        UserCenterSettingActivity setting = Robolectric.buildActivity(UserCenterSettingActivity.class).setup().get();
        setting.findViewById(R.id.rl_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());

        View versionCode = about.findViewById(R.id.tv_app_versioncode);
        // Four taps on the icon leave the version code hidden and the fifth shows it, so the
        // threshold is checked on both sides.
        for (int i = 0; i < 4; i++) {
            about.findViewById(R.id.iv_icon).performClick();
        }
        assertEquals(View.GONE, versionCode.getVisibility());
        about.findViewById(R.id.iv_icon).performClick();
        assertEquals(View.VISIBLE, versionCode.getVisibility());

        // No release property is set yet, so the update check ends with the latest-version toast.
        about.findViewById(R.id.rl_app_update).performClick();
        idle();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        // The temporary release JSON supplies versionShort 1.1, expected in the dialog title
        // "发现新版本 V1.1", and installUrl, expected as the data of the intent started by the positive
        // button.
        Path release = Files.write(Files.createTempFile("release", ".json"), ("{\"version\":\"2\",\"versionShort\":\"1.1\",\"changelog\":\"修复问题\","
                + "\"installUrl\":\"http://download.community.example/smartcommunity-1.1.apk\"}").getBytes(StandardCharsets.UTF_8));
        // The file's path is passed through the "fir.release" system property and cleared after
        // idle, so no later check or test sees this release.
        System.setProperty("fir.release", release.toString());
        about.findViewById(R.id.rl_app_update).performClick();
        idle();
        System.clearProperty("fir.release");
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 V1.1", shadowOf(update).getTitle().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://download.community.example/smartcommunity-1.1.apk", shadowOf(about).getNextStartedActivity().getDataString());

        // The public-account row copies the gsd_name string, which is checked as the first item of
        // the clipboard's primary clip.
        about.findViewById(R.id.rl_wechat_public_number).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(about.getString(R.string.gsd_name), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The clause row opens WebActivity titled about_clause on the bundled clause.html asset;
        // the asset is loaded while the WebView's file access setting is off.
        about.findViewById(R.id.rl_clause).performClick();
        Intent clause = shadowOf(about).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, clause).setup().get();
        assertEquals(about.getString(R.string.about_clause), ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("file:///android_asset/clause.html", shadowOf((WebView) web.findViewById(R.id.wv_other)).getLastLoadedUrl());
        assertFalse(((WebView) web.findViewById(R.id.wv_other)).getSettings().getAllowFileAccess());
    }

    @Test
    public void webPageBridgeToastsShowsViewAndCloses() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.startActivity(host, "活动", "http://shop.example/zxtxs/a.html");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebView webView = web.findViewById(R.id.wv_other);
        // The object the activity registered on its WebView under the name "ajs", as page script
        // would see it.
        Object ajs = shadowOf(webView).getJavascriptInterface("ajs");

        call(ajs, "toast", "来自网页");
        idle();
        assertEquals("来自网页", ShadowToast.getTextOfLatestToast());

        // Given a JSON object, showView sets the title bar from "title" and loads "url".
        call(ajs, "showView", "{\"title\":\"地图\",\"url\":\"http://shop.example/zxtxs/map.html\"}");
        idle();
        assertEquals("地图", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://shop.example/zxtxs/map.html", shadowOf(webView).getLastLoadedUrl());

        // Given a bare URL string instead, showView loads it and hides the app bar.
        call(ajs, "showView", "http://shop.example/zxtxs/radar.html");
        idle();
        assertEquals("http://shop.example/zxtxs/radar.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.app_bar_layout).getVisibility());

        call(ajs, "close");
        idle();
        assertTrue(web.isFinishing());
    }

    /**
     * Finds the public method with one String parameter per argument, e.g. two args give (String,
     * String), and invokes it; setAccessible lets a public method of a non-public class be invoked
     * by reflection.
     */
    private static void call(Object target, String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method method = target.getClass().getMethod(name, types);
        method.setAccessible(true);
        method.invoke(target, (Object[]) args);
    }
}
