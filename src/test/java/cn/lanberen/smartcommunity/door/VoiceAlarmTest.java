/*
 * Exercises alarm voices for device LOCK-01: VoiceSettingsActivity opens VoiceChoiceActivity for
 * one alarm slot, the chosen voice is played through that activity's SoundPool and returned as a
 * result, and an alarm for that device and type then posts a notification whose channel sound is
 * the chosen raw resource. alarm sends the push payload to the app directly as a broadcast, while
 * the first test routes it through the test server's push after saving an installation. data
 * builds the same JSON for both paths.
 */
package cn.lanberen.smartcommunity.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import cn.lanberen.smartcommunity.MainActivity;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.VoiceChoiceActivity;
import cn.lanberen.smartcommunity.activities.VoiceSettingsActivity;

import cn.lanberen.leancloud.utils.LeanCloudUtils;

import com.avos.avoscloud.AVUser;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A device's alarm voices: a voice chosen (and heard) for one alarm slot, and the push alarm of that
 * device and type playing it, its notification opening the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceAlarmTest extends DoorTestBase {

    /**
     * Action of the alarm push. alarm limits its broadcast to this package, and the server push in
     * the first test carries the same value as its action.
     */
    private static final String ALARM = "cn.lanberen.smartcommunity.action.ALARM";

    private static JSONObject data(String toUser, String type) throws Exception {
        return new JSONObject().put("title", "门锁报警").put("content", "门锁被撬")
                .put("toUser", toUser).put("deviceId", "LOCK-01").put("type", type);
    }

    /** The alarm broadcast as the push channel delivers it; the notifications shown. */
    private List<Notification> alarm(String toUser, String type) throws Exception {
        // The payload travels as a JSON string in the com.avos.avoscloud.Data extra. The looper is
        // idled so the receiver runs before notifications are read, and the returned list holds
        // every notification posted so far in the test, not only this alarm's.
        app.sendBroadcast(new Intent(ALARM).setPackage(app.getPackageName())
                .putExtra("com.avos.avoscloud.Data", data(toUser, type).toString()));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The sound the notification plays: its channel's. */
    private Uri sound(Notification notification) {
        // The sound is read from the notification's channel, not from the notification itself,
        // because the channel is where the chosen voice is expected to end up.
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(notification.getChannelId()).getSound();
    }

    @Test
    public void aVoiceChosenForAnAlarmIsPlayedByThatAlarm() throws Exception {
        VoiceSettingsActivity settings = Robolectric.buildActivity(VoiceSettingsActivity.class,
                new Intent(app, VoiceSettingsActivity.class).putExtra("deviceId", "LOCK-01")).setup().get();
        // rly_alarm_3 opens the choice for slot 3 and rly_voice_4 selects voice 4; a visibility of
        // 0 is View.VISIBLE for its check mark.
        settings.findViewById(R.id.rly_alarm_3).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        VoiceChoiceActivity choice = Robolectric.buildActivity(VoiceChoiceActivity.class, open).setup().get();
        choice.findViewById(R.id.rly_voice_4).performClick();
        assertEquals(0, choice.findViewById(R.id.iv_choiced_img4).getVisibility());
        // soundPool is private, so reflection fetches it. notifyResourceLoaded stands for the load
        // completing, after which msg4 must have been played.
        Field pool = VoiceChoiceActivity.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        SoundPool soundPool = (SoundPool) pool.get(choice);
        shadowOf(soundPool).notifyResourceLoaded(R.raw.msg4, true);
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.msg4));

        // Back must set RESULT_OK, and receiveResult passes that result to the settings screen,
        // whose slot 3 label becomes the voice string followed by 4.
        choice.findViewById(R.id.iv_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        shadowOf(settings).receiveResult(open, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        assertEquals(app.getString(R.string.voice) + 4, ((TextView) settings.findViewById(R.id.tv_voice_3)).getText().toString());

        // the device's alarm pushed by the server to this phone's installation
        LeanCloudUtils.saveInstallation();
        // The push is only sent once the server holds an installation with a user. It targets the
        // current user with type 3, the same slot the voice was chosen for.
        await(() -> !server.find("_Installation", i -> i.has("user")).isEmpty());
        String me = AVUser.getCurrentUser().getObjectId();
        server.push(me, new JsonParser().parse(data(me, "3").put("action", ALARM).toString()).getAsJsonObject(), null);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The expected sound URI is the package's raw msg4 resource. The content intent must open
        // MainActivity with com.avoscloud.push set to 1, and the default of 0 shows when that
        // extra is missing.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.msg4), sound(notification));
        Intent main = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("com.avoscloud.push", 0));
    }

    @Test
    public void anAlarmForAnotherUserShowsNothingAndAnUnsetVoiceIsTheFirst() throws Exception {
        // An alarm addressed to another user id posts nothing. Type 5 has no voice chosen, so its
        // sound falls back to msg1.
        assertTrue(alarm("5a1b2c3d4e5f60718293a4b1", "3").isEmpty());
        Notification notification = alarm(AVUser.getCurrentUser().getObjectId(), "5").get(0);
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.msg1), sound(notification));
    }
}
