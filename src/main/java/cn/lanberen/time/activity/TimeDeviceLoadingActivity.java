/*
 * Hosts a TimeBindLoadingFragment in fly_container and hands it the "key_uuid" string extra;
 * without an intent the activity finishes at once.
 */
package cn.lanberen.time.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.time.fragemnt.TimeBindLoadingFragment;

public class TimeDeviceLoadingActivity extends BaseActivity {
    private static final String TAG = TimeDeviceLoadingActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_fragment);
        initView();
        setEvent();
    }

    private void setEvent() {

    }

    private void initView() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            // A missing extra gives null here, which is passed to getInstance as is.
            String uuid = intent.getStringExtra("key_uuid");
            // The cast relies on getInstance returning a TimeBindLoadingFragment.
            TimeBindLoadingFragment fragment = (TimeBindLoadingFragment) TimeBindLoadingFragment.getInstance(uuid);
            getSupportFragmentManager().beginTransaction().add(R.id.fly_container, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
