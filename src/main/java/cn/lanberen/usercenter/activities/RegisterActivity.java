/*
 * Registers an account from a phone number, an SMS verification code and a password, then signs in
 * with the same credentials. Each field's text verifier stores a validity flag and calls
 * changeBtn, which only restyles the register button. onViewClick checks the three flags before
 * calling AVController.userRegister, and on success it calls login, which stores the phone number,
 * saves the installation and opens the main screen. Requesting a code disables the code label
 * during a 60-second countdown.
 */
package cn.lanberen.usercenter.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lanberen.leancloud.controller.AVController;
import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.utils.PreferenceUtils;
import cn.lanberen.lib.view.CustomEditText;
import cn.lanberen.usercenter.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.usercenter.utils.CommonUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.LogInCallback;

public class RegisterActivity extends BaseActivity {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    private CustomEditText mEtPhoneNumber;
    private CustomEditText mEtVerifyCode;
    private CustomEditText mEtPassword;
    private Button mBtnRegister;
    private TextView mTvVerifyCode;
    /**
     * Validity flags written only by the text verifiers; onViewClick checks them again because the
     * button stays clickable even when it is shown as disabled.
     */
    private boolean mPhoneNumber, mPassword, mVerifyCode;
    /**
     * Kept so that onDestroy can cancel it and stop ticks from reaching views after the screen is
     * gone.
     */
    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initAppBarLayout();
        findView();
        setEvent();
        initView();
    }

    @Override
    protected void onDestroy() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void findView() {
        mEtPhoneNumber = (CustomEditText) findViewById(R.id.et_phone_number);
        mEtVerifyCode = (CustomEditText) findViewById(R.id.et_verify_code);
        mEtPassword = (CustomEditText) findViewById(R.id.et_password);
        mBtnRegister = (Button) findViewById(R.id.btn_register);
        mTvVerifyCode = (TextView) findViewById(R.id.tv_verify_code);
    }

    private void initView() {
        setTitle("快速注册");
    }

    private void setEvent() {
        mEtPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // Once the number is a valid mobile number, focus moves to the code field; the
                    // code watcher below moves it on to the password field in the same way.
                    if (AVUtils.checkMobilePhoneNumber(s.toString())) {
                        mEtVerifyCode.requestFocus();
                    }
                }
            }
        });
        mEtVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    if (AVUtils.checkMobileVerifyCode(s.toString())) {
                        mEtPassword.requestFocus();
                    }
                }
            }
        });
        mEtPhoneNumber.setTextVerifier(new CustomEditText.TextVerifier() {
            @Override
            public boolean verify(String context) {
                // Each verification refreshes the flag and the button style together, so the
                // button always reflects the latest field states.
                mPhoneNumber = AVUtils.checkMobilePhoneNumber(context);
                changeBtn();
                return mPhoneNumber;
            }
        });
        mEtPassword.setTextVerifier(new CustomEditText.TextVerifier() {
            @Override
            public boolean verify(String context) {
                // Accepts 4 to 12 characters: "abc" (3) fails, 12 characters pass and 13 fail.
                mPassword = context.length() > 3 && context.length() < 13;
                changeBtn();
                return mPassword;
            }
        });
        mEtVerifyCode.setTextVerifier(new CustomEditText.TextVerifier() {
            @Override
            public boolean verify(String context) {
                mVerifyCode = AVUtils.checkMobileVerifyCode(context);
                changeBtn();
                return mVerifyCode;
            }
        });
    }

    private void changeBtn() {
        // The enabled style is used only when all three flags are true; this changes the
        // background and nothing else.
        if (mPhoneNumber && mPassword && mVerifyCode) {
            mBtnRegister.setBackgroundResource(R.drawable.default_view_background);
        } else {
            mBtnRegister.setBackgroundResource(R.drawable.login_btn_bg2);
        }
    }

    @Override
    public boolean onViewClick(View v) {
        // Returns true for the ids handled here and false for any other id, so the caller can
        // handle it.
        boolean result = true;
        int id = v.getId();
        final String mobilePhoneNumber = mEtPhoneNumber.getText().toString();
        final String password = mEtPassword.getText().toString();
        if (id == R.id.btn_register) {
            // Checks run in the order phone, code, password, so the prompt names the first invalid
            // field.
            if (!mPhoneNumber) {
                showToast(getString(R.string.center_input_phone_prompt));
                return result;
            }
            if (!mVerifyCode) {
                showToast(getString(R.string.center_input_verify_code_prompt));
                return result;
            }
            if (!mPassword) {
                showToast(getString(R.string.center_input_password_prompt));
                return result;
            }
            String code = mEtVerifyCode.getText().toString();
            // The dialog stays open after a successful registration and is closed in login's
            // callback; on failure it is closed here.
            showDialog();
            AVController.userRegister(code, mobilePhoneNumber, password, new FunctionCallback<AVBaseInfo<AVUser>>() {
                @Override
                public void done(AVBaseInfo<AVUser> avUserAVBaseInfo, AVException e) {
                    if (avUserAVBaseInfo != null && avUserAVBaseInfo.isSuccess()) {
                        showToast("注册成功，正在跳转登录，请稍后...");
                        login(mobilePhoneNumber, password);
                    } else {
                        dismissDialog();
                        LeanCloudUtils.showToast(getContext(), avUserAVBaseInfo, e);
                    }
                }
            });
        } else if (id == R.id.tv_verify_code) {
            final String phoneNumber = mEtPhoneNumber.getText().toString();
            // The empty check comes first so a blank field gets its own message rather than the
            // generic phone prompt.
            if (TextUtils.isEmpty(phoneNumber)) {
                showToast("手机号码不能为空");
                return result;
            }
            if (!mPhoneNumber) {
                showToast(getString(R.string.center_input_phone_prompt));
                return result;
            }
            showDialog();
            AVController.requestSMSCode(phoneNumber, new FunctionCallback<AVBaseInfo>() {
                @Override
                public void done(AVBaseInfo avBaseInfo, AVException e) {
                    dismissDialog();
                    if (avBaseInfo != null && avBaseInfo.isSuccess()) {
                        showToast("验证码发送成功");
                        countDownTimer();
                        // The label stays disabled until the countdown's onFinish turns it back
                        // on, which blocks repeat requests for 60 seconds.
                        mTvVerifyCode.setEnabled(false);
                    } else {
                        LeanCloudUtils.showToast(getContext(), avBaseInfo, e);
                    }
                }
            });
        } else if (id == R.id.iv_password) {
            // The selected state acts as the toggle: selected shows the password as plain text,
            // unselected masks it.
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Puts the cursor back at the end of the text after the display mode changes.
            mEtPassword.setSelection(mEtPassword.length());
        } else {
            result = false;
        }
        return result;
    }

    private void countDownTimer() {
        // Counts down 60000 ms in 1000 ms ticks; the label shows whole seconds, e.g. 59500 ms left
        // shows "59".
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvVerifyCode.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                mTvVerifyCode.setText("获取验证码");
                mTvVerifyCode.setEnabled(true);
            }
        }.start();
    }

    /**
     * Signs in with the registration credentials and closes the dialog first; on error it shows
     * the message and stays on this screen, otherwise it saves the phone number under
     * "mobile_phone", saves the installation and opens the main screen.
     */
    private void login(final String mobilePhoneNumber, final String password) {
        AVController.login(mobilePhoneNumber, password, new LogInCallback() {

            @Override
            public void done(AVUser avUser, AVException avException) {
                dismissDialog();
                if (avException != null) {
                    LeanCloudUtils.showToast(getContext(), avException, true);
                    return;
                }
                PreferenceUtils.putString(RegisterActivity.this, "mobile_phone", "mobile_phone", mobilePhoneNumber);
                LeanCloudUtils.saveInstallation();
                CommonUtils.goMainActivity(RegisterActivity.this);
            }
        });
    }
}
