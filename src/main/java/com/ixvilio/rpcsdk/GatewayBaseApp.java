/*
 * Application base that keeps the RPC service bound while any activity exists: the first activity
 * creation binds through RpcManager, and the last destruction unbinds. On connection the binder
 * yields the RpcManager, which is stored and handed to GatewaySdk with this app as its callback.
 * The class also tracks live activities so exit can finish them, and caches a samba password that
 * setDstSessionId requests through GatewaySdk. onCreate must run first, so that getInstance
 * returns this object and lifecycle callbacks are registered.
 */
package com.ixvilio.rpcsdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.ixvilio.rpcsdk.rpc.RpcManager;
import com.ixvilio.rpcsdk.rpc.ServerManager;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Gateway;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Qmessages;
import com.ixvilio.rpcsdk.rpc.protocols.builder.gatewayImpl.GatewaySdk;
import com.ixvilio.rpcsdk.rpc.protocols.callback.ProtocolListener;
import com.ixvilio.rpcsdk.rpc.protocols.callback.RpcServerCallBack;

import java.util.ArrayList;
import java.util.List;

public class GatewayBaseApp extends Application implements RpcServerCallBack, Application.ActivityLifecycleCallbacks {
    public static final String ACTION_CONNECT_SUCCESS = "com.ixvilio.SERVER_CONNECT_SUCCESS";

    protected String TAG = getClass().getSimpleName();

    /**
     * Set in onCreate; null before then.
     */
    private static GatewayBaseApp sInstance;
    /**
     * Null until the service connects and again after it disconnects; getServerManager returns it
     * as is, so callers must handle null.
     */
    protected RpcManager mManager;

    protected final List<Activity> mActivities = new ArrayList<>();

    /**
     * Activities created minus activities destroyed; crossings between zero and one drive binding
     * and unbinding.
     */
    private int mActivityCount = 0;

    /**
     * Filled only when the password request reports success; otherwise it keeps its previous
     * value, which is null at start.
     */
    private String mSambaPwd;

    private String mDstSessionId;

    //连接成功
    public static final int EXTRA_CONNECT_SUCCESS = 0;
    public static final int EXTRA_CONNECT_DISCONNECTED = 1;
    public static final int EXTRA_CONNECT_FAILURE = -1;

    public static final String EXTRA_KEY_SERVER_STATUS = "serverStatus";

    public static GatewayBaseApp getInstance() {
        return sInstance;
    }

    public String getSambaPwd() {
        return mSambaPwd;
    }

    public void setSambaPwd(String sambaPwd) {
        this.mSambaPwd = sambaPwd;
    }

    public String getDstSessionId() {
        return mDstSessionId;
    }

    /**
     * Stores the session id before asking for the samba password; the reply arrives on the
     * listener, so getSambaPwd right after this call may still return the old value.
     */
    public void setDstSessionId(String mDstSessionId) {
        this.mDstSessionId = mDstSessionId;
        GatewaySdk.getInstance().getSambaPassword(new ProtocolListener<String, Gateway.RequestState>() {
            @Override
            public void onRpcAckReceived(String seq, int rpcType) {

            }

            @Override
            public void onRpcMessageReceived(String srcSessionId, String dstSessionId, int seq, String data,
                                             Gateway.RequestState result) {
                if (result.getSuccess()) {
                    mSambaPwd = data;
                }
            }

            @Override
            public void onMessageSent(Qmessages.QPack pack) {

            }

            @Override
            public void onReceivedError(int errorCode) {

            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sInstance = this;
        registerActivityLifecycleCallbacks(this);
    }

    public void exit() {
        // Finishes activities from the newest to the oldest.
        for (int i = mActivities.size() - 1; i >= 0; --i) {
            Activity activity = mActivities.get(i);
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Binding happens before the first activity is counted, so it occurs once for each span in
        // which at least one activity exists.
        if (mActivityCount == 0) {
            bindProtocolManagerService();
        }
        mActivities.add(activity);
        mActivityCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {


    }

    @Override
    public void onActivityPaused(Activity activity) {


    }

    @Override
    public void onActivityStopped(Activity activity) {


    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
        // When the count drops back to zero the service is unbound; a later activity creation
        // binds it again.
        mActivityCount--;
        if (mActivityCount == 0) {
            unbindProtocolManagerService();
        }
    }

    private void bindProtocolManagerService() {
        RpcManager.bind(this, mConn);
    }

    private void unbindProtocolManagerService() {
        RpcManager.unbind(this, mConn);
    }

    public ServerManager getServerManager() {
        return mManager;
    }


    /**
     * bind and unbind both use this one instance, which lets the unbind match the earlier bind.
     */
    private final ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "onServiceDisconnected ---------- " + mManager);
            mManager = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(TAG, "ServiceConnection");
            // A binder of any other type leaves mManager unchanged, and the SDK gets no manager.
            if (service instanceof RpcManager.RpcManagerBinder) {
                mManager = ((RpcManager.RpcManagerBinder) service).getRpcManager();
                GatewaySdk.getInstance().setManager(mManager, GatewayBaseApp.this);
            }
        }
    };

    /**
     * These server connection callbacks do nothing here; subclasses may override them to react to
     * connection changes.
     */
    @Override
    public void onServerConnectSuccess() {

    }

    @Override
    public void onServerConnectFailure() {

    }

    @Override
    public void onServerDisconnected() {

    }

}
