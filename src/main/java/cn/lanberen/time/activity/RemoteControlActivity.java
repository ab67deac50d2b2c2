/*
 * Toggles a device's power through GatewaySdk: on creation it asks for the current power status,
 * and the power button sends the opposite state. mPowerStatus is -2 until the first status reply,
 * then holds that reply's number, and after a successful set the value matching what was sent;
 * presses while it is -2 only show a toast. Replies arrive through ProtocolListener callbacks,
 * where a nonzero acknowledgement code puts an offline message in the load view.
 */
package cn.lanberen.time.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;

import com.ixvilio.rpcsdk.rpc.protocols.bean.Gateway;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Qmessages;
import com.ixvilio.rpcsdk.rpc.protocols.builder.gatewayImpl.GatewaySdk;
import com.ixvilio.rpcsdk.rpc.protocols.callback.ProtocolListener;

/**
 * 遥控器
 */
public class RemoteControlActivity extends BaseActivity {

    public static final int POWER_STATUS_OFF = 0;
    public static final int POWER_STATUS_ON = 1;
    /**
     * -2 means the status is not yet known; otherwise it holds the number from the last status
     * reply or the constant for the last successful set.
     */
    private int mPowerStatus = -2;
    private static final String TAG = RemoteControlActivity.class.getSimpleName();

    @BindView(id = R.id.load_view)
    private LoadView mLoadView;
    @BindView(id = R.id.iv_remote_control_power)
    private ImageView mIvPower;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_remote_control);
        initAppBarLayout();
        initView();
        setEvent();
    }

    private void setEvent() {
    }

    private void initView() {
        setTitle(R.string.remote_control);
        // The status is requested once, at creation, and is not refreshed later.
        getStbStatus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_remote_control_power:
                LogUtils.d(TAG, "iv_remote_control_power");
                if (mPowerStatus == -2) {
                    showToast("正在获取设备开关状态");
                } else {
                    // Any value other than POWER_STATUS_ON, including a number the constants don't
                    // cover, sends POWER_ON.
                    setStbStatus(mPowerStatus == RemoteControlActivity.POWER_STATUS_ON ? Gateway.PowerStatus.POWER_OFF : Gateway.PowerStatus.POWER_ON);
                }
                break;
        }
    }

    /**
     * 获取设备的开关状态
     */
    public void getStbStatus() {
        GatewaySdk.getInstance().getStbStatus(new ProtocolListener<Gateway.PowerStatus, Gateway.RequestState>() {

            @Override
            public void onRpcMessageReceived(String SrcSessionId, String dstSessionId, int MsgType, Gateway.PowerStatus mPowerStatus, Gateway.RequestState requestState) {
                LogUtils.d(TAG, " getStbStatus SrcSessionId:" + SrcSessionId + "\ndstSessionId:" + dstSessionId + "\n" + mPowerStatus.toString());
                // The enum's number is stored as is, so POWER_STATUS_OFF and POWER_STATUS_ON must
                // equal the numbers of POWER_OFF and POWER_ON for the toggle to pick the right
                // target.
                RemoteControlActivity.this.mPowerStatus = mPowerStatus.getNumber();
                mLoadView.loadComplete(1, "");
                if (RemoteControlActivity.this.mPowerStatus == RemoteControlActivity.POWER_STATUS_OFF) {
                }
            }

            @Override
            public void onRpcAckReceived(String MessageId, int i) {
                LogUtils.d(TAG, "MessageId:" + MessageId + "发送状态：" + i);

                // Any nonzero acknowledgement code shows the offline message; a zero code leaves
                // the load view waiting for onRpcMessageReceived.
                if (i != 0) {
                    mLoadView.loadComplete(2, getString(R.string.check_device_offline));
                }
            }

            @Override
            public void onMessageSent(Qmessages.QPack mQPack) {

            }

            @Override
            public void onReceivedError(int i) {
                // The error code itself becomes the load view's message.
                mLoadView.loadComplete(2, "" + i);
            }
        });
    }

    /**
     * 设置设备的开关状态
     */
    public void setStbStatus(final Gateway.PowerStatus status) {
        // The progress dialog closes on the acknowledgement or an error, not on the final reply,
        // which can take longer, as the toast warns.
        showDialog();
        showToast("可能需要10-15秒的时间");
        GatewaySdk.getInstance().setStbStatus(status, new ProtocolListener<Gateway.RequestState, Void>() {
            @Override
            public void onRpcMessageReceived(String SrcSessionId, String dstSessionId, int MsgType, Gateway.RequestState requestState, Void aVoid) {
                LogUtils.d(TAG, "SrcSessionId:" + SrcSessionId + "\ndstSessionId:" + dstSessionId + "\n" + requestState.toString());
                if (requestState.getSuccess()) {
                    // mPowerStatus only changes on success, so after a failed set the next press
                    // sends the same target state again.
                    mPowerStatus = status == Gateway.PowerStatus.POWER_OFF ? POWER_STATUS_OFF : POWER_STATUS_ON;
                    showToast(R.string.opaerate_success);
                } else {
                    showToast(R.string.opaerate_fail);
                }
            }

            @Override
            public void onRpcAckReceived(String MessageId, int i) {
                LogUtils.d(TAG, "MessageId:" + MessageId + "发送状态：" + i);
                dismissDialog();

                // A nonzero acknowledgement here also turns the load view into the offline
                // message, although the button press came from a loaded screen.
                if (i != 0) {
                    mLoadView.loadComplete(2, getString(R.string.check_device_offline));
                }
            }

            @Override
            public void onMessageSent(Qmessages.QPack mQPack) {

            }

            @Override
            public void onReceivedError(int i) {
                // The dialog is closed here as well, since an error may arrive without any
                // acknowledgement.
                dismissDialog();
                LogUtils.d(TAG, "onReceivedError:" + i);
                showToast(R.string.opaerate_fail);
            }
        });
    }
}
