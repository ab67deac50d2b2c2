/*
 * Shows one order's details fetched from the backend and offers the actions its status allows.
 * startActivity puts the order into the intent. onCreate reads it, then getData asks
 * GoodsController for a fresh copy, and callback fills the views. setHint sets the status text and
 * buttons, and for an unpaid order starts a one-second countdown. onClick chooses pay, cancel,
 * confirm-receipt or delete from the current status code. The cancel and delete callbacks and the
 * countdown's onFinish write the new status to OrderCacheManager; the two callbacks then close the
 * screen.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.fragment.DefaultConfirmFragment;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.MyOrderAdapter;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.cache.OrderCacheManager;
import cn.lanberen.smartcommunity.controller.GoodsController;
import cn.lanberen.smartcommunity.entities.AVGmOrderItem;
import cn.lanberen.smartcommunity.utils.CommonUtils;
import cn.lanberen.lib.view.FullyLinearLayoutManager;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

public class OrderDetailsActivity extends BaseActivity {
    private static final String TAG = OrderDetailsActivity.class.getSimpleName();
    private TextView mTvHint;
    private TextView mTvOrder;
    private TextView mTvOrderStatus;
    private TextView mTvPaymentModel;
    private TextView mTvOrderPrice;
    private TextView mTvCommodityPrice;
    private TextView mTvLuggage;
    private TextView mTvDiscount;
    private TextView mTvReceiveInformation;
    private TextView mTvMerchantInformation;
    private TextView mTvReceiveAddress;

    private TextView mTvCancel;
    private TextView mTvPay;
    private RecyclerView mRecyclerView;

    /**
     * Starts as the intent's copy, of which only the order id is used for the request; callback
     * replaces it with the server's copy, and every handler afterwards reads that one.
     */
    private AVGmOrderItem mOrderItem;

    /**
     * Created only in setHint for status 1, so it can still be null in onDestroy.
     */
    private MyCountDownTimer mMyCountDownTimer;

    private OrderCacheManager mOrderCacheManager;
    private View mLlyContainer;

    /**
     * The extra key "order_item" must match the one read in initData.
     */
    public static void startActivity(Context context, AVGmOrderItem orderItem) {
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        intent.putExtra("order_item", orderItem);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        // Fetched first because the cancel, delete and countdown paths all write order status
        // through it.
        mOrderCacheManager = OrderCacheManager.getInstance(this);
        initAppBarLayout();
        // findView must run before getData, because the async callback writes into these views;
        // initData must run before getData, which reads mOrderItem.
        findView();
        initData();
        initView();
        getData();
    }

    private void findView() {
        mLlyContainer = findViewById(R.id.lly_container);

        mTvHint = (TextView) findViewById(R.id.tv_hint);

        mTvOrder = (TextView) findViewById(R.id.tv_order);
        mTvOrderStatus = (TextView) findViewById(R.id.tv_order_status);
        mTvPaymentModel = (TextView) findViewById(R.id.tv_payment_model);
        mTvOrderPrice = (TextView) findViewById(R.id.tv_order_price);
        mTvCommodityPrice = (TextView) findViewById(R.id.tv_commodity_price);
        mTvLuggage = (TextView) findViewById(R.id.tv_luggage);
        mTvDiscount = (TextView) findViewById(R.id.tv_discount);
        mTvReceiveInformation = (TextView) findViewById(R.id.tv_receive_information);
        mTvReceiveAddress = (TextView) findViewById(R.id.tv_receive_address);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mTvMerchantInformation = (TextView) findViewById(R.id.tv_merchant_information);

        mTvCancel = (TextView) findViewById(R.id.tv_cancel_order);
        mTvPay = (TextView) findViewById(R.id.tv_pay);
    }

    private void initView() {
        setTitle("订单详情");
    }

    private void initData() {
        mOrderItem = getIntent().getParcelableExtra("order_item");
    }

    /**
     * With no order in the intent there is nothing to load, so the screen closes without sending a
     * request.
     */
    private void getData() {
        if (mOrderItem == null) {
            finish();
        } else {
            new GoodsController().getOrderDetail(mOrderItem.getOrderId(), callback);
        }
    }

    /**
     * Also reused when confirmReceive succeeds, so this body can run more than once for the same
     * screen.
     */
    FunctionCallback<AVBaseInfo<AVGmOrderItem>> callback = new FunctionCallback<AVBaseInfo<AVGmOrderItem>>() {
        @Override
        public void done(AVBaseInfo<AVGmOrderItem> info, AVException e) {
            // A null info, or one that reports failure, shows a toast and closes the screen
            // instead of leaving it half filled.
            if (info != null && info.isSuccess()) {
                mOrderItem = info.getResult();
                // Runs before the fields below, so the status text, buttons and countdown follow
                // the fresh status, not the intent's.
                setHint();
                mTvPaymentModel.setText(CommonUtils.getPayType(getContext(), mOrderItem.getPayType()));
                mTvOrderPrice.setText("订单金额:¥" + mOrderItem.getOrderTotal());
                mTvCommodityPrice.setText(mOrderItem.getGoodsPrice() + "");
                mTvLuggage.setText(mOrderItem.getTransportCost() + "");
                mTvReceiveInformation.setText("收货人：" + mOrderItem.getReceiveName() + " " + mOrderItem.getReceiveMobile());

                mTvMerchantInformation.setText(mOrderItem.getSellerName());
                mTvReceiveAddress.setText("收货地址：" + mOrderItem.getReceiveAddress());
                // A new layout manager and adapter are set on each successful load, which replaces
                // the old item list rather than adding to it.
                mRecyclerView.setLayoutManager(new FullyLinearLayoutManager(getContext()));
                mRecyclerView.setAdapter(new MyOrderAdapter.GoodsAdapter(getContext(), mOrderItem.getItems()));
                // The container is only made visible here, after a successful load.
                mLlyContainer.setVisibility(View.VISIBLE);
            } else {
                showToast("获取订单详情失败");
                finish();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // What each button does depends on the status code; setHint gives the buttons matching
        // labels, e.g. in status 2 tv_pay is relabelled to cancel and here it cancels. A status
        // with no case, such as 7, ignores clicks.
        switch (mOrderItem.getStatus()) {
            case 1:
                //待支付
                if (v.getId() == R.id.tv_pay) {
                    PayActivity.startActivity(this, mOrderItem);
                    // This screen closes once payment starts, so it does not stay open with the
                    // old status behind the payment screen.
                    finish();
                } else if (v.getId() == R.id.tv_cancel_order) {
                    // Unlike delete there is no confirmation step; the request goes out at once,
                    // and mCancelOrder dismisses the dialog.
                    showDialog();
                    new GoodsController().cancelOrder(mOrderItem.getOrderId(), mCancelOrder);
                }
                break;
            case 2:
                //待发货
                if (v.getId() == R.id.tv_pay) {
                    //取消订单
                    showDialog();
                    new GoodsController().cancelOrder(mOrderItem.getOrderId(), mCancelOrder);
                }
                break;
            case 3:
                //待收货
                if (v.getId() == R.id.tv_pay) {
                    //确认收货
                    showDialog();
                    new GoodsController().confirmReceive(mOrderItem.getOrderId(), new FunctionCallback<AVBaseInfo>() {
                        @Override
                        public void done(AVBaseInfo baseInfo, AVException e) {
                            dismissDialog();
                            if (baseInfo != null && baseInfo.isSuccess()) {
                                // Reloads the order so that callback and setHint redraw the screen
                                // for the new status.
                                getData();
                            } else {
                                LeanCloudUtils.showToast(getContext(), baseInfo, e);
                            }
                        }
                    });
                }
                break;
            case 4:
                //待评价
                if (v.getId() == R.id.tv_pay) {
                    //评价
                    showToast(R.string.wait_developing);
                } else if (v.getId() == R.id.tv_cancel_order) {
                    deleteOrder();
                }
                break;
            case 5:
                //已评价
                if (v.getId() == R.id.tv_pay) {
                    deleteOrder();
                }
                break;
            case 8:
                //订单关闭
                if (v.getId() == R.id.tv_pay) {
                    deleteOrder();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The order is deleted only when the user presses the right button in the confirm dialog; the
     * left button just closes the dialog.
     */
    private void deleteOrder() {
        final DefaultConfirmFragment fragment = showDeleteDialog();
        fragment.setOnClickListener(new DefaultConfirmFragment.OnClickListener() {
            @Override
            public void onLeftClick() {
                fragment.dismiss();
            }

            @Override
            public void onRightClick() {
                fragment.dismiss();
                showDialog();
                new GoodsController().deleteOrder(mOrderItem.getOrderId(), mDeleteOrder);
            }
        });
    }

    FunctionCallback<AVBaseInfo> mCancelOrder = new FunctionCallback<AVBaseInfo>() {
        @Override
        public void done(AVBaseInfo baseInfo, AVException e) {
            dismissDialog();
            if (baseInfo != null && baseInfo.isSuccess()) {
                // Stores status 8 (closed) for this order id in the cache before the screen
                // closes.
                mOrderCacheManager.changeOrderStatus(mOrderItem.getOrderId(), 8);
                finish();
            } else {
                LeanCloudUtils.showToast(getContext(), baseInfo, e);
            }
        }
    };

    FunctionCallback<AVBaseInfo> mDeleteOrder = new FunctionCallback<AVBaseInfo>() {
        @Override
        public void done(AVBaseInfo baseInfo, AVException e) {
            dismissDialog();
            if (baseInfo != null && baseInfo.isSuccess()) {
                // Stores status 1000 for this order id in the cache on a successful delete, then
                // closes.
                mOrderCacheManager.changeOrderStatus(mOrderItem.getOrderId(), 1000);
                finish();
            } else {
                LeanCloudUtils.showToast(getContext(), baseInfo, e);

            }
        }
    };

    /**
     * Labels and shows or hides the two buttons for each status code; a status with no case leaves
     * the views as they are. Case 1 sets no button text, so those buttons keep their layout text.
     */
    private void setHint() {
        switch (mOrderItem.getStatus()) {
            case 1: {
                // fall back to 15 minutes when the order carries no expire time
                long defaultMillisInFuture = DateUtils.MINUTE_IN_MILLIS * 15;
                // The expire time is in seconds, hence the multiply by 1000: an expiry 90 s ahead
                // gives 90000 ms to count down.
                if (mOrderItem.getExpireTime() > 0) {
                    defaultMillisInFuture = mOrderItem.getExpireTime() * 1000 - System.currentTimeMillis();
                }

                // An expiry already in the past gives a negative span; it is clamped to 0, so the
                // timer finishes at once and onFinish marks the order closed.
                if (defaultMillisInFuture < 0) {
                    defaultMillisInFuture = 0;
                }
                LogUtils.d(TAG, "system " + defaultMillisInFuture);
                // Ticks once per second, and each tick redraws the hint text.
                mMyCountDownTimer = new MyCountDownTimer(defaultMillisInFuture, DateUtils.SECOND_IN_MILLIS);
                mMyCountDownTimer.start();
                mTvOrderStatus.setText("待支付");
                mTvCancel.setVisibility(View.VISIBLE);
                mTvPay.setVisibility(View.VISIBLE);
            }
            break;
            case 2:
                mTvHint.setText("等待发货中");
                mTvOrderStatus.setText("待发货");
                // The primary button is reused as the cancel action here; onClick case 2 matches
                // it.
                mTvPay.setText("取消订单");
                mTvCancel.setVisibility(View.GONE);
                mTvPay.setVisibility(View.VISIBLE);
                break;
            case 3:
                mTvHint.setText("配送中");
                mTvOrderStatus.setText("已发货");
                mTvCancel.setVisibility(View.GONE);
                mTvPay.setText("确认收货");
                mTvPay.setVisibility(View.VISIBLE);
                break;
            case 4:
                mTvHint.setText("交易成功");
                mTvCancel.setText("删除订单");
                mTvPay.setText("评价");
                mTvOrderStatus.setText("已收获/待评价");
                mTvCancel.setVisibility(View.VISIBLE);
                mTvPay.setVisibility(View.VISIBLE);
                break;
            case 5:
                mTvHint.setText("已评价");
                mTvPay.setText("删除订单");
                mTvOrderStatus.setText("已评价");
                mTvCancel.setVisibility(View.GONE);
                mTvPay.setVisibility(View.VISIBLE);
                break;
            case 8:
                //订单关闭
                mTvHint.setText("订单关闭");
                mTvPay.setText("删除订单");
                mTvOrderStatus.setText("订单关闭");
                mTvCancel.setVisibility(View.GONE);
                mTvPay.setVisibility(View.VISIBLE);
                break;
            case 7:
                //退款
                mTvHint.setText("退款中");
                mTvCancel.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the button's space in the layout while hiding
                // it.
                mTvPay.setVisibility(View.INVISIBLE);
                mTvOrderStatus.setText("退款中");
                mTvPay.setText("退款中");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so onTick and onFinish no longer touch this screen's views after it is
        // destroyed.
        if (mMyCountDownTimer != null) {
            mMyCountDownTimer.cancel();
        }
    }

    /**
     * An inner class, so its callbacks read and update the activity's mOrderItem, views and cache
     * manager.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Remaining time is recomputed from the expire time and the clock in whole seconds,
            // not from millisUntilFinished, so the text follows the real expiry even if ticks are
            // late. Without an expire time, millisUntilFinished is used instead.
            long timeInSeconds = mOrderItem.getExpireTime() > 0
                    ? mOrderItem.getExpireTime() - System.currentTimeMillis() / 1000
                    : millisUntilFinished / 1000;
            // Splits the seconds into hours, minutes and seconds, e.g. 3725 s gives hh 1, mm
            // (3725-3600)/60 = 2, ss 3725-3600-120 = 5.
            int hh = (int) ((timeInSeconds) / 60 / 60);
            int mm = (int) (timeInSeconds - hh * 60 * 60) / 60;
            int ss = (int) (timeInSeconds - hh * 60 * 60 - mm * 60);
            mTvHint.setText(Html.fromHtml(getString(R.string.tip_count_down, "" + hh, "" + mm, "" + ss)));
        }

        @Override
        public void onFinish() {
            mTvHint.setText("订单关闭");

            //修改订单状态
            mOrderCacheManager.changeOrderStatus(mOrderItem.getOrderId(), 8);
            mOrderItem.setStatus(8);
            setHint();
        }
    }
}
