/*
 * Hosts the add-gateway flow in a single fragment container and starts it on the guide fragment.
 */
package cn.lanberen.time.activity;

import android.os.Bundle;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.time.fragemnt.TimeAddGuideFragment;

/**
 * 添加网关: 引导页, 之后由 TimeAddGuideFragment 在 fly_container 中换成绑定设备页
 */
public class AddTimeDeviceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_fragment);
        // Only on first creation. After a recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fly_container, new TimeAddGuideFragment()).commit();
        }
    }
}
