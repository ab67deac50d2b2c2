/*
 * One layout serves both modes, and the title extra sets mUpdate, which decides which of ll_reset
 * and ll_update is visible. In reset mode, the send label requests an SMS code for a valid phone
 * number and starts a 60-second countdown. The confirm button then resets the password with that
 * code. In update mode, confirm checks the old and new passwords and updates the password. Both
 * paths show a progress dialog, end in passwordCallback, and close the page on success.
 */
package cn.lanberen.usercenter.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanberen.leancloud.controller.AVController;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.usercenter.R;
import cn.lanberen.usercenter.utils.Judge;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.UpdatePasswordCallback;

/**
 * Password page, chosen by the int extra "title": R.string.ret_title resets a forgotten password
 * by phone and SMS code; R.string.update_pwd changes the logged-in user's password with the old
 * one.
 */
public class RetrievePwdActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = RetrievePwdActivity.class.getSimpleName();
    private EditText mEtPhoneNumber;
    private EditText mEtVerifyCode;
    private TextView mTvVerifyCode;
    private EditText mEtOldPassword;
    private EditText mEtPassword;
    /**
     * True only when the title extra is R.string.update_pwd. Any other value, or no extra at all,
     * gives reset mode.
     */
    private boolean mUpdate;
    /**
     * Set only after a code was sent, and cancelled in onDestroy.
     */
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_pwd);
        initAppBarLayout();
        mEtPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        mEtVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        mTvVerifyCode = (TextView) findViewById(R.id.tv_verify_code);
        mEtOldPassword = (EditText) findViewById(R.id.et_old_password);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mTvVerifyCode.setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);

        // A missing extra defaults to the reset title, which is what LoginFragment passes anyway.
        int title = getIntent().getIntExtra("title", R.string.ret_title);
        mUpdate = title == R.string.update_pwd;
        setTitle(title);
        mIvMessage.setVisibility(View.GONE);
        mIvPersonCenter.setVisibility(View.GONE);
        // Exactly one of the two field groups is visible, so the fields of the other mode are
        // never read.
        findViewById(R.id.ll_reset).setVisibility(mUpdate ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_update).setVisibility(mUpdate ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that no tick touches the label after the page is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_verify_code) {
            String phone = mEtPhoneNumber.getText().toString();
            // No request is sent for an invalid number; a toast explains why.
            if (!Judge.isMobileNO(phone)) {
                showToast(R.string.center_input_phone_prompt);
                return;
            }
            showDialog();
            AVController.requestPasswordResetBySmsCode(phone, new RequestMobileCodeCallback() {
                @Override
                public void done(AVException e) {
                    dismissDialog();
                    if (e == null) {
                        showToast("验证码发送成功");
                        // The countdown starts only after a successful send. While it runs the
                        // label is disabled, so no second request can be made.
                        countDownTimer();
                    } else {
                        LeanCloudUtils.showToast(getContext(), e);
                    }
                }
            });
        } else if (v.getId() == R.id.btn_confirm) {
            String password = mEtPassword.getText().toString();
            if (mUpdate) {
                String oldPassword = mEtOldPassword.getText().toString();
                // Both passwords must be 4 to 12 characters long. Example: "abc" is rejected and a
                // 12-character password is accepted.
                if (oldPassword.length() < 4 || oldPassword.length() > 12 || password.length() < 4 || password.length() > 12) {
                    showToast(R.string.center_input_password_prompt);
                    return;
                }
                showDialog();
                AVController.updatePassword(oldPassword, password, passwordCallback("密码修改成功"));
            } else {
                String phone = mEtPhoneNumber.getText().toString();
                String code = mEtVerifyCode.getText().toString();
                // The checks run in order, and only the first failure shows its toast. No request
                // is sent unless all three pass.
                if (!Judge.isMobileNO(phone)) {
                    showToast(R.string.center_input_phone_prompt);
                } else if (!AVUtils.checkMobileVerifyCode(code)) {
                    showToast(R.string.center_input_verify_code_prompt);
                } else if (password.length() < 4 || password.length() > 12) {
                    showToast(R.string.center_input_password_prompt);
                } else {
                    showDialog();
                    // The SMS code and the new password go to the server along with this device's
                    // installation id.
                    AVController.resetPasswordBySmsCode(this, phone,
                            AVInstallation.getCurrentInstallation().getInstallationId(), code, password,
                            passwordCallback("密码重置成功，请使用新密码登录"));
                }
            }
        }
    }

    /**
     * Both modes end here: success shows the message and closes the page.
     */
    private UpdatePasswordCallback passwordCallback(final String success) {
        return new UpdatePasswordCallback() {
            @Override
            public void done(AVException e) {
                dismissDialog();
                if (e == null) {
                    showToast(success);
                    // Closes the page only on success. On failure the page stays open with its
                    // input, so the user can try again.
                    finish();
                } else {
                    LeanCloudUtils.showToast(getContext(), e);
                }
            }
        };
    }

    /**
     * The send label is disabled for 60 s and shows the seconds left.
     */
    private void countDownTimer() {
        // Disabled for the whole countdown; onFinish enables it again.
        mTvVerifyCode.setEnabled(false);
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left; the division drops the remaining milliseconds.
                mTvVerifyCode.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                mTvVerifyCode.setText("获取验证码");
                mTvVerifyCode.setEnabled(true);
            }
        }.start();
    }
}
