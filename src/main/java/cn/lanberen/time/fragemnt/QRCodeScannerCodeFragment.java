/*
 * Scans a device QR code with the camera and drives the binding of that device to the current
 * user. The camera runs between onResume and onPause; a scanned text is kept in mUuid and handed
 * to a loading fragment pushed over this one. The phone number and a password derived from it,
 * read once in initView, are sent with every HTTP and gateway call here. A login answer with a
 * nonzero ret leads through a verification-code dialog to registration, and a successful
 * registration binds mUuid; the bind outcome is shown as a success or failure view in mLoadView.
 */
package cn.lanberen.time.fragemnt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.controller.DataHelper;
import cn.lanberen.lib.fragment.DefaultInputNumberDialogFragment;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.GIFView;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.app.SmartApplication;
import cn.lanberen.smartcommunity.base.BaseFragment;
import cn.lanberen.time.constant.UriConstant;

import com.avos.avoscloud.AVUser;
import com.google.zxing.Result;
import com.ixvilio.rpcsdk.http.HttpClient;
import com.ixvilio.rpcsdk.http.bean.CommonData;
import com.ixvilio.rpcsdk.http.bean.LoginData;
import com.ixvilio.rpcsdk.http.callback.LoginDataCallBack;
import com.ixvilio.rpcsdk.rpc.ServerManager;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Gateway;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Qmessages;
import com.ixvilio.rpcsdk.rpc.protocols.builder.gatewayImpl.GatewaySdk;
import com.ixvilio.rpcsdk.rpc.protocols.callback.ProtocolListener;
import com.socks.library.KLog;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import okhttp3.Call;

import rx.Subscriber;

/**
 * Description:二维码扫描
 */

public class QRCodeScannerCodeFragment extends BaseFragment implements ZXingScannerView.ResultHandler {
    private static final String TAG = "QRCodeScannerCodeFragment";

    /**
     * Shows the bind result; both result views go into it with state 2, while initView and the
     * rescan button reset it with state 1 and an empty text.
     */
    private LoadView mLoadView;

    private ZXingScannerView mScannerView;

    /**
     * Set once in initView from the signed-in user and reused by every request below; it stays
     * null when there was no user.
     */
    private String mPhoneNumber;
    private String mPwd;
    /**
     * Scanned device text set by handleResult; registration hands it to bindDeviceDisc, so it is
     * null if no scan has happened yet.
     */
    private String mUuid;

    public static Fragment getInstance() {
        QRCodeScannerCodeFragment fragment = new QRCodeScannerCodeFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_code_scanner, container, false);
        initAppBarLayout(view);
        findView(view);
        initView();

        return view;
    }

    private void findView(View view) {
        mScannerView = (ZXingScannerView) view.findViewById(R.id.zxing_scanner_view);
        mLoadView = (LoadView) view.findViewById(R.id.load_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "QRCodeScannerCodeFragment onResume");
        resumeCamera();
    }

    @Override
    public void onPause() {
        // Stops the camera before the base pause so it is released whenever the fragment leaves
        // the foreground; onResume restarts it.
        mScannerView.stopCamera();
        LogUtils.d(TAG, "QRCodeScannerCodeFragment onPause");
        super.onPause();
    }

    private void initView() {
        setTitle(R.string.bind_device);
        mLoadView.loadComplete(1, "");
        AVUser avUser = AVUser.getCurrentUser();
        // Without a signed-in user there is no phone number to derive credentials from, so the
        // screen is left instead.
        if (avUser == null) {
            mBaseActivity.onBackPressed();
        } else {
            mPhoneNumber = avUser.getMobilePhoneNumber();
            // Drops the first three characters: for 12345678901 the password is 45678901. A number
            // shorter than three characters makes substring throw.
            mPwd = mPhoneNumber.substring(3, mPhoneNumber.length());
        }
    }

public void onClick(View v) {
    switch (v.getId()) {
    }
}

    private View getBindLoading() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_time_add_loading, null);
        GIFView gif_view = (GIFView) view.findViewById(R.id.gif_view);
        //以资源形式设置gif--设置请在图片资源的时候build==》Rebuild Project,重新build一下项目
        gif_view.setGIFResource(R.mipmap.icon_gif_loading);
        return view;
    }

    public void resumeCameraPreview() {
        mScannerView.resumeCameraPreview(this);
    }

    public void resumeCamera() {
        LogUtils.d(TAG, "resumeCamera ");
        // The handler is registered before the camera starts so the first decoded result reaches
        // handleResult.
        mScannerView.setResultHandler(this);   // register the handler methods for the callback
        mScannerView.startCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        String deviceSN = rawResult.getText();
        // An empty scan is ignored and no loading fragment is pushed.
        if (TextUtils.isEmpty(deviceSN)) {
            return;
        }
        LogUtils.d(TAG, "deviceSN : " + deviceSN.length() + ",deviceSN=" + deviceSN);
        resumeCameraPreview();
        mUuid = deviceSN;
        LogUtils.d(TAG, "deviceSN : " + mUuid.length() + ",deviceSN=" + mUuid);
        // The camera is stopped before the loading fragment covers this view; onResume starts it
        // again the next time this fragment resumes.
        mScannerView.stopCamera();
        changeFragment(deviceSN);

    }

    private void changeFragment(String deviceSN) {
        // Adds the loading fragment, built from the scanned text, to the container through the
        // addFragment override below.
        addFragment(R.id.fly_container, TimeBindLoadingFragment.getInstance(deviceSN));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a successful child result on as the hosting activity's result; other result codes
        // leave it unchanged.
        if (resultCode == Activity.RESULT_OK) {
            mBaseActivity.setResult(Activity.RESULT_OK);
        }
    }


    @Override
    public void addFragment(int containerId, Fragment fragment) {
        FragmentManager fragmentManager = mBaseActivity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Adding rather than replacing keeps this fragment underneath, the back stack entry named
        // after the class lets Back pop the new one, and commitAllowingStateLoss lets the commit
        // go through after state is saved, at the price of losing it if the activity is restored.
        ft.add(containerId, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    public void bindDeviceDisc(final String uuid) {
        HttpClient.bindDevice(new Subscriber<CommonData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mLoadView.loadComplete(2, getBindFail(), null);
            }

            @Override
            public void onNext(CommonData commonData) {
                LogUtils.d(TAG, commonData.getStatus());
                // Success is decided by comparing the status with the success_text string
                // resource; any other status shows the failure view.
                if (TextUtils.equals(getString(R.string.success_text), commonData.getStatus())) {
                    // Signals a change on the gateway-info URI before the success view is shown.
                    DataHelper.notifyDataSetChange(getContext(), UriConstant.DEVICE_MANAGER_GATEWAY_INFO_CHANGE);
                    mLoadView.loadComplete(2, getBindSuccess(), null);

                } else {
                    mLoadView.loadComplete(2, getBindFail(), null);
                }
            }
        }, mPhoneNumber, mPwd, uuid);
    }

    public void loginDevice() {
        HttpClient.doLogin(mPhoneNumber, mPwd, new LoginDataCallBack() {
            @Override
            public void onError(Call call, Exception e, int code) {
                LogUtils.d(TAG, "call = " + call.toString());
                LogUtils.d(TAG, "code = " + code);
            }
            @Override
            public void onResponse(LoginData response, int code) {
                LogUtils.d(TAG, "doLogin   response  = " + response.toString() + ",getRet =" + response.getRet());
                // A nonzero ret starts the verification-code and registration path; zero opens the
                // gateway connection with the returned IP and session id on port 8863.
                if (response.getRet() != 0) {
                    getActCode();
                } else {
                    ServerManager serverManager = SmartApplication.getInstance().getServerManager();
                    GatewaySdk.getInstance().connect(response.getIp(), 8863, response.getSession_id());
                    // Only logs when the server manager already reports both logged in and
                    // connected; nothing else depends on it.
                    if (serverManager.isLogged() && serverManager.isServerConnected()) {
                        LogUtils.d(TAG, "connected");
                    }
                }
            }
        });

    }





    public void mBtnCheckBound() {
    // Each callback only reports: received messages and acks become toasts, sent packets and error
    // codes are logged.
    GatewaySdk.getInstance().checkUserBound(mPhoneNumber, mPwd, new ProtocolListener<Gateway.RequestState, Void>() {
        @Override
        public void onRpcMessageReceived(String srcSessionId, String dstSessionId, int type, Gateway.RequestState requestState, Void state) {
                showToast("SrcSessionId:" + srcSessionId + "\ndstSessionId:" + dstSessionId + "\n" + requestState.toString());
                KLog.d(TAG, "收到来自" + srcSessionId + "的消息: \n" + requestState.toString());
        }

        @Override
        public void onRpcAckReceived(String messageId, int status) {
                showToast("MessageId:" + messageId + "发送状态：" + status);
        }

        @Override
        public void onMessageSent(Qmessages.QPack qPack) {
            KLog.d(TAG, "发送消息: \n" + qPack.toString());
        }

        @Override
        public void onReceivedError(int errorCode) {
            KLog.d(TAG, "onReceivedError: \n" + errorCode);
        }
    });
}



    /**
     * 获取验证码
     */
    public void getActCode() {
        // The input dialog is shown before the code is requested, and a failed request only shows
        // a toast, leaving the dialog open.
        showInputDialogFragment();
        HttpClient.getActCode(new Subscriber<CommonData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showToast("获取验证码失败");
            }

            @Override
            public void onNext(CommonData commonData) {
                LogUtils.d(TAG, "getActCode = " + commonData.getStatus());
            }
        }, mPhoneNumber);
    }

    public void showInputDialogFragment() {
        final DefaultInputNumberDialogFragment fragment = new DefaultInputNumberDialogFragment();
        fragment.setText(getString(R.string.code_auth_title), getString(R.string.code_auth_hint), 1,
                getString(cn.lanberen.youzan.R.string.cancel), getString(cn.lanberen.youzan.R.string.confirm));
        fragment.setOnClickListener(new DefaultInputNumberDialogFragment.OnClickListener() {
            @Override
            public void onLeftClick(String text) {
                fragment.dismiss();
            }

            @Override
            public void onRightClick(String text) {
                // An empty code keeps the dialog open with a toast; a non-empty code starts
                // registration and closes the dialog without waiting for the reply.
                if (!TextUtils.isEmpty(text)) {
                    registerMaike(text);
                    fragment.dismiss();
                } else {
                    showToast("请输入验证码");
                }
            }
        });
        // Skips showing when the child fragment manager is already destroyed, since the dialog's
        // transaction cannot be committed on it.
        if (getChildFragmentManager().isDestroyed()) {
            return;
        }
        fragment.show(getChildFragmentManager(), "codeFragment");
    }

    /**
     * 注册麦克用户
     */
    public void registerMaike(String code) {
        HttpClient.doRegister(new Subscriber<CommonData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.d(TAG, " doRegister = " + e);
                // A failed registration reopens the code dialog so another code can be entered.
                showInputDialogFragment();
            }

            @Override
            public void onNext(CommonData commonData) {
                LogUtils.d(TAG, "tester 1 " + commonData.getResult());
                // Registration success is status "0", and only then is the scanned device bound;
                // other statuses do nothing.
                if ("0".equals(commonData.getStatus())) {
                    bindDeviceDisc(mUuid);
                }
            }
        }, mPhoneNumber, mPwd, code);
        LogUtils.d("tester", "tester " + mPhoneNumber);
    }

    private View getBindSuccess() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_time_add_success, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_experience_now);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity ends the binding flow after success.
                mBaseActivity.finish();
            }
        });
        return view;
    }

    private View getBindFail() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_time_add_fail, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.btn_cancel_bind);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaseActivity.finish();
            }
        });
        TextView textView = (TextView) view.findViewById(R.id.tv_again_scan);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rescan resets the load view to state 1 with an empty text instead of finishing
                // the activity.
                mLoadView.loadComplete(1, "");
            }
        });
        return view;
    }

}
