/*
 * Reports whether the application's shared server manager has a live connection. When it does not,
 * it also tells local listeners through a broadcast and returns false, so a caller can stop its
 * own work.
 */
package cn.lanberen.time.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.app.SmartApplication;
import cn.lanberen.time.activity.TimeMainActivity;

import com.ixvilio.rpcsdk.GatewayBaseApp;
import com.ixvilio.rpcsdk.rpc.ServerManager;

public class CommonUtils {
	private static final String TAG = "CommonUtils";
	// 判断是否连接了服务器
	public static boolean isServerConnected(Context context) {
		ServerManager serverManager = SmartApplication.getInstance()
				.getServerManager();
		if (!serverManager.isServerConnected()) {
			LogUtils.d(TAG, "连接失败");
			// The broadcast goes only through this process's LocalBroadcastManager. It uses the
			// ACTION_CONNECT_SUCCESS action with a CONNECT_GATEWAY status extra, so local
			// receivers registered for that action can start a gateway connection.
			Intent intent = new Intent();
			intent.putExtra(GatewayBaseApp.EXTRA_KEY_SERVER_STATUS, TimeMainActivity.CONNECT_GATEWAY);
			intent.setAction(GatewayBaseApp.ACTION_CONNECT_SUCCESS);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			return false;
		}
		return true;
	}
}
