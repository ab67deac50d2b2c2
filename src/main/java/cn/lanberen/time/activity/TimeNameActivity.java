/*
 * Sets up the device-name screen: it shows a save text button in the app bar, hides the
 * person-center and message icons, and marks the load view complete. Only the home-page entry has
 * a case in onClick; it opens a new compose screen, and any other click falls to the default.
 */
package cn.lanberen.time.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;

/**
 * 设备名称修改界面
 */
public class TimeNameActivity extends BaseActivity {
    private static final String TAG = TimeNameActivity.class.getSimpleName();
    @BindView(id = R.id.load_view)
    private LoadView mLoadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_setting_device_name);
        initAppBarLayout();
        initView();
        setEvent();
    }

    private void setEvent() {

    }

    private void initView() {
        setTitle(R.string.equipment_name);
        // Switches the app bar from the clock icon used on the compose screen to a save text
        // button.
        mIvPersonCenter.setVisibility(View.GONE);
        mTextView1.setVisibility(View.VISIBLE);
        mTextView1.setText(cn.lanberen.youzan.R.string.save);
        mIvMessage.setVisibility(View.GONE);
        mLoadView.loadComplete(1, "");
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.lly_home_page:
                intent = new Intent(getContext(), TimeMessageActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
