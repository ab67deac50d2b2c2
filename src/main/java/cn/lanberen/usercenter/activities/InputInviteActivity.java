/*
 * Screen where the user types an inviter's code. On confirm, a code of at least 8 characters goes
 * to BusinessController.checkAndBindLppCode. On a successful reply the screen returns the code to
 * its caller as RESULT_OK under "invite_lpp_code" and closes. Otherwise it shows the error through
 * LeanCloudUtils.
 */
package cn.lanberen.usercenter.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.view.CustomEditText;
import cn.lanberen.usercenter.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.usercenter.controller.BusinessController;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

public class InputInviteActivity extends BaseActivity {

    private CustomEditText mEtInvite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_invite);
        initAppBarLayout();
        findView();
        initView();
    }

    private void findView() {
        mEtInvite = (CustomEditText) findViewById(R.id.et_invite);
    }

    private void initView() {
        setTitle("邀请人");
        // The shared app bar's message and personal-centre icons are hidden on this screen.
        mIvMessage.setVisibility(View.GONE);
        mIvPersonCenter.setVisibility(View.GONE);
    }

    @Override
    public boolean onViewClick(View view) {
        // Only the confirm view starts validation. Every click, confirm or not, still falls
        // through to the base class handler at the end.
        if(view.getId() == R.id.tv_confirm) {
            final String invite = mEtInvite.getText().toString();
            // Only a minimum length is enforced. Seven characters are rejected, while eight or
            // more are sent to the server unchanged.
            if (invite.length() < 8) {
                showToast("请填写8位的LPP号");
            } else {
                new BusinessController().checkAndBindLppCode(invite, getPackageName(), new FunctionCallback<AVBaseInfo>() {
                    @Override
                    public void done(AVBaseInfo avBaseInfo, AVException e) {
                        // Success needs both a non-null reply and isSuccess(). A null reply or a
                        // false flag goes to the error toast together with the exception.
                        if (avBaseInfo != null && avBaseInfo.isSuccess()) {
                            Intent intent = new Intent();
                            intent.putExtra("invite_lpp_code", invite);
                            setResult(Activity.RESULT_OK, intent);
                            showToast("操作成功");
                            finish();
                        } else {
                            LeanCloudUtils.showToast(getContext(), avBaseInfo, e);
                        }
                    }
                });
            }
        }
        // The return value is whatever the base class reports, even after a confirm click.
        return super.onViewClick(view);
    }
}
