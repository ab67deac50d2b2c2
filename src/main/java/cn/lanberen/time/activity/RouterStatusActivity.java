/*
 * Shows router CPU and memory percentages on two arcs with text, plus current and max speed. The
 * values come from intent extras put by the launching screen, or from a gateway SDK system-info
 * request when the memory extra is absent. Both paths write the same four int fields and then call
 * setTextValue, which draws them and ends the load view. The KEY_ constants are the contract with
 * callers such as the router-status click in TimeMainActivity.
 */
package cn.lanberen.time.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.widget.SeekArc;

import com.ixvilio.rpcsdk.rpc.protocols.bean.Gateway;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Qmessages;
import com.ixvilio.rpcsdk.rpc.protocols.builder.gatewayImpl.GatewaySdk;
import com.ixvilio.rpcsdk.rpc.protocols.callback.ProtocolListener;

public class RouterStatusActivity extends BaseActivity {
    private static final String TAG = RouterStatusActivity.class.getSimpleName();

    @BindView(id = R.id.load_view)
    private LoadView mLoadView;
    @BindView(id = R.id.tv_percentage)
    private TextView mTvCpu;
    @BindView(id = R.id.tv_percentage_mem)
    private TextView mTvMem;
    @BindView(id = R.id.seek_arc_mem)
    private SeekArc mSeekArcMem;
    @BindView(id = R.id.seek_arc_current)
    private SeekArc mSeekArcCurrent;
    @BindView(id = R.id.tv_current_speed)
    private TextView mTvSpeed;
    @BindView(id = R.id.tv_most_speed)
    private TextView mTvMostSpeed;
    @BindView(id = R.id.tv_current)
    private TextView mTvCurrent;
    @BindView(id = R.id.tv_max)
    private TextView mTvMax;


    /**
     * Shared by the extras path and the gateway reply path; setTextValue only reads them, so they
     * must be assigned before it is called.
     */
    private int mCpu;
    private int mMemory;
    private int currentSpeed;
    private int mMaxSpeed;
    private Gateway.SystemInfo mSystemInfo;

    /**
     * Extra names read in initView; TimeMainActivity puts all four from its last SystemInfo, or
     * none when it has not received one yet.
     */
    public static final String KEY_CPU = "key_cpu";
    public static final String KEY_MEN = "key_men";
    public static final String KEY_CURRENT_SPEED = "key_current_speed";
    public static final String KEY_MOST_SPEED = "key_most_speed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_router);
        initAppBarLayout();
        initView();
        setEvent();
    }

    private void setEvent() {

    }

    private void initView() {
        setTitle(R.string.router_status);

        Intent intent = getIntent();

        // Only memory uses -1 as a "not given" marker, so only a missing memory extra switches to
        // a live request; the other three default to 0 and are not checked. Example: launched with
        // no extras, mMemory is -1 and getDeviceSystemInfo runs.
        mMemory = intent.getIntExtra(KEY_MEN, -1);
        mCpu = intent.getIntExtra(KEY_CPU, 0);
        currentSpeed = intent.getIntExtra(KEY_CURRENT_SPEED, 0);
        mMaxSpeed = intent.getIntExtra(KEY_MOST_SPEED, 0);

        if (mMemory != -1) {
            setTextValue();
        } else {
            getDeviceSystemInfo();
        }

    }

    private void setTextValue() {
        // CPU drives the arc with id seek_arc_current and the text with id tv_percentage; numbers
        // are shown as given, so 42 becomes "42%".
        mSeekArcCurrent.setProgress(mCpu);
        mSeekArcMem.setProgress(mMemory);
        mTvMem.setText(mMemory + "%");
        mTvCpu.setText(mCpu + "%");

        mTvSpeed.setText(String.valueOf(currentSpeed));
        mTvMostSpeed.setText(String.valueOf(mMaxSpeed));
        // The current and max labels are made visible only once values are drawn.
        mTvCurrent.setVisibility(View.VISIBLE);
        mTvMax.setVisibility(View.VISIBLE);
        // Success ends the load view with code 1 and an empty message; the failure callbacks below
        // pass 2 with a message.
        mLoadView.loadComplete(1, "");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_setting:
                Intent intent = new Intent(getContext(), WifiSettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void getDeviceSystemInfo() {
        GatewaySdk.getInstance().getSystemInfo(new ProtocolListener<Gateway.SystemInfo,
                Gateway.RequestState>() {
            @Override
            public void onRpcMessageReceived(String s, String s1, int i, Gateway.SystemInfo systemInfo,
                                             Gateway.RequestState requestState) {

                LogUtils.d(TAG, "getSystemInfo 收到来自" + s + "的消息: \n" + systemInfo.toString());
                // Gateway values replace whatever the extras gave, then go through the same
                // setTextValue as the extras path.
                mSystemInfo = systemInfo;
                mMemory = mSystemInfo.getMemPer();
                mCpu = mSystemInfo.getCpuPer();
                currentSpeed = mSystemInfo.getCurrentSpeed();
                mMaxSpeed = mSystemInfo.getMaxSpeed();
                setTextValue();
            }

            @Override
            public void onRpcAckReceived(String s, int i) {
                LogUtils.d(TAG, "getSystemInfo MessageId:" + s + "发送状态：" + i);
                // Any non-zero send status is treated as the device being offline: a toast plus
                // the offline message on the load view.
                if (i != 0) {
                    showToast(R.string.check_device_offline);
                    mLoadView.loadComplete(2, getString(R.string.check_device_offline));
                }
            }

            @Override
            public void onMessageSent(Qmessages.QPack qPack) {
                LogUtils.d(TAG, "发送消息: \n" + qPack.toString());
            }

            @Override
            public void onReceivedError(int i) {
                LogUtils.d(TAG, "getSystemInfo onReceivedError:\n "
                        + i);
                // The numeric error code is appended to a fixed failure message so it shows on the
                // load view.
                mLoadView.loadComplete(2, "获取信息失败，错误码：" + i);
            }
        });
    }

}
