/*
 * Initializes process-wide services on startup: multidex, the AVOSCloud backend with its
 * subclasses, the image loader, push, the other SDKs, the file downloader and a connectivity
 * receiver. It exposes itself through a static instance. It turns re-login requests from the
 * library's BaseApplication hook into a logout plus a fresh GuideActivity. It relays the
 * forwarding-server callbacks from GatewayBaseApp as local broadcasts that carry a status extra.
 */
package cn.lanberen.smartcommunity.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;

import cn.lanberen.leancloud.receiver.NetworkChangeReceiver;
import cn.lanberen.lib.base.BaseApplication;
import cn.lanberen.lib.manager.ActivityStackManager;
import cn.lanberen.lib.utils.FileUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.MainActivity;
import cn.lanberen.smartcommunity.activities.GuideActivity;
import cn.lanberen.smartcommunity.entities.AVGateInfo;
import cn.lanberen.smartcommunity.entities.AVGateUser;
import cn.lanberen.smartcommunity.utils.CommonUtils;
import cn.lanberen.usercenter.utils.ImageLoader1;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.ixvilio.netdiscsdk.webdav.config.LibraryConfig;
import com.ixvilio.rpcsdk.GatewayBaseApp;
import com.ixvilio.rpcsdk.rpc.ServerManager;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.youzan.sdk.YouzanSDK;

import im.fir.sdk.FIR;

import java.net.Proxy;
import java.util.List;

public class SmartApplication extends GatewayBaseApp {
    /**
     * Assigned in onCreate, so it is null before the application has been created.
     */
    protected static SmartApplication instance;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so that classes in secondary dex files can
        // load during initialization.
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Turns off LogUtils debug output for the whole process.
        LogUtils.DEBUG = false;
        FileUtils.PACKAGE_NAME = getPackageName();
        instance = this;
        // The anonymous BaseApplication only forwards reLogin to this class; the object is not
        // stored here.
        new BaseApplication() {
            @Override
            public void reLogin() {
                SmartApplication.this.reLogin();
            }
        };
        String appId = "YOUR_LEANCLOUD_APP_ID";
        String appKey = "YOUR_LEANCLOUD_APP_KEY";
        AVOSCloud.initialize(this, appId, appKey);

        // Registering the subclasses lets the SDK build AVGateUser and AVGateInfo objects from
        // query results.
        AVGateUser.registerSubclass(AVGateUser.class);
        AVGateInfo.registerSubclass(AVGateInfo.class);

        //初始化图片缓存
        ImageLoader1.getInstance().init(getApplicationContext());
        PushService.setDefaultPushCallback(this, MainActivity.class);
        LibraryConfig.initialize(this);
        YouzanSDK.init(this,"YOUR_YOUZAN_CLIENT_ID");
        FIR.init(this);
        // Downloads use URL connections with a 15000 ms connect timeout and bypass any system
        // proxy.
        FileDownloader.setupOnApplicationOnCreate(this).connectionCreator(new FileDownloadUrlConnection.Creator(
                new FileDownloadUrlConnection.Configuration().connectTimeout(15_000).proxy(Proxy.NO_PROXY))).commit();
        // 注册网络监听
        IntentFilter i = new IntentFilter();
        i.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context and not unregistered here, so it lives as long as
        // the process.
        getApplicationContext().registerReceiver(new NetworkChangeReceiver(), i);
    }

    /**
     * Returns true only when a running process has this pid and is named exactly after the
     * package, which identifies the main process. Secondary processes and an empty list give
     * false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public void reLogin() {
        CommonUtils.logout(this);
        Intent intent = new Intent(this, GuideActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from an Application context
        // rather than an Activity; every other stacked activity is then popped.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        ActivityStackManager.getInstance().popAllActivityExceptCurrent(GuideActivity.class);
    }
    public static SmartApplication getInstance() {
        return instance;
    }

    @Override
    public ServerManager getServerManager() {
        return super.getServerManager();
    }

    /**
     * 连接成功
     */
    @Override
    public void onServerConnectSuccess() {
        // LocalBroadcastManager delivers only within this process. All three callbacks send the
        // same action and differ only in EXTRA_KEY_SERVER_STATUS, so receivers must read that
        // extra to tell the states apart.
        Intent intent = new Intent(ACTION_CONNECT_SUCCESS);
        intent.putExtra(EXTRA_KEY_SERVER_STATUS, EXTRA_CONNECT_SUCCESS);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        LogUtils.d(TAG, "连接转发服务器成功");
    }

    /**
     * 连接失败
     */
    @Override
    public void onServerConnectFailure() {
        // Same action as success; the EXTRA_CONNECT_FAILURE value marks the failure.
        Intent intent = new Intent(ACTION_CONNECT_SUCCESS);
        intent.putExtra(EXTRA_KEY_SERVER_STATUS, EXTRA_CONNECT_FAILURE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        LogUtils.d(TAG, "连接转发服务器失败");
    }

    /**
     * 断开连接
     */
    @Override
    public void onServerDisconnected() {
        // Same action again; EXTRA_CONNECT_DISCONNECTED tells receivers the connection dropped.
        Intent intent = new Intent(ACTION_CONNECT_SUCCESS);
        intent.putExtra(EXTRA_KEY_SERVER_STATUS, EXTRA_CONNECT_DISCONNECTED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        LogUtils.d(TAG, "已断开转发服务器的连接");
    }
}
