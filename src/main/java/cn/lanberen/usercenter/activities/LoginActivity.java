/*
 * Host screen that switches between login, register and verification-code fragments inside one
 * container. The intent's "type" extra chooses the first fragment: 1 or absent for login, 2 for
 * register, 3 for verification. Type 3 falls back to login unless a user with a phone number is
 * found. A soft keyboard observer shrinks the header while the keyboard is shown. Any activity
 * result sends the user to the main screen.
 */
package cn.lanberen.usercenter.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.utils.SoftKeyboardUtil;
import cn.lanberen.usercenter.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.usercenter.fragment.LoginFragment;
import cn.lanberen.usercenter.fragment.RegisterFragment;
import cn.lanberen.usercenter.fragment.VerifyCodeFragment;
import cn.lanberen.usercenter.utils.CommonUtils;

public class LoginActivity extends BaseActivity {
    private final String TAG = "LoginActivity";
    private ImageView mBtnBack;

    private RelativeLayout mBtnGoLogin, mBtnGoRes;


    /**
     * Fragments are created on first use and cached, so switching tabs reuses the same instance
     * instead of building a new one.
     */
    private Fragment mFragmentLogin, mFragmentRes, mFragmentVal;
    private RelativeLayout mRlHead;
    private ImageView mIvRegTag;
    private ImageView mIvLgTag;
    /**
     * Display density, used to turn the dp header heights into pixels.
     */
    private float scale;

    /**
     * Opens the screen in verification mode (type 3).
     */
    public static void loginVal(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("type", 3);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_settings);
        findView();
        initView();
        setEvent();
    }

    private void findView() {
        mRlHead = (RelativeLayout) findViewById(R.id.rl_head);
        mBtnBack = (ImageView) findViewById(R.id.iv_back);

        mIvRegTag = (ImageView) findViewById(R.id.iv_reg_tag);
        mIvLgTag = (ImageView) findViewById(R.id.iv_lg_tag);

        mBtnGoLogin = (RelativeLayout) findViewById(R.id.rl_login_login);
        mBtnGoRes = (RelativeLayout) findViewById(R.id.rl_login_reg);

    }

    private void initView() {
        setDoubleClickBack(true);

        // Density is read before the keyboard observer is installed, because the listener
        // multiplies by it.
        scale = this.getApplicationContext().getResources().getDisplayMetrics().density;
        SoftKeyboardUtil.observeSoftKeyboard(this, new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int softKeyboardHeight, boolean visible) {
                ViewGroup.LayoutParams layoutParams = mRlHead.getLayoutParams();
                if (visible) { // 键盘弹出
                    // At density 3.0 the header becomes 270 px with the keyboard shown and 570 px
                    // with it hidden. The comparisons skip setLayoutParams when the height is
                    // already correct, which avoids needless relayouts.
                    if (layoutParams.height != (int) (90 * scale)) {
                        layoutParams.height = (int) (90 * scale);
                        mRlHead.setLayoutParams(layoutParams);
                    }
                } else { // 键盘收起
                    if (layoutParams.height != (int) (190 * scale)) {
                        layoutParams.height = (int) (190 * scale);
                        mRlHead.setLayoutParams(layoutParams);
                    }
                }
            }
        });

        // Types other than 1, 2 or 3 match no branch, so no fragment is placed.
        int type = getIntent().getIntExtra("type", 1);
        if (type == 1) {
            goLogin();
        } else if (type == 2) {
            goRegister();
        } else if (type == 3) {
            String phone = null;
            // Without a user, or without a phone number on the current user, verification is
            // impossible, so login is shown instead.
            if (AVCustomUser.getCustomUser() == null) {
                goLogin();
            } else {
                phone = AVCustomUser.getCurrentUser().getMobilePhoneNumber();
                if (TextUtils.isEmpty(phone)) {
                    goLogin();
                } else {
                    if (mFragmentVal == null)
                        mFragmentVal = VerifyCodeFragment.getInstance(phone);
                    // This path does not touch the login and register tag icons, so they keep
                    // their layout defaults.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_login, mFragmentVal).commit();
                }
            }

        }
    }

    private void goLogin() {
        if (mFragmentLogin == null)
            mFragmentLogin = new LoginFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_login, mFragmentLogin).commit();
        // The tag icons mark the selected tab: login shows only its own tag, and goRegister does
        // the reverse.
        mIvRegTag.setVisibility(View.GONE);
        mIvLgTag.setVisibility(View.VISIBLE);
    }

    private void goRegister() {
        if (mFragmentRes == null)
            mFragmentRes = new RegisterFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_login, mFragmentRes).commit();
        mIvRegTag.setVisibility(View.VISIBLE);
        mIvLgTag.setVisibility(View.GONE);
    }

    private void setEvent() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mBtnGoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goLogin();
            }
        });

        mBtnGoRes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goRegister();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LeanCloudUtils.saveInstallation();
        CommonUtils.goMainActivity(this);
        finish();
    }
}
