/*
 * Favourites screen that only builds the app bar, sets its title and shows the wait_developing
 * toast each time it is created.
 */
package cn.lanberen.smartcommunity.activities;

import android.os.Bundle;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;

/**
 * 收藏
 */
public class FavouriteActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        initAppBarLayout();
        setTitle("我的收藏");
        showToast(R.string.wait_developing);
    }
}
