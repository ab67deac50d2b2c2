/*
 * Carries out login, optional registration and device binding for a scanned device uuid, while a
 * GIF and a LoadView show progress. initView takes the current AVUser's phone number as the
 * account, derives the password from it and calls loginDevice. A login ret of 0 goes straight to
 * bindDeviceDisc; any other value requests an activation code and opens a code dialog, whose
 * confirm runs registerMaike, which on status "0" also ends in bindDeviceDisc. Failure paths and a
 * successful bind replace the LoadView content with a failure or success view built here.
 * mPhoneNumber, mPwd and mUuid are set once in initView and read by all these callbacks.
 */
package cn.lanberen.time.fragemnt;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.controller.DataHelper;
import cn.lanberen.lib.fragment.DefaultInputNumberDialogFragment;
import cn.lanberen.lib.manager.ActivityStackManager;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.GIFView;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.smartcommunity.MainActivity;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseFragment;
import cn.lanberen.time.activity.TimeDeviceLoadingActivity;
import cn.lanberen.time.activity.TimeMainActivity;

import com.avos.avoscloud.AVUser;
import com.ixvilio.rpcsdk.http.HttpClient;
import com.ixvilio.rpcsdk.http.bean.CommonData;
import com.ixvilio.rpcsdk.http.bean.LoginData;
import com.ixvilio.rpcsdk.http.callback.LoginDataCallBack;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Gateway;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Qmessages;
import com.ixvilio.rpcsdk.rpc.protocols.builder.gatewayImpl.GatewaySdk;
import com.ixvilio.rpcsdk.rpc.protocols.callback.ProtocolListener;

import okhttp3.Call;

import rx.Subscriber;

/**
 * 功能：设备绑定loding框
 */

public class TimeBindLoadingFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Argument key under which getInstance stores the uuid and initView reads it back.
     */
    public static final String KEY_UUID = "key_uuid";
    private LoadView mLoadView;
    private GIFView mGIFView;
    /**
     * Account phone number and derived password, shared by the login, code, register, bind and
     * check-bound requests.
     */
    private String mPhoneNumber;
    private String mPwd;
    private String mUuid;

    private static final String TAG = "TimeBindLoadingFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_add_loading, container, false);
        initAppBarLayout(view);
        findView(view);
        initView();
        return view;
    }

    private void findView(View view) {
        mGIFView = (GIFView) view.findViewById(R.id.gif_view);
        mLoadView = (LoadView) view.findViewById(R.id.load_view);
    }

    private void initView() {
        setTitle(R.string.bind_device);
        // Puts the LoadView in the same state that the failure view's rescan button restores.
        mLoadView.loadComplete(1, "");

        AVUser currentUser = AVUser.getCurrentUser();
        // With no signed-in user, the fragment backs out before reading arguments or starting any
        // request.
        if(currentUser == null){
            mBaseActivity.onBackPressed();
        } else {
            mPhoneNumber = currentUser.getMobilePhoneNumber();
            // The password is the phone number minus its first three characters, so "13800001234"
            // gives "00001234". substring throws if the number has fewer than three characters.
            mPwd = mPhoneNumber.substring(3,mPhoneNumber.length());

            // getArguments holds the uuid only when the fragment was built through getInstance.
            mUuid = getArguments().getString(KEY_UUID);
            mGIFView.setGIFResource(R.mipmap.icon_gif_loading);
            loginDevice();
        }
    }


    @Override
    public void onClick(View v) {
        v.getId();

    }

    /**
     * Stores the uuid in the arguments bundle, which Android keeps when it re-creates the
     * fragment.
     */
    public static Fragment getInstance(String uuid) {
        TimeBindLoadingFragment fragment = new TimeBindLoadingFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_UUID,uuid);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** 绑定设备到用户 */
    public void bindDeviceDisc(String uuid) {
        // Binds the uuid to the account using the phone number and derived password. Success means
        // the status equals the localized success_text resource, not a fixed code. On success it
        // notifies the device-info content URI, trims the activity stack through
        // ActivityStackManager with the three listed classes, and shows the success view.
        HttpClient.bindDevice(new Subscriber<CommonData>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // An error from the request itself shows the failure view but does not hide the
                // GIF.
                mLoadView.loadComplete(2, getBindFail(), null);
            }

            @Override
            public void onNext(CommonData commonData) {
                LogUtils.d(TAG, commonData.getStatus());
                if (TextUtils.equals(getString(R.string.success_text),commonData.getStatus())) {
                    DataHelper.notifyDataSetChange(getContext(), "content://cn.lanberen.smartcommunity/lpp/device/disc/info/change");
                    ActivityStackManager.getInstance().popAllActivityExceptCurrent(TimeDeviceLoadingActivity.class, TimeMainActivity.class, MainActivity.class);
                    mLoadView.loadComplete(2, getBindSuccess(), null);
                } else {
                    mGIFView.setVisibility(View.GONE);
                    mLoadView.loadComplete(2, getBindFail(), null);
                }
            }
        }, mPhoneNumber,mPwd, uuid);

    }

    /**登录*/
    public void loginDevice(){
        // Logs in with the derived credentials. A network error hides the GIF and shows the
        // failure view, while a response is routed by its ret value.
        HttpClient.doLogin(mPhoneNumber, mPwd, new LoginDataCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.d(TAG, "doLogin call = " + call.toString());
                LogUtils.d(TAG, "code = " + id);
                mGIFView.setVisibility(View.GONE);
                mLoadView.loadComplete(2, getBindFail(), null);
            }

            @Override
            public void onResponse(LoginData responseEntry, int id) {
                LogUtils.d(TAG, "doLogin   response  = " + responseEntry.toString()+",getRet ="+responseEntry.getRet());
                // Any non-zero ret, not one specific code, sends the flow into the code request
                // and registration. Only ret 0 binds directly.
                if (responseEntry.getRet() != 0) {
                    getActCode();
                } else {
                    bindDeviceDisc(mUuid);
                }
            }
        });
    }

    /** 该方法功能描述: <返回到云的连接状态，是否还在绑定状态>   */
    public void mBtnCheckBound() {
        // Asks the gateway whether the account is still bound. Every callback only logs, so the UI
        // does not change.
        GatewaySdk.getInstance().checkUserBound(mPhoneNumber, mPwd, new ProtocolListener<Gateway.RequestState, Void>() {
            @Override
            public void onRpcMessageReceived(String srcSessionId, String dstSessionId, int rpcFunctionId, Gateway.RequestState response, Void state) {
                LogUtils.d(TAG,"收到来自"+srcSessionId+"的消息: \n"+response.toString());
            }

            @Override
            public void onRpcAckReceived(String messageId, int statusCode) {
                LogUtils.d(TAG,"MessageId:"+messageId+"发送状态："+statusCode);
            }

            @Override
            public void onMessageSent(Qmessages.QPack qPack) {
                LogUtils.d(TAG,"发送消息: \n"+qPack.toString());
            }

            @Override
            public void onReceivedError(int errorCode) {
                LogUtils.d(TAG,"onReceivedError: \n"+errorCode);
            }
        });
    }

    /** 获取验证码 */
    public void getActCode() {
        // The dialog opens before the request is sent, so the user can type the code while it is
        // being delivered. A failed request shows a toast, hides the GIF and shows the failure
        // view.
        showInputDialogFragment();
        HttpClient.getActCode(new Subscriber<CommonData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showToast("获取验证码失败");
                mGIFView.setVisibility(View.GONE);
                mLoadView.loadComplete(2, getBindFail(), null);
            }

            @Override
            public void onNext(CommonData responseEntry) {
                LogUtils.d(TAG,"getActCode = "+responseEntry.getStatus());
            }
        }, mPhoneNumber);
    }

    /** 输入验证码dialog */
    public void showInputDialogFragment() {
        // Builds a new dialog on each call and shows it in the child fragment manager under the
        // tag codeFragment. Cancel only dismisses it. Confirm with empty input shows a toast and
        // keeps the dialog open, while non-empty input starts registration and then dismisses it.
        final DefaultInputNumberDialogFragment fragment = new DefaultInputNumberDialogFragment();
        fragment.setText(getString(R.string.code_auth_title), getString(R.string.code_auth_hint), 1, getString(cn.lanberen.youzan.R.string.cancel), getString(cn.lanberen.youzan.R.string.confirm));

        fragment.setOnClickListener(new DefaultInputNumberDialogFragment.OnClickListener() {
            @Override
            public void onLeftClick(String content) {
                fragment.dismiss();
            }

            @Override
            public void onRightClick(String content) {
                if (!TextUtils.isEmpty(content)) {
                    registerMaike(content);
                    fragment.dismiss();
                } else {
                    showToast("请输入验证码");
                }
            }
        });

        fragment.show(getChildFragmentManager(), "codeFragment");
    }

    /** 注册 */
    public void registerMaike(String phoneCode) {
        // Registers the account with the entered code. Status "0" continues to binding, while any
        // other status or an error reopens the code dialog so the user can try again.
        HttpClient.doRegister(new Subscriber<CommonData>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.d(TAG," doRegister = "+e);
                showInputDialogFragment();
            }

            @Override
            public void onNext(CommonData responseEntry) {
                LogUtils.d(TAG,"register 1 "+responseEntry.getResult());
                if("0".equals(responseEntry.getStatus())){
                    bindDeviceDisc(mUuid);
                } else {
                    showInputDialogFragment();
                }
            }
        }, mPhoneNumber, mPwd, phoneCode);
        LogUtils.d(TAG,"register "+mPhoneNumber);;
    }

    /** 绑定成功页面 */
    private View getBindSuccess() {
        // Inflated fresh on each call, so every result gets its own view and listener. Its button
        // ends the flow through setResultOk.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_time_add_success, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_experience_now);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultOk();
            }
        });

        return view;
    }

    /**
     * Casts the host activity, so this fragment must be hosted by TimeDeviceLoadingActivity or a
     * ClassCastException follows.
     */
    public void setResultOk(){
        TimeDeviceLoadingActivity activity = (TimeDeviceLoadingActivity) mBaseActivity;

        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /** 绑定失败页面 */
    private View getBindFail() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_time_add_fail, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.btn_cancel_bind);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel trims the activity stack the same way a successful bind does, then still
                // returns RESULT_OK.
                ActivityStackManager.getInstance().popAllActivityExceptCurrent(TimeDeviceLoadingActivity.class, TimeMainActivity.class, MainActivity.class);
                setResultOk();
            }
        });

        TextView textView = (TextView) view.findViewById(R.id.tv_again_scan);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rescan resets the LoadView and finishes without calling setResult, so the caller
                // receives Android's default RESULT_CANCELED.
                mLoadView.loadComplete(1, "");
                LogUtils.d(TAG,"tv_again_scan onClick");
                mBaseActivity.finish();
            }
        });

        return view;
    }

}
