/*
 * Drives the phone-verification screen. onCreateView reads the phone that getInstance stored in
 * the arguments, wires both buttons to onClick and requests a code only on a first creation. A
 * successful request starts a 60-second CountDownTimer that swaps the resend button for a seconds
 * counter until it finishes. The timer is kept in mTimer so onDestroyView can cancel it.
 * Submitting a code calls the verify service, and the callback chooses between an error toast, the
 * main screen, or removing this fragment.
 */
package cn.lanberen.usercenter.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanberen.leancloud.controller.AVController;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.base.BaseFragment;
import cn.lanberen.usercenter.R;
import cn.lanberen.usercenter.activities.LoginActivity;
import cn.lanberen.usercenter.utils.CommonUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RequestMobileCodeCallback;

/**
 * Verifies a phone number that is not verified yet (login error 215, or LoginActivity type 3): a
 * code is sent on opening, can be sent again after a 60 s countdown, and the 6-digit code is
 * checked. A logged-in user then goes to the main screen; otherwise the code screen closes so the
 * user logs in again: on LoginNewActivity's own form, or anew, as LoginActivity closes.
 */
public class VerifyCodeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key that getInstance writes and onCreateView reads back into mPhone.
     */
    private static final String KEY_PHONE = "phone";
    private String mPhone;
    private EditText mEdVerCode;
    private Button mBtnSendVer;
    private TextView mTvTiming;
    private CountDownTimer mTimer;

    /**
     * The phone travels in the arguments Bundle rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static Fragment getInstance(String phone) {
        VerifyCodeFragment fragment = new VerifyCodeFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PHONE, phone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_code, container, false);
        mPhone = getArguments().getString(KEY_PHONE);
        ((TextView) view.findViewById(R.id.tv_prompt)).setText(getString(R.string.ret_prompt_send) + mPhone);
        mEdVerCode = (EditText) view.findViewById(R.id.ed_ver_code);
        mBtnSendVer = (Button) view.findViewById(R.id.btn_send_ver);
        mTvTiming = (TextView) view.findViewById(R.id.tv_timing);
        mBtnSendVer.setOnClickListener(this);
        view.findViewById(R.id.btn_validate).setOnClickListener(this);
        // A restored fragment has a non-null savedInstanceState and skips the request, so
        // recreating the screen does not send another code.
        if (savedInstanceState == null) {
            sendCode();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mTimer stays null until the first successful send. Cancelling stops onTick and onFinish
        // from touching views that no longer exist.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void sendCode() {
        showDialog();
        // dismissDialog runs first in the callback, so the progress dialog closes on both success
        // and failure.
        AVController.requestMobilePhoneVerify(mPhone, new RequestMobileCodeCallback() {
            @Override
            public void done(AVException e) {
                dismissDialog();
                if (e == null) {
                    showToast(R.string.validate_code_send_to_look);
                    // The countdown starts only after a successful request, so a failed one leaves
                    // the resend button usable.
                    startTiming();
                } else {
                    LeanCloudUtils.showToast(getContext(), e);
                }
            }
        });
    }

    private void startTiming() {
        mBtnSendVer.setVisibility(View.GONE);
        mTvTiming.setVisibility(View.VISIBLE);
        // The timer runs 60000 ms in total and ticks every 1000 ms. onTick receives the remaining
        // milliseconds, and integer division truncates them; for example, 59980 shows "59s".
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvTiming.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                mTvTiming.setVisibility(View.GONE);
                mBtnSendVer.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send_ver) {
            sendCode();
        } else if (v.getId() == R.id.btn_validate) {
            String code = mEdVerCode.getText().toString();
            // Only the length is checked here, so any 6-character string reaches the service. A
            // 5-digit entry such as "12345" stops at the toast without a request.
            if (code.length() != 6) {
                showToast("验证码位数错误");
                return;
            }
            showDialog();
            AVController.verifyMobilePhone(code, new AVMobilePhoneVerifyCallback() {
                @Override
                public void done(AVException e) {
                    dismissDialog();
                    if (e != null) {
                        LeanCloudUtils.showToast(getContext(), e);
                    } else if (AVUser.getCurrentUser() != null) {
                        LeanCloudUtils.saveInstallation();
                        CommonUtils.goMainActivity(mBaseActivity);
                    } else {
                        showToast("验证成功，请重新登录");
                        // The fragment removes itself. When it is hosted by LoginActivity, the
                        // whole activity is finished as well.
                        getFragmentManager().beginTransaction().remove(VerifyCodeFragment.this).commit();
                        if (getActivity() instanceof LoginActivity) {
                            getActivity().finish();
                        }
                    }
                }
            });
        }
    }
}
