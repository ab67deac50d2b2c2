/*
 * Screen that reads and changes a gateway's Wi-Fi name, password and mode through the GatewaySdk
 * singleton. After a server-connection check, it requests the master Wi-Fi info. Only when that
 * reply arrives does it request the mode, so the two loads run one after the other. Saving sends
 * the same name and password for both bands. Mode changes come from the switch row or the picker
 * fragment, and all go through setWifiModel. Its reply updates the label, the on/off labels and
 * mChoiceAddress, and it reloads the mode from the gateway when the change fails. Every request
 * shows an offline message through mLoadView when the send status is nonzero.
 */
package cn.lanberen.time.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.lib.view.CustomEditText;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.time.fragemnt.SimpleListTextFragment;
import cn.lanberen.time.utils.CommonUtils;

import com.ixvilio.rpcsdk.rpc.protocols.bean.Gateway;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Qmessages;
import com.ixvilio.rpcsdk.rpc.protocols.builder.gatewayImpl.GatewaySdk;
import com.ixvilio.rpcsdk.rpc.protocols.callback.ProtocolListener;

import java.util.Arrays;
import java.util.List;

/**
 * Activity whose clicks all arrive in onClick by view id, including the toolbar's text_view1 used
 * here as the save button.
 */
public class WifiSettingActivity extends BaseActivity {
    private static final String TAG = WifiSettingActivity.class.getSimpleName();
    @BindView(id = R.id.et_wifi_name)
    private CustomEditText mEtWiFiName24;
    @BindView(id = R.id.et_wifi_pwd)
    private CustomEditText mEtWiFiPwd24;
    @BindView(id = R.id.tv_wifi_model)
    private TextView mTv24WifiModel;
    @BindView(id = R.id.lly_wifi_model)
    private LinearLayout mLlyWifiModel;
    @BindView(id = R.id.switch_on_tv)
    private TextView mTvSwitchOn;
    @BindView(id = R.id.switch_off_tv)
    private TextView mTvSwitchOff;
    @BindView(id = R.id.load_view)
    private LoadView mLoadView;
    @BindView(id = R.id.re_switch)
    private RelativeLayout mReSwitch;
    /**
     * Position of the current mode in the picker list, from getWifiModelCheck: 0 sleep, 1
     * standard, 2 through-wall, 3 off, -1 for an unknown mode number; it is passed to the picker
     * as the preselected row.
     */
    private int mChoiceAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView and the callbacks touch the bound views.
        setContentView(R.layout.activity_time_setting_wifi);
        initAppBarLayout();
        initView();
        setEvent();
    }

    private void setEvent() {

    }


    private void initView() {
        setTitle(R.string.network_setting);
        // The toolbar's text view is turned into a visible "save" action, and the other toolbar
        // icons are hidden.
        mIvPersonCenter.setVisibility(View.GONE);
        mTextView1.setText(cn.lanberen.youzan.R.string.save);
        mTextView1.setVisibility(View.VISIBLE);
        mIvMessage.setVisibility(View.GONE);
        // Without a server connection the screen closes at once, and the return stops
        // getWifiSetting from sending a request.
        if (!CommonUtils.isServerConnected(getContext())) {
            showToast(cn.lanberen.youzan.R.string.connection_failed);
            finish();
            return;
        }
        getWifiSetting();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case cn.lanberen.youzan.R.id.iv_password:
                // The icon's selected state records whether the password is currently shown, so it
                // is read before being flipped.
                boolean checkPwd = v.isSelected();
                v.setSelected(!checkPwd);
                if (!checkPwd) {
                    mEtWiFiPwd24.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtWiFiPwd24.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method moves the cursor, so it is put back at the
                // end of the text.
                mEtWiFiPwd24.setSelection(mEtWiFiPwd24.length());
                break;
            case R.id.lly_wifi_model://wifi模式
                showMoreModels();
                break;
            case R.id.re_switch:
                if (!CommonUtils.isServerConnected(getContext())) {
                    showToast(R.string.connection_fail);
                    return;
                }
                // A visible "on" label means Wi-Fi is running, so a tap sends OFF; when "off" is
                // showing, the tap turns Wi-Fi back on with STANDARD rather than the mode used
                // before it was switched off.
                if (mTvSwitchOn.getVisibility() == View.VISIBLE) {
                    setWifiModel(Gateway.WifiMode.OFF);
                } else {
                    setWifiModel(Gateway.WifiMode.STANDARD);
                }
                break;
            case cn.lanberen.youzan.R.id.text_view1:
                if (!CommonUtils.isServerConnected(getContext())) {
                    showToast(R.string.connection_fail);
                    return;
                }
                // Both fields must be non-empty before anything is sent; an empty name is reported
                // first, and no request is made.
                String strWifiName = mEtWiFiName24.getText().toString();
                String strWifiPwd = mEtWiFiPwd24.getText().toString();
                if (TextUtils.isEmpty(strWifiName)) {
                    showToast("名称不能为空");
                    return;
                }
                if (TextUtils.isEmpty(strWifiPwd)) {
                    showToast("密码不能为空");
                    return;
                }
                // The 2.4G values are reused for 5.8G; setWifiSetting then adds the suffix to the
                // second name.
                setWifiSetting(strWifiName, strWifiPwd, strWifiName, strWifiPwd);

                break;
        }
    }


    //显示开
    public void setSwitchOn() {
        // The two labels are kept mutually exclusive, because re_switch decides the next action
        // only from whether the "on" label is visible.
        mTvSwitchOff.setVisibility(View.GONE);
        mTvSwitchOn.setVisibility(View.VISIBLE);
    }

    //显示关
    public void setSwitchOff() {
        mTvSwitchOn.setVisibility(View.GONE);
        mTvSwitchOff.setVisibility(View.VISIBLE);
    }

    /**
     * 获取网关的WIFI
     */
    public void getWifiSetting() {
        GatewaySdk.getInstance().getMasterWifiInfo(new ProtocolListener<Gateway.WifiSetting, Gateway.RequestState>() {

            @Override
            public void onRpcMessageReceived(String srcSessionId, String dstSessionId, int errcode,
                                             Gateway.WifiSetting gateWaySetting, Gateway.RequestState rState) {
                LogUtils.d(TAG, "getMasterWifiInfo SrcSessionId:" + srcSessionId + "\n"
                        + "dstSessionId:" + dstSessionId);
                // Only the 2.4G part of the reply is shown in the edit fields.
                Gateway.WifiInfo wifiInfo = gateWaySetting.getWifi24G();
                ViewUtils.setEditTextContent(mEtWiFiPwd24, wifiInfo.getPassword());
                ViewUtils.setEditTextContent(mEtWiFiName24, wifiInfo.getSsid());
                // Chaining the mode request here means mLoadView is completed by the mode reply,
                // not by this one.
                getWifiModel();
            }

            @Override
            public void onRpcAckReceived(String messageId, int sendStatus) {
                LogUtils.d(TAG, "MessageId:" + messageId + "发送状态：" + sendStatus);
                // Any nonzero send status is treated as the device being offline, and the load
                // view shows its failure state 2.
                if (sendStatus != 0) {
                    mLoadView.loadComplete(2, getString(R.string.check_device_offline));
                }
            }

            @Override
            public void onMessageSent(Qmessages.QPack qPack) {
                LogUtils.d(TAG, "发送消息: \n" + qPack.toString());
            }

            @Override
            public void onReceivedError(int errcode) {
                // An error ends loading with the failure state and an empty message, and no mode
                // request follows.
                mLoadView.loadComplete(2, "");
            }
        });
    }

    /**
     * 获取网关的WIFI模式
     * <li>{@link Gateway.WifiMode#SLEEP} 睡眠模式</li>
     * <li>{@link Gateway.WifiMode#STANDARD} 标准模式</li>
     * <li>{@link Gateway.WifiMode#THROUGH_WALL} 穿墙模式</li>
     * <li>{@link Gateway.WifiMode#OFF} 离线模式</li>
     */
    public void getWifiModel() {
        GatewaySdk.getInstance().getWifiMode(new ProtocolListener<Gateway.WifiMode, Gateway.RequestState>() {

            @Override
            public void onRpcMessageReceived(String srcSessionId, String dstSessionId, int errcode, Gateway.WifiMode wifiMode, Gateway.RequestState rState) {
                LogUtils.d(TAG, "getWifiMode  收到来自" + srcSessionId + "的消息: \n" + wifiMode.toString());
                // The mode row and the switch become visible only once a mode is known.
                mLlyWifiModel.setVisibility(View.VISIBLE);
                mReSwitch.setVisibility(View.VISIBLE);
                int wifiModelNumber = wifiMode.getNumber();
                LogUtils.d(TAG, "wifiModeNumber = " + wifiModelNumber);
                String wifiModel = getWifiModel(wifiModelNumber);
                // Number 11 is the off mode; nothing here calls setSwitchOn for other modes, so
                // their labels stay as the layout set them.
                if (wifiModelNumber == 11) {//离线模式
                    setSwitchOff();
                }
                mChoiceAddress = getWifiModelCheck(wifiModelNumber);
                if (wifiModel != null) {
                    mTv24WifiModel.setText(wifiModel);
                }
                // State 1 ends the load view successfully, after both replies have been applied.
                mLoadView.loadComplete(1, "");
            }

            @Override
            public void onRpcAckReceived(String messageId, int sendStatus) {
                LogUtils.d(TAG, "MessageId:" + messageId + "发送状态：" + sendStatus);
                if (sendStatus != 0) {
                    mLoadView.loadComplete(2, getString(R.string.check_device_offline));
                }
            }

            @Override
            public void onMessageSent(Qmessages.QPack qPack) {
                LogUtils.d(TAG, "发送消息: \n" + qPack.toString());
            }

            @Override
            public void onReceivedError(int errcode) {
                LogUtils.d(TAG, "onReceivedError: \n" + errcode);
                mLoadView.loadComplete(2, "");
            }
        });
    }

    /**
     * 设置WiFi的配置名称及密码
     * (5.8G在名称后加上-5g)
     *
     * @param wifiName24  24G名称
     * @param wifi24Pwd   24G密码
     * @param wifiName58G 5.8G名称
     * @param wifi58Pwd   5.8G密码
     */
    public void setWifiSetting(final String wifiName24, final String wifi24Pwd, final String wifiName58G, final String wifi58Pwd) {
        // The progress dialog is dismissed when the send is acknowledged or fails, not when the
        // gateway's result arrives.
        showDialog();
        showToast("可能需要15-20秒的时间");
        // Both packets are built with the shared packet builder; with a name of "Home", the 2.4G
        // SSID stays "Home" and the 5.8G SSID becomes "Home-5g".
        GatewaySdk.getInstance().setMasterWifi(GatewaySdk.getInstance().getPacketBuilder().set24gWifiInfo(wifiName24, wifi24Pwd),
                GatewaySdk.getInstance().getPacketBuilder().set58gWifiInfo(wifiName58G + "-5g", wifi58Pwd), new ProtocolListener<Gateway.RequestState, Void>() {

                    @Override
                    public void onRpcMessageReceived(String srcSessionId, String dstSessionId, int errcode,
                                                     Gateway.RequestState rState, Void aVoid) {
                        LogUtils.d(TAG, "setMasterWifi SrcSessionId:" + srcSessionId + "\n"
                                + "dstSessionId:" + dstSessionId + "\n" + rState.toString());

                        // The gateway's RequestState success flag alone decides which toast is
                        // shown.
                        if (rState.getSuccess()) {
                            showToast(R.string.opaerate_success);
                        } else {
                            showToast(R.string.opaerate_fail);
                        }
                    }

                    @Override
                    public void onRpcAckReceived(String messageId, int sendStatus) {
                        LogUtils.d(TAG, "MessageId:" + messageId + "发送状态：" + sendStatus);
                        // The dialog closes as soon as the send is acknowledged, while the 15–20
                        // second result may still be pending.
                        dismissDialog();
                        if (sendStatus != 0)
                            mLoadView.loadComplete(2, getString(R.string.check_device_offline));
                    }

                    @Override
                    public void onMessageSent(Qmessages.QPack qPack) {
                        LogUtils.d(TAG, "发送消息: \n" + qPack.toString());
                    }

                    @Override
                    public void onReceivedError(int errcode) {
                        dismissDialog();
                        LogUtils.w(TAG, "setMasterWifi errorCode : \n" + errcode);
                        showToast(R.string.opaerate_fail);
                    }
                });

    }

    /**
     * 设置网关的WIFI模式
     * @param wifiModel
     * <li>{@link Gateway.WifiMode#SLEEP} 睡眠模式</li>
     * <li>{@link Gateway.WifiMode#STANDARD} 标准模式</li>
     * <li>{@link Gateway.WifiMode#THROUGH_WALL} 穿墙模式</li>
     * <li>{@link Gateway.WifiMode#OFF} 离线模式</li>
     */
    public void setWifiModel(final Gateway.WifiMode wifiModel) {
        showDialog();
        showToast("可能需要15-20秒的时间");
        GatewaySdk.getInstance().setWifiMode(wifiModel, new ProtocolListener<Gateway.RequestState, Void>() {
            @Override
            public void onRpcMessageReceived(String srcSessionId, String dstSessionId, int errcode, Gateway.RequestState rState, Void aVoid) {
                LogUtils.d(TAG, "setWifiMode 收到来自" + srcSessionId + "的消息: \n" + rState.toString());
                if (rState.getSuccess()) {
                    // The label and index are derived from the requested mode, not from the reply.
                    // For example, OFF has number 11, which maps to index 3 and shows the off
                    // label.
                    int number = wifiModel.getNumber();
                    String modelname = getWifiModel(number);
                    mChoiceAddress = getWifiModelCheck(number);
                    if (mChoiceAddress == 3) {
                        setSwitchOff();
                    } else {
                        setSwitchOn();
                    }
                    if (modelname != null)
                        mTv24WifiModel.setText(modelname);
                } else {
                    showToast(R.string.opaerate_fail);
                    // Reloading the real mode from the gateway undoes the label and index that the
                    // picker set before the answer arrived.
                    getWifiModel();
                }
            }

            @Override
            public void onRpcAckReceived(String messageId, int sendStatus) {
                LogUtils.d(TAG, "MessageId:" + messageId + "发送状态：" + sendStatus);
                dismissDialog();
                if (sendStatus != 0)
                    mLoadView.loadComplete(2, getString(R.string.check_device_offline));
            }

            @Override
            public void onMessageSent(Qmessages.QPack qPack) {
                LogUtils.d(TAG, "发送消息: \n" + qPack.toString());
            }

            @Override
            public void onReceivedError(int errcode) {
                dismissDialog();
                LogUtils.d(TAG, "onReceivedError: \n" + errcode);
                // On an error the displayed mode is refreshed from the gateway rather than left as
                // the picker set it.
                getWifiModel();
            }
        });
    }


    /**
     * Maps the gateway mode number to its display label: 1 is sleep, 2 standard, 3 through-wall,
     * 11 off. Any other number gives null, and callers then leave the label unchanged.
     */
    public String getWifiModel(int wifimodelnumber) {
        String wifiModel = null;
        switch (wifimodelnumber) {
            case 3:
                wifiModel = "穿墙模式";
                break;
            case 2:
                wifiModel = "标准模式";
                break;
            case 1:
                wifiModel = "休眠模式";
                break;
            case 11:
                wifiModel = "离线模式";
                break;
        }
        return wifiModel;
    }

    /**
     * Maps a mode number to its picker position, for example 3 (through-wall) to 2 and 11 (off) to
     * 3; unknown numbers give -1.
     */
    public int getWifiModelCheck(int wifimodelnumber) {
        int wifimodelcheck = -1;
        switch (wifimodelnumber) {
            case 3:
                wifimodelcheck = 2;
                break;
            case 2:
                wifimodelcheck = 1;
                break;
            case 1:
                wifimodelcheck = 0;
                break;
            case 11:
                wifimodelcheck = 3;
                break;
        }
        return wifimodelcheck;
    }

    /**
     * Reverse of getWifiModel's labels: the text must match one of the four labels exactly,
     * otherwise the result is null.
     */
    public Gateway.WifiMode getWifiModelEnum(String wifimodetype) {
        Gateway.WifiMode wifiModelEnum = null;
        if (TextUtils.equals(wifimodetype, "休眠模式")) {
            wifiModelEnum = Gateway.WifiMode.SLEEP;
        } else if (TextUtils.equals(wifimodetype, "标准模式")) {
            wifiModelEnum = Gateway.WifiMode.STANDARD;
        } else if (TextUtils.equals(wifimodetype, "穿墙模式")) {
            wifiModelEnum = Gateway.WifiMode.THROUGH_WALL;
        } else if (TextUtils.equals(wifimodetype, "离线模式")) {
            wifiModelEnum = Gateway.WifiMode.OFF;
        }
        return wifiModelEnum;
    }

    private void showMoreModels() {
        // The choices come from a string array resource, and mChoiceAddress marks the initially
        // checked row.
        final List<String> wifiModels = Arrays.asList(getResources().getStringArray(R.array.wifi_setting_model_arrays));
        final SimpleListTextFragment fragment = SimpleListTextFragment.getInstance(wifiModels, mChoiceAddress);
        fragment.setOnClickListener(new SimpleListTextFragment.OnClickListener() {
            @Override
            public void onConfirmClick(int checkId) {
                // The chosen row is turned into a mode through its label text, not its index, so
                // the resource strings must equal getWifiModelEnum's labels.
                String mode = wifiModels.get(checkId);
                // 设置WIFI模式
                Gateway.WifiMode wifiModelEnum = getWifiModelEnum(mode);
                setWifiModel(wifiModelEnum);
                // Label and selection change at once, before the gateway answers; the reply
                // handler overwrites them on success and reloads the gateway's mode otherwise.
                mTv24WifiModel.setText(mode);
                // The stored index is updated now, so a reopened picker shows this choice even
                // before the gateway replies.
                mChoiceAddress = checkId;
                fragment.dismiss();
            }

            @Override
            public void onCancelClick(int checkId) {
                fragment.dismiss();
            }
        });
        // The fragment is shown under the tag "ChooseAddress" through the support fragment
        // manager.
        fragment.show(getSupportFragmentManager(), "ChooseAddress");
    }
}
