/*
 * Settings screen for door opening. Its title is the only setup done here, since findView,
 * initData and setEvent are empty. onClick routes one entry to DoorLockManageActivity and the
 * other to DoorControlApplyActivity with "typeWithJump" set to 1.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;

public class DoorOpenLockSettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_open_lock_setting);
        initAppBarLayout();
        findView();
        initView();
        initData();
        setEvent();
    }

    private void findView() {

    }

    private void initView() {
        setTitle(R.string.center_setting);
    }

    private void initData() {

    }

    private void setEvent() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_device_list:
                startActivity(new Intent(this, DoorLockManageActivity.class));
                break;
            case R.id.rl_config_gy:
                Intent intent = new Intent(this, DoorControlApplyActivity.class);
                // The target activity reads this value under the key "typeWithJump".
                intent.putExtra("typeWithJump", 1);
                startActivity(intent);
                break;
        }
    }

}
