/*
 * Shows orders in tabs. Tab 0 is a paged list of all orders, and every other tab is an order
 * fragment filtered by one status from STATUS. Each fragment is tagged "order_tab_" plus its
 * index, so after recreation it is found again rather than added twice. Tabs other than 0 are
 * created on first selection. Ping++ payment results arrive at this activity and are forwarded to
 * the all-orders fragment.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.fragment.OrderFragment;
import cn.lanberen.smartcommunity.fragment.OrderListFragment;

import com.pingplusplus.android.Pingpp;

/**
 * 我的订单: 全部订单由 OrderListFragment 分页显示, 其余标签按状态由 OrderFragment 显示
 */
public class OrderListActivity extends BaseActivity {
    /**
     * 标签的订单状态, -1 为全部
     */
    private static final int[] STATUS = {-1, 1, 2, 3, 4};
    private OrderListFragment mOrderListFragment;
    /**
     * Indexes match STATUS and the tab positions; an entry stays null until its tab is first
     * shown.
     */
    private Fragment[] mFragments = new Fragment[STATUS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initAppBarLayout();
        setTitle(R.string.my_order);
        mIvPersonCenter.setVisibility(View.GONE);
        mIvMessage.setVisibility(View.GONE);
        mOrderListFragment = (OrderListFragment) getSupportFragmentManager().findFragmentByTag("order_tab_0");
        if (mOrderListFragment == null) {
            mOrderListFragment = new OrderListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fly_container, mOrderListFragment, "order_tab_0").commit();
        }
        // 选中后返回键先交给 fragment 关闭支付弹窗
        mOrderListFragment.setSelected(true);
        mFragments[0] = mOrderListFragment;
        for (int i = 1; i < STATUS.length; i++) {
            mFragments[i] = getSupportFragmentManager().findFragmentByTag("order_tab_" + i);
        }
        // The rebuilt tab layout starts at tab 0, so after recreation tab 0 is shown and any
        // restored tabs are hidden to match.
        if (savedInstanceState != null) {
            showTab(0);
        }
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        String[] names = getResources().getStringArray(R.array.order_status);
        for (int status : STATUS) {
            // names is indexed by the status value itself, so statuses 1 to 4 read names[1] to
            // names[4]; -1 gets its own label.
            tabLayout.addTab(tabLayout.newTab().setText(status == -1 ? "全部" : names[status]));
        }
        // The listener is added after the tabs, so the automatic selection of the first tab does
        // not call showTab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void showTab(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : mFragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        if (mFragments[position] == null) {
            // 首次显示时 onResume 加载
            mFragments[position] = OrderFragment.getInstance(STATUS[position]);
            transaction.add(R.id.fly_container, mFragments[position], "order_tab_" + position);
        } else {
            // A tab that already exists and holds an OrderFragment refetches each time it is shown
            // again; the list fragment at index 0 does not.
            transaction.show(mFragments[position]);
            if (mFragments[position] instanceof OrderFragment) {
                ((OrderFragment) mFragments[position]).getData();
            }
        }
        transaction.commit();
    }

    /**
     * Ping++ 以本 activity 启动, 支付结果转给订单列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes get only the base handling.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            mOrderListFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
