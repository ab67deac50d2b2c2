/*
 * Handles LeanCloud push broadcasts: it parses the JSON payload from the com.avos.avoscloud.Data
 * extra, drops it unless a user is logged in and the payload's toUser matches that user, then
 * picks a title, content, target screen and notification sound and posts a notification. The
 * static helpers checkUser, getMessageId and getIntent do the per-step work. The sound choice
 * comes from a per-device, per-type integer stored in preferences.
 */
package cn.lanberen.smartcommunity.broadcast;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.utils.LibCommonUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.NotificationUtils;
import cn.lanberen.lib.utils.PreferenceUtils;
import cn.lanberen.smartcommunity.MainActivity;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.MessageActivity;
import cn.lanberen.smartcommunity.entities.MessageEntity;
import cn.lanberen.smartcommunity.utils.CommonUtils;

import com.avos.avoscloud.AVBroadcastReceiver;
import com.avos.avoscloud.AVUser;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends AVBroadcastReceiver {

	private static final String TAG = "AlarmReceiver";
	private static final String keyContent = "content";
	private static final String keyTitle = "title";
	private static final String keyToUser = "toUser";
	private static final String keyDeviceId = "deviceId";
	private final String KeyType = "type";

	private String packName;

	@Override
	public void onReceive(Context context, Intent intent) {

		// packName prefixes every sound path built below.
		packName = LibCommonUtils.getPackageName(context);
		String title = context.getString(R.string.app_name);
		String content = null;

		// Without a logged-in user there is no objectId to match toUser against, so the push is
		// ignored.
		if (AVUser.getCurrentUser() == null) {
			LogUtils.d(TAG, "objId获取为空");
			return;
		}
		String objId = AVUser.getCurrentUser().getObjectId();

		/*--------------------------声音处理------------------------*/
		String sound = packName + File.separator + "2131099652";
		int voice = -1;
		String msgObjId;
		try {
			// getExtras() may be null; that, malformed JSON or any other exception in this block
			// is caught below and the push is dropped.
			String jsonStr = intent.getExtras().getString("com.avos.avoscloud.Data");
			if (TextUtils.isEmpty(jsonStr)) {
				LogUtils.i(TAG, "Data string 为空");
				return;
			}
			JSONObject json = new JSONObject(jsonStr);
			LogUtils.d(TAG, json.toString());

			// 检查用户是否匹配
			if (!checkUser(json)) {
				LogUtils.i(TAG, "toUser为空，或不等user的objId，不提示该消息" + objId);
				return;
			}

			// The title falls back to the app name and the content to null when their keys are
			// absent or empty.
			if (json.has(keyTitle) && !TextUtils.isEmpty(json.getString(keyTitle))) {
				title = json.getString(keyTitle);
			}

			if (json.has(keyContent) && !TextUtils.isEmpty(json.getString(keyContent))) {
				content = json.getString(keyContent);
			}

			msgObjId = getMessageId(json);

			if (json.has(keyDeviceId) && !TextUtils.isEmpty(json.getString(keyDeviceId))
					&& json.has(KeyType) && !TextUtils.isEmpty(json.getString(KeyType))) {
				// The key joins device id and type, e.g. deviceId d1 and type 3 give av_d1_3,
				// which is looked up in the alarm_voice_save store with -1 as the default.
				String voice_key = "av_" + json.getString(keyDeviceId) + "_" + json.getString(KeyType);
				LogUtils.d(TAG, voice_key);
				voice = PreferenceUtils.getInt(context, "alarm_voice_save",
						voice_key, -1);
			}

		} catch (Exception e) {
			LogUtils.w(TAG, "json发生错误", e);
			return;
		}
		LogUtils.d(TAG, "voice_no：" + voice);
		// Maps the stored choice to a sound: 0 gives a null sound, 1 to 7 each select one of seven
		// fixed paths, and any other value keeps the default set above.
		switch (voice) {
		case 0:
			sound = null;
			break;
		case 1:
			sound = packName + File.separator + "2131099652";
			break;
		case 2:
			sound = packName + File.separator + "2131099653";
			break;
		case 3:
			sound = packName + File.separator + "2131099654";
			break;
		case 4:
			sound = packName + File.separator + "2131099655";
			break;
		case 5:
			sound = packName + File.separator + "2131099656";
			break;
		case 6:
			sound = packName + File.separator + "2131099657";
			break;
		case 7:
			sound = packName + File.separator + "2131099658";
			break;
		}
		// 先唤醒
		CommonUtils.wakeUp(context);
		Intent it =  getIntent(msgObjId, context);
		it.putExtra("com.avoscloud.push", 1);
		NotificationUtils.showNotification2(context, title, content, sound, it);
	}

	/**
	 * 透传消息intent传递过程
	 */
	public static Intent getIntent(String msgObjId, Context context) {
		Intent it;
		// A null or empty message id opens MainActivity; otherwise MessageActivity receives a
		// MessageEntity carrying only that id.
		if (TextUtils.isEmpty(msgObjId)) {
			// 没有消息id，打开首页
			it = new Intent(context, MainActivity.class);
		} else {
			// 有消息id，跳转到消息页面
			it = new Intent(context, MessageActivity.class);
			MessageEntity message = new MessageEntity();
			message.setId(msgObjId);
			it.putExtra("message", message);
		}
		// NEW_TASK is required when an activity is started from a non-activity Context such as a
		// receiver's.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("com.avoscloud.push", 1);
		return it;
	}

	/**
	 * 判断接受这个信息的用户是否是当前登录用户
	 */
	public static boolean checkUser(JSONObject json) {
		AVUser user = AVUser.getCurrentUser();
		// 用户登陆信息

		if (user != null && json.has(keyToUser)) {
			try {
				String toUser = json.getString(keyToUser);
				String currentObjId = user.getObjectId();
				LogUtils.d(TAG, "keyToUser " + toUser);
				LogUtils.d(TAG, "objectId " + currentObjId);
				if (currentObjId.equals(toUser)) {
					return true;
				}
			} catch (JSONException e) {
			}
		}
		// Runs on every false result, re-saving the LeanCloud installation before the push is
		// rejected.
		LeanCloudUtils.saveInstallation();
		return false;
	}

	/** 获取消息的objectId，未获取到则null */
	public static String getMessageId(JSONObject json) {
		// A missing msgObjId key or a read failure both give null, which getIntent treats as no
		// message.
		if (json.has("msgObjId")) {
			try {
				return json.getString("msgObjId");
			} catch (JSONException e) {
			}
		}
		return null;
	}
}
