/*
 * Watches connectivity broadcasts: each CONNECTIVITY_ACTION reads the active network, shows a
 * toast when there is none, and calls LeanCloudUtils.saveInstallation when a connection returns
 * after a drop. The mDisconnected flag carries state between broadcasts, so the save runs only on
 * a disconnected-to-connected change.
 */
package cn.lanberen.leancloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.lanberen.leancloud.R;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.ToastUtils;

/**
 * 网络变化监听：断网时提示，网络恢复后重新绑定推送设备
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();

    /**
     * Set by a broadcast that finds no connection and cleared by the next connected one, so a
     * connected broadcast with no earlier drop does nothing.
     */
    private boolean mDisconnected;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        LogUtils.d(TAG, "connected : " + connected);
        if (!connected) {
            mDisconnected = true;
            ToastUtils.show(context, context.getString(R.string.connection_failed));
        } else if (mDisconnected) {
            mDisconnected = false;
            LeanCloudUtils.saveInstallation();
        }
    }
}
