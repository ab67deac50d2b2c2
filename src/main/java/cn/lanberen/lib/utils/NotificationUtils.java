/*
 * Posts a notification that opens the given intent when tapped. On Android O and later it first
 * creates a high-importance channel whose id depends on the sound. On older versions the builder's
 * setSound provides the sound. Each call uses the current time both as the notification id and as
 * the PendingIntent request code, so later notifications do not replace earlier ones.
 */
package cn.lanberen.lib.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 通知栏工具类
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "message";

    /**
     * 显示通知，点击打开intent指定的页面
     *
     * @param sound 提示音uri，为null时静音
     */
    public static void showNotification2(Context context, String title, String content, String sound, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri = sound == null ? null : Uri.parse(sound);
        // From Android O the channel plays the sound: one channel per sound, a silent one for none
        String channelId = soundUri == null ? CHANNEL_ID + "_silent" : CHANNEL_ID + "_" + soundUri.getLastPathSegment();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel takes its name from the title of the first notification that creates it;
            // creating it again with the same id does not change its sound.
            NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(soundUri, soundUri == null ? null
                    : new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            manager.createNotificationChannel(channel);
        }
        // Casting milliseconds to int can give a negative number, which is still a valid id.
        int id = (int) System.currentTimeMillis();
        // UPDATE_CURRENT replaces the extras of a matching PendingIntent; FLAG_IMMUTABLE stops
        // other apps from changing the intent when they send it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSound(soundUri);
        manager.notify(id, builder.build());
    }
}
