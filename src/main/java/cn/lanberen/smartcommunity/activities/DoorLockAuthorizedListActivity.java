/*
 * Shows two tabs of existing authorizations: phone-number ones in DoorLockAuthorizedFragment at
 * position 0 and access-card ones in DoorAccessControlFragment at position 1. onCreate binds the
 * views and sets the title, then getData attaches the pager adapter and links the TabLayout,
 * giving each tab a custom label. When a started activity returns RESULT_OK with data, its
 * choiceId is passed on to this activity's caller with DoorLockManageActivity.REFRESH_ADAPTER, and
 * this activity finishes.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.base.BaseFragment;
import cn.lanberen.smartcommunity.fragment.DoorAccessControlFragment;
import cn.lanberen.smartcommunity.fragment.DoorLockAuthorizedFragment;

/**
 * 门锁管理-已授权列表
 */
public class DoorLockAuthorizedListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DoorLockAuthorizedListActivity";

    public static final int REQUEST_DETAIL = 5;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private DoorAccessControlFragment mIdIcFragment;
    private DoorLockAuthorizedFragment mOverDueFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_record);
        initAppBarLayout();
        findView();
        initView();
        getData();
    }

    private void findView() {
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

    }

    private void initView() {
        setTitle(R.string.authorized_invitation);
    }

    private void getData() {
        // getItem makes a new fragment on each call and keeps it in the field for its position.
        // Position 1 gives the access-card list, and any other position the phone-number list.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                BaseFragment fragment;
                if (position == 1) {
                    mIdIcFragment = new DoorAccessControlFragment();
                    fragment = mIdIcFragment;
                } else {
                    mOverDueFragment = new DoorLockAuthorizedFragment();
                    fragment = mOverDueFragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        mViewPager.setCurrentItem(0);
        // setupWithViewPager creates the tabs from the adapter, so the selected position is read
        // and custom views are set only after it runs.
        mTabLayout.setupWithViewPager(mViewPager);
        int position = mTabLayout.getSelectedTabPosition();
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setCustomView(buildTabView(i, (position == i)));
        }
    }

    private View buildTabView(int position, boolean isSelected) {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        // A colour state list, so the text colour follows setSelected on the label.
        textView.setTextColor(getResources().getColorStateList(R.color.text_color_a6bd41_gray80));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_42px));
        // Position 0 reads "use phone number" and position 1 "use access card".
        if (position == 0) {
            textView.setText("使用手机号");
        } else if (position == 1) {
            textView.setText("使用门禁卡");
        }
        textView.setSelected(isSelected);
        return textView;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with non-null data is passed on; any other result leaves this screen
        // open.
        if (resultCode == RESULT_OK) {
            LogUtils.d(TAG, "RESULT_OK");
            if (data != null) {
                LogUtils.d(TAG, "onActivityResult");
                String choiceId = data.getStringExtra("choiceId");
                Intent it = new Intent();
                it.putExtra("choiceId", choiceId);
                setResult(DoorLockManageActivity.REFRESH_ADAPTER, it);
                finish();
            }
        }
    }
}
