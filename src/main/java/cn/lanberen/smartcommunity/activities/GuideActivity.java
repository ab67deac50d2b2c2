/*
 * Sends a logged-in user straight to MainActivity; anyone else gets the user-center guide screen
 * with three guide images passed through the intent.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Intent;
import android.os.Bundle;

import cn.lanberen.smartcommunity.MainActivity;
import cn.lanberen.smartcommunity.R;

import com.avos.avoscloud.AVUser;

/**
 * 启动页: 已登录进入首页, 否则显示引导页和登录、注册入口
 */
public class GuideActivity extends cn.lanberen.usercenter.activities.GuideActivity {
    private static final int[] GUIDE_RES = {R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AVUser.getCurrentUser() != null) {
            // super.onCreate still runs before finish, because an activity must call through to
            // it.
            super.onCreate(savedInstanceState);
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        getIntent().putExtra("guide_res", GUIDE_RES);
        super.onCreate(savedInstanceState);
    }
}
