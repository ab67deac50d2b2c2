/*
 * Handles a push that signals a password change by forcing the app to log in again. A delivery
 * whose fromPush extra is true or absent is re-sent as a broadcast of the same action, limited to
 * this app's package, with the payload copied and fromPush set to false. Only that second delivery
 * is acted on. The payload must name the current user, carry an update time later than that user's
 * last update, and have a message id other than the stored one.
 */
package cn.lanberen.leancloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.lanberen.lib.base.BaseApplication;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.PreferenceUtils;

import com.avos.avoscloud.AVUser;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordReceiver extends BroadcastReceiver {

    private static final String TAG = ResetPasswordReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String pushData = intent.getExtras().getString("com.avos.avoscloud.Data");
        boolean fromPush = intent.getBooleanExtra("fromPush", true);
        LogUtils.d(TAG, "fromPush : " + fromPush);
        LogUtils.d(TAG, "getPackage : " + intent.getPackage());

        if (fromPush) {
            Intent reloadIntent = new Intent(intent.getAction());
            reloadIntent.setPackage(context.getPackageName());
            reloadIntent.putExtra("com.avos.avoscloud.Data", pushData);
            // Setting fromPush to false makes the re-sent broadcast take the else branch, so the
            // payload is forwarded only once.
            reloadIntent.putExtra("fromPush", false);
            context.sendBroadcast(reloadIntent);
        } else {
            if (TextUtils.isEmpty(pushData)) {
                LogUtils.w(TAG, "pushData is empty");
                return;
            }
            LogUtils.d(TAG, "pushData : " + pushData);

            AVUser avUser = AVUser.getCurrentUser();
            if (avUser == null) {
                LogUtils.d(TAG, "user is logout");
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(pushData);
                // Missing fields fall back to an empty string or 0; an updateTime of 0 is not
                // greater than the user's update time in milliseconds, so such a push is dropped.
                String toUser = jsonObject.has("toUser") ? jsonObject.getString("toUser") : "";
                long updateTime = jsonObject.has("updateTime") ? jsonObject.getLong("updateTime") : 0;
                String messageId = jsonObject.has("msgObjId") ? jsonObject.getString("msgObjId") : "";
                LogUtils.d(TAG, "toUser " + toUser + ", updateTime " + updateTime + ", messageId " + messageId);

                String currentUserId = avUser.getObjectId();
                // Example: with updatedAt at 1000 ms, an updateTime of 1000 is not newer and the
                // push is ignored, while 1001 passes that check.
                long currentUserUpdated = avUser.getUpdatedAt().getTime();
                String cacheMessageId = getResetPasswordMessageId(context);
                LogUtils.d(TAG, "currentUserId " + currentUserId + ", currentUserUpdated " + currentUserUpdated
                        + ", cacheMessageId " + cacheMessageId);

                // 校验推送 userId 是否跟当前userId相同，更新时间是否比最后一次更新时间大，messageId 是否是同一条推送
                if (!toUser.equals(currentUserId) || updateTime <= currentUserUpdated || cacheMessageId.equals(messageId)) {
                    return;
                }

                BaseApplication baseApplication = BaseApplication.getInstance();
                LogUtils.d(TAG, "BaseApplication " + baseApplication);
                // This method does not store messageId; only saveResetPasswordMessageId updates
                // the value compared above.
                if (baseApplication != null) {
                    baseApplication.reLogin();
                }
            } catch (JSONException e) {
                // A malformed payload is printed and dropped without logging the user out.
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存修改密码的最新消息 id
     */
    public static void saveResetPasswordMessageId(Context context, String messageId) {
        PreferenceUtils.putString(context, "config", "reset_password_message_id", messageId);
    }

    /**
     * 获取最后一条修改密码的消息 id
     */
    private static String getResetPasswordMessageId(Context context) {
        // The default is a fresh random UUID, so when nothing is stored the duplicate check cannot
        // match and the push is not treated as a repeat.
        return PreferenceUtils.getString(context, "config", "reset_password_message_id", UUID.randomUUID().toString());
    }
}
