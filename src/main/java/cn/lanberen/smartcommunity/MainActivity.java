/*
 * Hosts four tab fragments (home, mall, maker, user center) in one container. All four are added
 * hidden once, and tabs switch by showing one and hiding the rest. The current neighborhood is
 * fetched for the signed-in custom user and pushed into the home fragment's title. It is fetched
 * again on each new intent, and on restart when the user's neighborhood id no longer matches. The
 * maker advert pushes an extra fragment on the back stack; back presses first pop that stack, then
 * let the mall web page go back.
 */
package cn.lanberen.smartcommunity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.lib.base.BaseFragment;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.NeighborhoodController;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;
import cn.lanberen.smartcommunity.fragment.HomeFragment;
import cn.lanberen.smartcommunity.fragment.MakerFragment;
import cn.lanberen.smartcommunity.fragment.MakerFragment1;
import cn.lanberen.smartcommunity.fragment.UserCenterFragment;
import cn.lanberen.youzan.fragment.MallsFragment;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

/**
 * 首页: 首页、商城、创客、我的 四个标签
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * The order of these ids matches the indexes of mFragments and the tab numbers passed to
     * changeTab.
     */
    private static final int[] TAB_IDS = {R.id.tv_tab_home, R.id.tv_tab_mall, R.id.tv_tab_maker, R.id.tv_tab_user};

    private final BaseFragment[] mFragments = new BaseFragment[TAB_IDS.length];
    /**
     * -1 means no tab has been shown yet, so the first changeTab(0) is not skipped as a repeat.
     */
    private int mCurrentTab = -1;
    private AVNeighborhood mNeighborhood;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setDoubleClickBack(true);
        mFragments[0] = new HomeFragment();
        mFragments[1] = new MallsFragment();
        mFragments[2] = new MakerFragment();
        mFragments[3] = new UserCenterFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            // Adding every fragment up front means a later tab switch only shows and hides,
            // without recreating fragments.
            transaction.add(R.id.fly_container, mFragments[i]).hide(mFragments[i]);
        }
        // commitNow attaches the fragments before changeTab starts its own transaction on them.
        transaction.commitNow();
        changeTab(0);
        loadNeighborhood();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadNeighborhood();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 小区可能在其他页面切换
        String nhId = AVCustomUser.getCustomUser() == null ? null : AVCustomUser.getCustomUser().getNhId();
        // A null id against a loaded neighborhood also counts as a change, and that reload clears
        // it.
        if (mNeighborhood == null || !TextUtils.equals(nhId, mNeighborhood.getObjectId())) {
            loadNeighborhood();
        }
    }

    /**
     * 当前小区
     */
    public AVNeighborhood getNeighborhood() {
        return mNeighborhood;
    }

    private void loadNeighborhood() {
        AVCustomUser user = AVCustomUser.getCustomUser();
        // With no user or no neighborhood id, the server is not called; the cached neighborhood is
        // cleared and the home title reset.
        if (user == null || TextUtils.isEmpty(user.getNhId())) {
            mNeighborhood = null;
            ((HomeFragment) mFragments[0]).setTitleByNeighborhood(null);
            return;
        }
        NeighborhoodController.getNhDetail(user.getNhId(), new FunctionCallback<AVBaseInfo<AVNeighborhood>>() {
            @Override
            public void done(AVBaseInfo<AVNeighborhood> info, AVException e) {
                if (info != null && info.isSuccess()) {
                    mNeighborhood = info.getResult();
                    ((HomeFragment) mFragments[0]).setTitleByNeighborhood(mNeighborhood);
                } else {
                    // On failure the previous mNeighborhood is kept as it was.
                    LogUtils.w(TAG, "getNhDetail failed " + info);
                }
            }
        });
    }

    private void changeTab(int tab) {
        // Any pushed maker v2 page is popped first, even when the already current tab is tapped
        // again.
        getSupportFragmentManager().popBackStackImmediate();
        if (tab == mCurrentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            boolean selected = i == tab;
            if (selected) {
                transaction.show(mFragments[i]);
            } else {
                transaction.hide(mFragments[i]);
            }
            findViewById(TAB_IDS[i]).setSelected(selected);
        }
        transaction.commitNow();
        mCurrentTab = tab;
        for (int i = 0; i < mFragments.length; i++) {
            // Hints and selection are set after commitNow, so each fragment is told its state once
            // the show or hide has taken effect.
            mFragments[i].setUserVisibleHint(i == tab);
            mFragments[i].setSelected(i == tab);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_maker_advert) {
            // 创客 v2 页面
            getSupportFragmentManager().beginTransaction().hide(mFragments[2])
                    .add(R.id.fly_container, new MakerFragment1()).addToBackStack(null).commit();
            return;
        }
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                changeTab(i);
                return;
            }
        }
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        // Returns true only when an entry was popped, such as the maker v2 page.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return;
        }
        // 商城网页先后退
        if (mCurrentTab == 1 && ((MallsFragment) mFragments[1]).goBack()) {
            return;
        }
        super.onBackPressed();
    }
}
