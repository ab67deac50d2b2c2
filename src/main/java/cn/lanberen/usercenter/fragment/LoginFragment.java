/*
 * Validates the phone number and password and then logs in through AVController. On success it
 * remembers the phone number, saves the installation and opens the main screen. The code 215 path
 * replaces the host's fragment_login container with VerifyCodeFragment for the same phone. Other
 * errors show a toast. The eye icon switches the password between hidden and plain text, and the
 * forgotten-password link opens RetrievePwdActivity in reset mode.
 */
package cn.lanberen.usercenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.lanberen.leancloud.controller.AVController;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.base.BaseFragment;
import cn.lanberen.lib.utils.PreferenceUtils;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.usercenter.R;
import cn.lanberen.usercenter.activities.RetrievePwdActivity;
import cn.lanberen.usercenter.utils.CommonUtils;
import cn.lanberen.usercenter.utils.Judge;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;

/**
 * Login tab of LoginActivity: phone and password (4-12 characters). An unverified phone (215)
 * switches the host's fragment_login to the SMS verification.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private EditText mEdPhone;
    private EditText mEdPwd;
    private Button mBtnLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_login, container, false);
        mEdPhone = (EditText) view.findViewById(R.id.ed_phone);
        mEdPwd = (EditText) view.findViewById(R.id.ed_password);
        mBtnLogin = (Button) view.findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);
        view.findViewById(R.id.iv_check_password_visible).setOnClickListener(this);
        view.findViewById(R.id.tv_forget_password).setOnClickListener(this);
        // Prefills the phone number saved after the last successful login. If none was saved, the
        // field is left empty.
        String mobilePhone = PreferenceUtils.getString(getContext(), "mobile_phone", "mobile_phone", null);
        if (mobilePhone != null) {
            ViewUtils.setEditTextContent(mEdPhone, mobilePhone);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            final String phone = mEdPhone.getText().toString();
            String pwd = mEdPwd.getText().toString();
            // Nothing is sent unless the phone number passes Judge.isMobileNO and the password is
            // 4 to 12 characters.
            if (!Judge.isMobileNO(phone)) {
                showToast(R.string.center_input_phone_prompt);
            } else if (pwd.length() < 4 || pwd.length() > 12) {
                showToast(R.string.center_input_password_prompt);
            } else {
                // The dialog is dismissed first in the callback, whatever the outcome.
                showDialog();
                AVController.login(phone, pwd, new LogInCallback() {
                    @Override
                    public void done(AVUser avUser, AVException e) {
                        dismissDialog();
                        if (e == null) {
                            // The phone number is stored only after a successful login, so a
                            // failed attempt never replaces the saved number.
                            PreferenceUtils.putString(getContext(), "mobile_phone", "mobile_phone", phone);
                            LeanCloudUtils.saveInstallation();
                            CommonUtils.goMainActivity(mBaseActivity);
                        } else if (e.getCode() == 215) {//手机没有验证过
                            // The phone number goes to the verification fragment, so the user does
                            // not type it again.
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.fragment_login, VerifyCodeFragment.getInstance(phone)).commit();
                        } else {
                            LeanCloudUtils.showToast(getContext(), e, true);
                        }
                    }
                });
            }
        } else if (v.getId() == R.id.iv_check_password_visible) {
            // The selected state both records whether the password is visible and drives the
            // icon's state drawable.
            v.setSelected(!v.isSelected());
            mEdPwd.setTransformationMethod(v.isSelected() ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
            // Moves the caret back to the end, since changing the transformation method moves the
            // cursor.
            mEdPwd.setSelection(mEdPwd.length());
        } else if (v.getId() == R.id.tv_forget_password) {
            Intent intent = new Intent(getContext(), RetrievePwdActivity.class);
            // Passing ret_title explicitly selects the reset mode of RetrievePwdActivity.
            intent.putExtra("title", R.string.ret_title);
            startActivity(intent);
        }
    }
}
