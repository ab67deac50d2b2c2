/*
 * Shows the gateway's about details: software version, serial, DNS, model and WAN IP. initView
 * sets the title and at once sends one getDeviceAboutInfo request through the GatewaySdk
 * singleton. On a reply the listener fills the five text views and ends the load view with code 1.
 * On a non-zero send status or a receive error it ends the load view with code 2 and a message. No
 * other state is kept between calls.
 */
package cn.lanberen.time.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;

import com.ixvilio.rpcsdk.rpc.protocols.bean.Gateway;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Qmessages;
import com.ixvilio.rpcsdk.rpc.protocols.builder.gatewayImpl.GatewaySdk;
import com.ixvilio.rpcsdk.rpc.protocols.callback.ProtocolListener;

public class TimeAboutActivity extends BaseActivity {
    @BindView(id = R.id.load_view)
    private LoadView mLoadView;
    @BindView(id = R.id.tv_version)
    private TextView mTvVersion;
    @BindView(id = R.id.tv_sn)
    private TextView mTvSn;
    @BindView(id = R.id.tv_dns)
    private TextView mTvDns;
    @BindView(id = R.id.tv_ip)
    private TextView mTvIp;
    /**
     * Bound to the gateway-type view but filled with the router model.
     */
    @BindView(id = R.id.tv_gateway_type)
    private TextView mTvModel;

    private static final String TAG = TimeAboutActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_about);
        initAppBarLayout();
        initView();
        setEvent();
    }

    private void setEvent() {

    }

    private void initView() {
        setTitle(R.string.about);


        getApDeviceInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    public void getApDeviceInfo() {

        GatewaySdk.getInstance().getDeviceAboutInfo(new ProtocolListener<Gateway.RouterInfo, Gateway.RequestState>() {
            @Override
            public void onRpcMessageReceived(String srcSessionId, String dstSessionId, int i,
                                             Gateway.RouterInfo routerInfo, Gateway.RequestState requestState) {
                LogUtils.d(TAG, "getApDeviceInfo =SrcSessionId:" + srcSessionId
                        + "\ndstSessionId:" + dstSessionId + "\n" + routerInfo.toString());

                // Each view gets the RouterInfo getter's value directly, with no formatting.
                mTvVersion.setText(routerInfo.getSoftVersion());
                mTvSn.setText(routerInfo.getSn());
                mTvDns.setText(routerInfo.getDns());
                mTvModel.setText(routerInfo.getModel());
                mTvIp.setText(routerInfo.getWanIp());
                mLoadView.loadComplete(1, "");
            }

            @Override
            public void onRpcAckReceived(String s, int i) {
                LogUtils.d(TAG, "MessageId:" + s + "发送状态：" + i);

                // Status 0 is the only value taken as sent; any other value leaves the offline
                // message on the load view.
                if (i != 0) {
                    mLoadView.loadComplete(2, getString(R.string.check_device_offline));
                }
            }

            // Sent packets are ignored here, while the router-status screen logs them.
            @Override
            public void onMessageSent(Qmessages.QPack qPack) {
            }

            @Override
            public void onReceivedError(int i) {
                LogUtils.d(TAG, "onReceivedError: \n" + i);
                // The error code is appended to a fixed failure message so it is visible to the
                // user.
                mLoadView.loadComplete(2,
                        "获取信息失败，错误码：" + i);
            }
        });
    }
}
