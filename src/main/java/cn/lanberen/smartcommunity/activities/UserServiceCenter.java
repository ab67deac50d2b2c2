/*
 * Shows the name of the user's neighbourhood and its contact phone, and dials that phone when the
 * call button is pressed. onCreate binds the views and calls getData. getData either shows a
 * no-neighbourhood message or fetches the neighbourhood detail asynchronously. The callback fills
 * the labels and stores mPhone, which onClick reads later.
 */
package cn.lanberen.smartcommunity.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.NeighborhoodController;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;
import cn.lanberen.smartcommunity.utils.CommonUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

/**
 * 客服中心: 所在小区物业的联系电话, 点击拨打
 */
public class UserServiceCenter extends BaseActivity implements View.OnClickListener {
    private TextView mTvNhName;
    private TextView mTvServicePhone;
    /**
     * Stays null until the detail request succeeds with a phone. Taps before then, after a failed
     * load, or without a neighbourhood therefore show the no-phone toast.
     */
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_service_center);
        initAppBarLayout();
        setTitle(R.string.service_center);
        mIvPersonCenter.setVisibility(View.GONE);
        mIvMessage.setVisibility(View.GONE);
        mTvNhName = (TextView) findViewById(R.id.tv_nh_name);
        mTvServicePhone = (TextView) findViewById(R.id.tv_service_phone);
        findViewById(R.id.btn_call).setOnClickListener(this);
        getData();
    }

    private void getData() {
        AVCustomUser user = AVCustomUser.getCustomUser();
        // Without a logged-in user or a neighbourhood id, no request is made and the phone label
        // keeps its layout text.
        if (user == null || TextUtils.isEmpty(user.getNhId())) {
            mTvNhName.setText(R.string.service_center_no_neighborhood);
            return;
        }
        NeighborhoodController.getNhDetail(user.getNhId(), new FunctionCallback<AVBaseInfo<AVNeighborhood>>() {
            @Override
            public void done(AVBaseInfo<AVNeighborhood> info, AVException e) {
                if (info != null && info.isSuccess() && info.getResult() != null) {
                    mTvNhName.setText(info.getResult().getName());
                    mPhone = info.getResult().getContactMobile();
                    // An empty phone leaves the phone label as the layout set it. mPhone still
                    // holds the empty value, so the call button reports no phone.
                    if (!TextUtils.isEmpty(mPhone)) {
                        mTvServicePhone.setText(mPhone);
                    }
                } else {
                    LeanCloudUtils.showToast(getContext(), info, e);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_call) {
            if (TextUtils.isEmpty(mPhone)) {
                showToast(R.string.service_center_no_phone);
            } else {
                // CommonUtils.startCallActivity receives the number exactly as stored from the
                // neighbourhood detail.
                CommonUtils.startCallActivity(this, mPhone);
            }
        }
    }
}
