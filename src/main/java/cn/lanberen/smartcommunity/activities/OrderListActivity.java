package cn.lanberen.smartcommunity.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.fragment.OrderListFragment;

import com.pingplusplus.android.Pingpp;

/**
 * 我的订单: 订单列表由 OrderListFragment 显示
 */
public class OrderListActivity extends BaseActivity {
    private OrderListFragment mOrderListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initAppBarLayout();
        setTitle(R.string.my_order);
        mIvPersonCenter.setVisibility(View.GONE);
        mIvMessage.setVisibility(View.GONE);
        mOrderListFragment = new OrderListFragment();
        // 选中后返回键先交给 fragment 关闭支付弹窗
        mOrderListFragment.setSelected(true);
        getSupportFragmentManager().beginTransaction().add(R.id.fly_container, mOrderListFragment).commit();
    }

    /**
     * Ping++ 以本 activity 启动, 支付结果转给订单列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            mOrderListFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
