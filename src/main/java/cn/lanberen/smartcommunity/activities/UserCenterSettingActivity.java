/*
 * Settings screen: it shows the app version, opens the about page, clears the image loader's
 * caches, and logs out after a confirmation dialog. Each action is routed through one onClick
 * switch on the tapped view's id.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lanberen.lib.base.BaseApplication;
import cn.lanberen.lib.fragment.DefaultConfirmFragment;
import cn.lanberen.lib.utils.LibCommonUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.usercenter.activities.AboutActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 设置: 关于、清除图片缓存、退出登录
 */
public class UserCenterSettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_setting);
        initAppBarLayout();
        setTitle(R.string.setting);
        mIvPersonCenter.setVisibility(View.GONE);
        mIvMessage.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_version)).setText(LibCommonUtils.getVersionName(this));
        findViewById(R.id.rl_about).setOnClickListener(this);
        findViewById(R.id.rl_clear_cache).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.rl_clear_cache:
                // Both the memory and the disk cache are cleared, so images are loaded again from
                // their URLs on next display. The toast is shown after both calls return.
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                showToast(R.string.clear_cache_success);
                break;
            case R.id.btn_logout:
                final DefaultConfirmFragment confirm = new DefaultConfirmFragment();
                // The last two labels are cancel and then confirm, matching the left and right
                // handlers of the listener below.
                confirm.setText(getString(R.string.setting_logout), getString(R.string.sure_exit_logout),
                        getString(R.string.cancel), getString(R.string.confirm));
                confirm.setOnClickListener(new DefaultConfirmFragment.OnClickListener() {
                    @Override
                    public void onLeftClick() {
                        confirm.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        // Dismissing first keeps the dialog from staying attached to this activity
                        // while reLogin runs.
                        confirm.dismiss();
                        // 清除用户并回到启动页, 其他页面全部关闭
                        BaseApplication.getInstance().reLogin();
                    }
                });
                // The "logout" tag names the fragment in the fragment manager.
                confirm.show(getSupportFragmentManager(), "logout");
                break;
        }
    }
}
