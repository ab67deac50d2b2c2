/*
 * Signs a user in by phone number and password through AVController.login, and keeps the login
 * button's look in step with live validation of both fields. Each field's TextVerifier records its
 * verdict in a flag and calls changeBtn, which reads both flags. onClick then checks the inputs
 * again on its own before sending the request. A successful login saves the phone number and a
 * derived password value in preferences, saves the installation and opens the main screen, while
 * error 215 swaps VerifyCodeFragment into the page instead. The saved phone number is prefilled on
 * the next launch.
 */
package cn.lanberen.usercenter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;

import cn.lanberen.leancloud.controller.AVController;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.utils.PreferenceUtils;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.lib.view.CustomEditText;
import cn.lanberen.usercenter.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.usercenter.fragment.VerifyCodeFragment;
import cn.lanberen.usercenter.utils.CommonUtils;
import cn.lanberen.usercenter.utils.Judge;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.LogInCallback;

public class LoginNewActivity extends BaseActivity implements View.OnClickListener{

    private final String TAG = LoginNewActivity.class.getSimpleName();
    private CustomEditText mEdPhone;
    private CustomEditText mEdPwd;
    private Button mBtnLogin;
    /**
     * Latest verdicts from the phone and password verifiers; both start false, and changeBtn needs
     * both to be true.
     */
    private boolean mPhoneNumber;
    private boolean mPassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        initAppBarLayout();
        findView();
        initView();
        setEvent();
    }

    private void findView() {
        mEdPhone = (CustomEditText) findViewById(R.id.ed_phone);
        mEdPwd = (CustomEditText) findViewById(R.id.ed_password);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
    }

    private void initView() {
        setTitle(R.string.user_login_txt);
        // Reads back the number stored after the last successful login; nothing is filled in when
        // none was saved or it is empty.
        String mobilePhone = PreferenceUtils.getString(this, "mobile_phone", "mobile_phone", null);
        if (!TextUtils.isEmpty(mobilePhone)){
            ViewUtils.setEditTextContent(mEdPhone, mobilePhone);
        }
    }

    private void setEvent() {

        mEdPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Moves focus to the password field as soon as the typed text forms a valid mobile
                // number, so the user need not tap it.
                if (s != null && AVUtils.checkMobilePhoneNumber(s.toString())){
                    mEdPwd.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEdPhone.setTextVerifier(new CustomEditText.TextVerifier() {
            @Override
            public boolean verify(String text) {
                mPhoneNumber = AVUtils.checkMobilePhoneNumber(text);
                changeBtn();
                return mPhoneNumber;
            }
        });

        mEdPwd.setTextVerifier(new CustomEditText.TextVerifier() {
            @Override
            public boolean verify(String text) {
                // Accepts 4 to 12 characters: a 3-character password gives false, a 4-character
                // one gives true, and 13 characters fails again.
                mPassword = text.length() > 3 && text.length() < 13;
                changeBtn();
                return mPassword;
            }
        });
    }

    /**
     * Picks the active background only when both flags are true; this changes only the look, since
     * onClick runs its own checks.
     */
    private void changeBtn(){
        if (this.mPhoneNumber && this.mPassword){
            mBtnLogin.setBackgroundResource(R.drawable.login_btn_bg);
        }else{
            mBtnLogin.setBackgroundResource(R.drawable.login_btn_bg2);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login){
            final String phone = mEdPhone.getText().toString();
            final String pwd = mEdPwd.getText().toString();
            // Gates the request with Judge.isMobileNO and the same 4 to 12 length rule,
            // independently of the flags, so a press with bad input never starts a login.
            if (!phone.equals("") && !pwd.equals("") && Judge.isMobileNO(phone) && pwd.length() > 3 && pwd.length() < 13) {
                showDialog();
                AVController.login(phone, pwd, new LogInCallback() {
                    @Override
                    public void done(AVUser avUser, AVException e) {
                        dismissDialog();
                        if (e != null){
                            if (e.getCode() == 215){//手机没有验证过
                                // Replaces the fragment_login container with a verification
                                // fragment for the typed number rather than showing an error.
                                Fragment mFragmentVal = VerifyCodeFragment.getInstance(mEdPhone.getText().toString());
                                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_login, mFragmentVal).commit();
                            }else{
                                // Other failures show the exception message, then also hand the
                                // exception to LeanCloudUtils.showToast.
                                showToast(e.getMessage());
                                LeanCloudUtils.showToast(LoginNewActivity.this, e, true);
                            }
                        }else {
                            // Saves the number so initView can prefill it next time; the password
                            // is stored only as the value CommonUtils.MD5toPassword derives from
                            // it.
                            PreferenceUtils.putString(LoginNewActivity.this, "mobile_phone", "mobile_phone", mEdPhone.getText().toString());
                            String password = CommonUtils.MD5toPassword(mEdPwd.getText().toString());
                            PreferenceUtils.putString(LoginNewActivity.this, "user_password", "user_password", password);
                            LeanCloudUtils.saveInstallation();
                            CommonUtils.goMainActivity(LoginNewActivity.this);
                        }
                    }
                });
            }else if (!Judge.isMobileNO(phone)){
                // Reached only when the combined check failed; the phone message takes priority,
                // and the length message shows only for a valid number with a password outside 4
                // to 12 characters.
                showToast(getString(R.string.center_input_phone_prompt));
            }else if (pwd.length() > 12 || pwd.length() < 4){
                showToast(getString(R.string.center_input_password_prompt));
            }
        }else if (v.getId() == R.id.iv_check_password_visible){
            // The icon's selected state records whether the password is shown: unselected means
            // hidden, so this click reveals it, and the state is flipped afterwards.
            if (!v.isSelected()) {
                mEdPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mEdPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Puts the cursor back at the end of the text after the transformation is swapped.
            mEdPwd.setSelection(mEdPwd.length());
            v.setSelected(!v.isSelected());
        }else if (v.getId() == R.id.tv_fast_register){
            startActivity(new Intent(this, RegisterActivity.class));
        }else if (v.getId() == R.id.tv_forget_password){
            Intent intent = new Intent(this, RetrievePwdActivity.class);
            // Passes the title as a string resource id, not as text.
            intent.putExtra("title", R.string.ret_title);
            startActivity(intent);
        }
    }
}
