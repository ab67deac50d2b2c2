/*
 * Home screen for the user's gateway device. It looks up devices for the signed-in phone number
 * over HTTP, logs into the gateway account, connects the GatewaySdk if the server is not yet
 * connected, and then asks the gateway for system info to fill the speed rows. Control runs
 * getData, onNext, loginMaike, then either getDeviceSystemInfo directly or connectGatewaySdk,
 * whose success arrives later as a local broadcast that ServerStatusReceiver turns into one
 * getDeviceSystemInfo call. A content-observer DataHelper and the load view's reload both restart
 * the chain from getData. The last SystemInfo and DeviceInfo are kept for the router-status and
 * settings clicks.
 */
package cn.lanberen.time.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.controller.DataHelper;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.app.SmartApplication;
import cn.lanberen.smartcommunity.base.BaseActivity;

import com.avos.avoscloud.AVUser;
import com.ixvilio.rpcsdk.GatewayBaseApp;
import com.ixvilio.rpcsdk.http.HttpClient;
import com.ixvilio.rpcsdk.http.bean.DeviceData;
import com.ixvilio.rpcsdk.http.bean.DeviceInfo;
import com.ixvilio.rpcsdk.http.bean.LoginData;
import com.ixvilio.rpcsdk.http.callback.LoginDataCallBack;
import com.ixvilio.rpcsdk.rpc.ServerManager;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Gateway;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Qmessages;
import com.ixvilio.rpcsdk.rpc.protocols.builder.gatewayImpl.GatewaySdk;
import com.ixvilio.rpcsdk.rpc.protocols.callback.ProtocolListener;

import java.util.List;

import okhttp3.Call;

import rx.Subscriber;

public class TimeMainActivity extends BaseActivity {

    /**
     * Compared with the server-status extra in ServerStatusReceiver, where it starts a new gateway
     * connection.
     */
    public static final int CONNECT_GATEWAY = 1256;
    /**
     * In getDeviceSystemInfo this "download" view gets the current speed, and the "upload" view
     * below gets the max speed.
     */
    @BindView(id = R.id.tv_download_speed)
    private TextView mNetWorkMostDownLoadSpeed;
    @BindView(id = R.id.tv_upload_speed)
    private TextView mNetWorkMostUpLoadSpeed;
    private ServerStatusReceiver mStatusReceiver;

    @BindView(id = R.id.lly_max)
    private LinearLayout mLlyMax;

    @BindView(id = R.id.lly_current)
    private LinearLayout mLlyCurrent;

    @BindView(id = R.id.load_view)
    private LoadView mLoadView;
    /**
     * Starts true so a reload before any device answer retries getData; set false only when the
     * device list status is not "0", after which reload shows the no-device view instead.
     */
    private boolean mHasDevice = true;
    private String mPhoneNumber;
    private String mPwd;
    /**
     * Set together with mConnectIp from the login response, only when the server is not connected
     * yet; connectGatewaySdk reads both.
     */
    private String mSession_id;
    private String mConnectIp;
    private DataHelper mDataHelper;

    private static final String TAG = TimeMainActivity.class.getSimpleName();
    /**
     * Counts connect-success broadcasts that triggered a system-info request; once it is non-zero,
     * later broadcasts return early, so that request runs at most once per activity instance.
     */
    private int mOnceRequest = 0;
    /**
     * Last system info received; while null, the router-status screen opens without extras and
     * fetches its own data.
     */
    private Gateway.SystemInfo mSystemInfo;
    private boolean isConneted;
    /**
     * Device picked from the last device list; supplies the session id and the uuid passed to the
     * settings screen.
     */
    private DeviceInfo mDeviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_main);
        initAppBarLayout();
        mStatusReceiver = new ServerStatusReceiver();
        // The filter admits only ACTION_CONNECT_SUCCESS intents; the receiver then tells outcomes
        // apart by the status extra, not by action.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mStatusReceiver, new IntentFilter(GatewayBaseApp.ACTION_CONNECT_SUCCESS));
        initView();
        setEvent();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mStatusReceiver);
        // mDataHelper is built in initView before the user check, so it exists even when the
        // activity finished early for lack of a user.
        mDataHelper.release();
        super.onDestroy();
    }

    private void setEvent() {
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                // Reload reruns the whole chain only while a device is known; otherwise it shows a
                // fresh no-device view with its add button.
                if (mHasDevice) {
                    getData();
                } else {

                    mLoadView.loadComplete(2, getNoDevice(), null);
                }
            }
        });
    }

    private void initView() {
        setTitle(R.string.my_time);
        // The add icon is set here but stays hidden until a device list with a status other than
        // "0" makes it visible.
        mIvPersonCenter.setImageResource(R.mipmap.icon_home_add);
        mIvPersonCenter.setVisibility(View.INVISIBLE);

        // Observes the given content URI; each change notice shows the loading state and reruns
        // getData.
        mDataHelper = new DataHelper(this, "content://cn.lanberen.smartcommunity/lpp/device/disc/info/change") {
            @Override
            public void onChange(boolean selfChange) {
                mLoadView.startLoading();
                getData();
            }
        };

        AVUser currentUser = AVUser.getCurrentUser();
        if (currentUser == null) {
            finish();
        } else {
            mPhoneNumber = currentUser.getMobilePhoneNumber();
            // The login password is the phone number minus its first three characters, e.g.
            // "0001234567" gives "1234567"; the number needs at least three characters or
            // substring throws.
            mPwd = mPhoneNumber.substring(3, mPhoneNumber.length());
            getData();
        }
    }

    /**
     * Inflates a new no-device view on every call, with no parent, whose button opens
     * AddTimeDeviceActivity.
     */
    private View getNoDevice() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.loading_no_device,
                null);
        TextView btnAddNow = (TextView) rootView.findViewById(R.id.btn_add_now);

        btnAddNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AddTimeDeviceActivity.class));
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_remote:
                Intent intent = new Intent(getContext(), RemoteControlActivity.class);
                startActivity(intent);
                break;
            case R.id.lly_leave_message:
                Intent messageIntent = new Intent(getContext(), TimeMessageActivity.class);
                startActivity(messageIntent);
                break;
            case R.id.lly_router_status:
                Intent intent1 = new Intent(getContext(), RouterStatusActivity.class);
                // Extras are added only once system info has arrived; without them
                // RouterStatusActivity reads memory as -1 and requests the data itself.
                if (mSystemInfo != null) {
                    int cpuPer = mSystemInfo.getCpuPer();
                    intent1.putExtra(RouterStatusActivity.KEY_CPU, cpuPer);
                    intent1.putExtra(RouterStatusActivity.KEY_MEN, mSystemInfo.getMemPer());
                    intent1.putExtra(RouterStatusActivity.KEY_MOST_SPEED, mSystemInfo.getMaxSpeed());
                    intent1.putExtra(RouterStatusActivity.KEY_CURRENT_SPEED, mSystemInfo.getCurrentSpeed());
                }
                startActivity(intent1);
                break;
            case R.id.lly_setting:
                // A click before any device list has arrived does nothing.
                if (mDeviceInfo != null) {
                    LogUtils.d(TAG, "getAp_uuid =" + mDeviceInfo.getAp_uuid());
                    Intent settingIntent = new Intent(getContext(), TimeSettingActivity.class);
                    settingIntent.putExtra("key_uuid", mDeviceInfo.getAp_uuid());
                    startActivity(settingIntent);
                }
                break;
            // This id is taken from a different R class than the other cases.
            case cn.lanberen.youzan.R.id.iv_person_center:
                startActivity(new Intent(getContext(), AddTimeDeviceActivity.class));
                break;
            default:
                break;
        }
    }


    public void getData() {

        LogUtils.d(TAG, "mPhoneNumber = " + mPhoneNumber);
        HttpClient.getDevices(new Subscriber<DeviceData>() {
            @Override
            public void onCompleted() {

            }


            @Override
            public void onError(Throwable e) {
                LogUtils.d(TAG, "getDevices Throwable.e = " + e);

                // A null Throwable, or one whose text lacks NullPointerException, shows the retry
                // message; errors naming NullPointerException are only logged.
                if (e == null || !e.toString().contains("NullPointerException")) {
                    mLoadView.loadComplete(2, "请求发送异常，请稍后重试");
                }
            }

            @Override
            public void onNext(DeviceData deviceData) {
                if (deviceData != null) {
                    String status = deviceData.getStatus();
                    LogUtils.d(TAG, "DeviceData =" + status);
                    LogUtils.d(TAG, "equals = " + TextUtils.equals(status, "0"));
                    // Only status "0" counts as having devices; TextUtils.equals also accepts a
                    // null status, which falls into the no-device branch.
                    if (TextUtils.equals(status, "0")) {
                        mIvPersonCenter.setVisibility(View.INVISIBLE);
                        List<DeviceInfo> devices = deviceData.getDevices();
                        mHasDevice = true;
                        // The loop keeps the last entry, so with several devices only the final
                        // one is used; an empty list leaves mDeviceInfo unchanged.
                        for (DeviceInfo info : devices) {
                            mDeviceInfo = info;
                        }
                        // Login starts before the chosen device's session id is stored on the
                        // application below.
                        loginMaike();
                        SmartApplication application = (SmartApplication) getApplication();
                        LogUtils.d(TAG, "application =" + mDeviceInfo.getSessionid());
                        application.setDstSessionId(mDeviceInfo.getSessionid());
                    } else {
                        mIvPersonCenter.setVisibility(View.VISIBLE);

                        mHasDevice = false;
                        LogUtils.d(TAG, "mHasDevice =" + mHasDevice);
                        mLoadView.loadComplete(2, getNoDevice(), null);
                    }
                }
            }
        }, mPhoneNumber);
    }

    public void loginMaike() {
        HttpClient.doLogin(mPhoneNumber, mPwd,
                new LoginDataCallBack() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mLoadView.loadComplete(2, "连接超时，请重试！");
                    }

                    @Override
                    public void onResponse(LoginData response, int id) {
                        LogUtils.d(TAG, "doLogin  response = " +
                                response.getRet());
                        // A non-zero ret ends loading with the server's description and stops the
                        // chain; otherwise loading ends with code 1 and the flow goes on to the
                        // gateway.
                        if (response != null && response.getRet() != 0) {
                            mLoadView.loadComplete(2, response.getDescription());
                            return;
                        } else {
                            mLoadView.loadComplete(1, "");
                        }
                        LogUtils.d(TAG, "getSession_id  = " +
                                response.getSession_id());
                        ServerManager serverManager = SmartApplication.getInstance().
                                getServerManager();
                        LogUtils.d(TAG, "isServerConnected =  " +
                                serverManager.isServerConnected());
                        // If the server is already connected, system info is requested at once;
                        // otherwise the ip and session id are kept and a connection starts, and
                        // the request follows from the connect-success broadcast.
                        if (serverManager.isServerConnected()) {
                            getDeviceSystemInfo();
                        } else {
                            mConnectIp = response.getIp();
                            mSession_id = response.getSession_id();
                            connectGatewaySdk();
                        }
                    }
                });
    }

    public void connectGatewaySdk() {
        // The port is fixed; host and session id must already be set by loginMaike or an earlier
        // login.
        GatewaySdk.getInstance().connect(mConnectIp, 8863, mSession_id);
    }


    public void getDeviceSystemInfo() {
        GatewaySdk.getInstance().getSystemInfo(new ProtocolListener<Gateway.SystemInfo,
                Gateway.RequestState>() {
            @Override
            public void onRpcMessageReceived(String s, String s1, int i, Gateway.SystemInfo systemInfo,
                                             Gateway.RequestState requestState) {

                LogUtils.d(TAG, "getSystemInfo 收到来自" + s + "的消息: \n" + systemInfo.toString());
                mSystemInfo = systemInfo;

                // A max speed of 0 keeps the earlier text in the max view, while the current speed
                // is always written.
                if (systemInfo.getMaxSpeed() != 0) {
                    String speed = String.valueOf(systemInfo.getMaxSpeed());
                    mNetWorkMostUpLoadSpeed.setText(speed);
                }

                String maxUploadSpeed = String.valueOf(systemInfo.getCurrentSpeed());
                mNetWorkMostDownLoadSpeed.setText(maxUploadSpeed);

                // The speed rows become visible only after the first system-info reply.
                mLlyMax.setVisibility(View.VISIBLE);
                mLlyCurrent.setVisibility(View.VISIBLE);
                // The SDK answers one request at a time, so the samba password is asked for after
                // the system info has come back.
                SmartApplication.getInstance().setDstSessionId(mDeviceInfo.getSessionid());


                ServerManager serverManager = SmartApplication.getInstance().
                        getServerManager();

                // Both checks lead only to log output.
                if (serverManager.isLogged() && serverManager.isServerConnected()) {
                    LogUtils.d(TAG, "connected");
                    LogUtils.d(TAG, "connected");
                }
            }

            @Override
            public void onRpcAckReceived(String s, int i) {
                LogUtils.d(TAG, "getSystemInfo MessageId:" + s + "发送状态：" + i);
                // Unlike the router-status screen, a failed send here only shows a toast and
                // leaves the load view as it is.
                if (i != 0) {
                    showToast(R.string.check_device_offline);
                }
            }

            @Override
            public void onMessageSent(Qmessages.QPack qPack) {
                LogUtils.d(TAG, "发送消息: \n" + qPack.toString());
            }

            @Override
            public void onReceivedError(int i) {
                // Receive errors are only logged; the load view is not updated.
                LogUtils.d(TAG, "getSystemInfo onReceivedError:\n "
                        + i);
            }
        });
    }

    /**
     * Reacts to gateway server-status broadcasts by the integer status extra, which reads as 0
     * when the extra is absent.
     */
    private class ServerStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(GatewayBaseApp.EXTRA_KEY_SERVER_STATUS, 0);
            switch (status) {
                // connected
                case GatewayBaseApp.EXTRA_CONNECT_SUCCESS:
                    GatewayBaseApp serviceManager = GatewayBaseApp.getInstance();
                    String session_id = serviceManager.getDstSessionId();
                    // Acts only when GatewayBaseApp holds a non-empty destination session id.
                    if (!TextUtils.isEmpty(session_id)) {
                        SmartApplication.getInstance().getServerManager();
                        if (mOnceRequest != 0) {
                            LogUtils.d(TAG, "EXTRA_CONNECT_SUCCESS return");
                            return;
                        }
                        mOnceRequest++;
                        getDeviceSystemInfo();
                    }
                    break;
                case CONNECT_GATEWAY:
                    LogUtils.d(TAG, "CONNECT_GATEWAY");

                    // Reconnects with the ip and session id kept from the last login.
                    connectGatewaySdk();
                    break;
                // connection failed
                case GatewayBaseApp.EXTRA_CONNECT_FAILURE:
                    // The failure text comes from the other R class, like the person-center id
                    // above.
                    showToast(cn.lanberen.youzan.R.string.connection_failed);
                    break;
                // disconnected
                case GatewayBaseApp.EXTRA_CONNECT_DISCONNECTED:
                    showToast(R.string.connection_disconnected);
                    break;
                default:
                    break;
            }
        }
    }
}
