/*
 * Shows one order fetched by the id passed in the launching intent. It renders the order's fields,
 * goods list, action buttons and countdown according to the order's status code. initData must run
 * before getOrderDetail, which loads the order through GoodsController and then calls bindView.
 * bindView runs again after every local status change, whether from cancel, confirm, payment or
 * timer expiry. Each status change also stores the updated order as the activity result so
 * OrderListFragment can refresh its list. mOrderItem stays null until the first fetch succeeds,
 * and the action handlers, timers and result intents all read and mutate that one shared object.
 */
package cn.lanberen.smartcommunity.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.fragment.DefaultConfirmFragment;
import cn.lanberen.lib.utils.DateUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.NumberUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.OrderGoodAdapter;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.GoodsController;
import cn.lanberen.smartcommunity.entities.AVGmOrderItem;
import cn.lanberen.smartcommunity.entities.AVGoods;
import cn.lanberen.smartcommunity.fragment.OrderListFragment;
import cn.lanberen.smartcommunity.utils.CommonUtils;
import cn.lanberen.lib.view.FullyLinearLayoutManager;
import cn.lanberen.smartcommunity.utils.PayPopupUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.pingplusplus.android.Pingpp;

import java.util.ArrayList;

public class OrderDetailsActivity1 extends BaseActivity {

    public static final String TAG = OrderDetailsActivity1.class.getSimpleName();
    @BindView(id = R.id.load_view)
    private LoadView mLoadView;
    @BindView(id = R.id.scroll_view)
    private NestedScrollView mNestedScrollView;
    @BindView(id = R.id.tv_order_no)
    private TextView mTvOrderNo;
    @BindView(id = R.id.tv_order_status)
    private TextView mTvOrderStatus;
    @BindView(id = R.id.tv_user_name)
    private TextView mTvUserName;
    @BindView(id = R.id.tv_phone_number)
    private TextView mTvPhoneNumber;
    @BindView(id = R.id.tv_address)
    private TextView mTvAddress;
    @BindView(id = R.id.tv_store_name)
    private TextView mTvStoreName;
    @BindView(id = R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @BindView(id = R.id.tv_amount)
    private TextView mTvAmount;
    @BindView(id = R.id.tv_real_amount)
    private TextView mTvRealAmount;
    @BindView(id = R.id.tv_order_time)
    private TextView mTvOrderTime;

    @BindView(id = R.id.tv_order_reminder_title)
    private TextView mTvOrderReminderTitle;
    @BindView(id = R.id.tv_order_reminder)
    private TextView mTvOrderReminder;
    @BindView(id = R.id.tv_payment_model)
    private TextView mTvPaymentModel;
    @BindView(id = R.id.button1)
    private Button mButton1;
    @BindView(id = R.id.button2)
    private Button mButton2;
    @BindView(id = R.id.rly_button)
    private RelativeLayout mRlyButton;

    /**
     * Order id read from the "order_id" extra; empty or missing makes getOrderDetail close the
     * screen immediately.
     */
    private String mOrderId;
    /**
     * Order loaded from the server; the action callbacks change its status in place and send it
     * back as the "order_entity" result extra.
     */
    private AVGmOrderItem mOrderItem;
    /**
     * Created by bindView for status 1 (awaiting payment); each such bind starts a fresh timer
     * from the current expiry.
     */
    private PayCountDownTimer mPayCountDownTimer;
    /**
     * Created by bindView for status 3 (awaiting receipt), counting down to automatic receipt
     * confirmation.
     */
    private ReceiveCountDownTimer mReceiveCountDownTimer;
    /**
     * Payment-method popup built in initView. It is used by onBackPressed, payOrder and the
     * payment-result handling, so initView must run before any of them.
     */
    private PayPopupUtils mPayPopupUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details1);

        initAppBarLayout();
        initView();
        initData();
        // Must follow initData so mOrderId is set; setEvent after it only registers listeners,
        // which fire later on user action.
        getOrderDetail();
        setEvent();
    }

    @Override
    public void onBackPressed() {
        // The back press reaches the default behaviour only when dismiss() returns true; otherwise
        // it is consumed here, keeping the screen while the popup handles it.
        if (mPayPopupUtils.dismiss()) {
            super.onBackPressed();
        }
    }

    private void initView() {
        // Title "订单详情" means order details; the base class's person-center icon is hidden on this
        // screen.
        setTitle("订单详情");
        mIvPersonCenter.setVisibility(View.GONE);
        mPayPopupUtils = new PayPopupUtils(getContext());
    }

    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mOrderId = intent.getStringExtra("order_id");
        }
    }

    private void setEvent() {
        // The load view's reload action repeats the same fetch, so a failed load can be retried
        // without recreating the activity.
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                getOrderDetail();
            }
        });

        mPayPopupUtils.setOnPopupClick(new PayPopupUtils.OnPopupClick() {

            @Override
            public void onWeChatClick(int payType) {

            }

            @Override
            public void onAlipayClick(int payType) {
                // The popup pays a list of orders, so the single order on this screen is wrapped
                // in a one-element list.
                ArrayList<AVGmOrderItem> avGmOrderItems = new ArrayList<>();
                avGmOrderItems.add(mOrderItem);
                mPayPopupUtils.payOrder(payType, avGmOrderItems, OrderDetailsActivity1.this);
            }
        });
    }

    /**
     * Fills every view from mOrderItem and then styles the buttons and reminder for its status.
     * Each status case sets only some views, so a view it leaves alone keeps what an earlier bind
     * gave it. The layout manager and adapter are rebuilt on each call, which is why rebinding
     * after a status change refreshes the goods list too.
     */
    private void bindView() {
        mTvOrderNo.setText("订单号：" + mOrderItem.getOrderNo());
        mTvOrderStatus.setText(CommonUtils.getOrderStatus(this, mOrderItem.getStatus()));
        mTvUserName.setText(mOrderItem.getReceiveName());
        mTvPhoneNumber.setText(mOrderItem.getReceiveMobile());
        mTvAddress.setText(mOrderItem.getReceiveAddress());
        mTvStoreName.setText(mOrderItem.getStoreName());
        mRecyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        mTvAmount.setText("￥" + NumberUtils.formatDouble(mOrderItem.getOrderTotal()));
        // Both the amount and the paid amount are filled from getOrderTotal(), formatted by
        // NumberUtils and prefixed with the yuan sign.
        mTvRealAmount.setText("￥" + NumberUtils.formatDouble(mOrderItem.getOrderTotal()));
        mTvOrderTime.setText(DateUtils.formatDate(mOrderItem.getCreatedAt(), "yyyy-MM-dd HH:mm:ss"));
        mTvPaymentModel.setText(CommonUtils.getPayType(this, mOrderItem.getPayType()));
        final OrderGoodAdapter orderGoodAdapter = new OrderGoodAdapter(this, mOrderItem.getItems());
        orderGoodAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, int position) {
                AVGoods item = (AVGoods) orderGoodAdapter.getItem(position);
                // Opening a product needs both ids. An empty store id shows a "store suspended"
                // toast, an empty goods id shows an "item delisted" toast, and otherwise
                // GoodsDetailActivity opens with the goods and store ids.
                if (TextUtils.isEmpty(mOrderItem.getStoreId())) {
                    showToast("商家暂停营业了，再逛逛其他的吧");
                } else if(TextUtils.isEmpty(item.getGoodsId())) {
                    showToast("此商品已经下架了，在看看其他的吧");
                } else {
                    GoodsDetailActivity.startActivity(OrderDetailsActivity1.this.getContext(), item.getGoodsId(), mOrderItem.getStoreId());
                }
            }
        });
        mRecyclerView.setAdapter(orderGoodAdapter);

        int status = mOrderItem.getStatus();
        switch (status) {
            // Status 1 (unpaid): cancel and pay buttons, plus a payment countdown.
            case 1:
                mTvOrderReminder.setVisibility(View.VISIBLE);
                mTvOrderReminderTitle.setVisibility(View.VISIBLE);
                // Default window is 15 minutes (900,000 ms) when the order has no expiry.
                // Otherwise getExpireTime() is treated as seconds, e.g. an expiry 600 s ahead
                // gives 600,000 ms.
                long expireTime = 15 * 60 * 1000;
                if (mOrderItem.getExpireTime() > 0) {
                    expireTime = mOrderItem.getExpireTime() * 1000 - System.currentTimeMillis();
                }
                // An already passed deadline is clamped to 0 so the timer finishes at once. Its
                // onFinish then moves the order to status 8, whose case starts no timer, so the
                // rebind does not loop.
                if (expireTime < 0) {
                    expireTime = 0;
                }
                mPayCountDownTimer = new PayCountDownTimer(expireTime, 1000);
                mPayCountDownTimer.start();

                mButton1.setTextColor(getResources().getColor(R.color.green_a6bd41));
                mButton1.setBackgroundResource(R.drawable.stroke_green_a6bd41_3_bg);
                mButton1.setText("取消订单");
                mButton2.setTextColor(Color.WHITE);
                mButton2.setText("去付款");
                mButton2.setBackgroundResource(R.drawable.solid_green_a6bd41_3_bg);

                mTvOrderReminderTitle.setText("付款剩余时间：");
                break;
            // Status 2 (paid): the whole button row and the reminder are hidden, so the cancel
            // styling applied to button2 here is not visible.
            case 2:
                mRlyButton.setVisibility(View.GONE);
                mTvOrderReminder.setVisibility(View.GONE);
                mTvOrderReminderTitle.setVisibility(View.GONE);
                mButton1.setVisibility(View.GONE);
                mButton2.setTextColor(getResources().getColor(R.color.green_a6bd41));
                mButton2.setBackgroundResource(R.drawable.stroke_green_a6bd41_3_bg);
                mButton2.setText("取消订单");
                break;
            // Status 3 (shipped): a single confirm-receipt button, and a reminder about automatic
            // confirmation.
            case 3:
                mTvOrderReminder.setVisibility(View.VISIBLE);
                mTvOrderReminderTitle.setVisibility(View.VISIBLE);
                mButton1.setVisibility(View.GONE);
                mButton2.setTextColor(Color.WHITE);
                mButton2.setBackgroundResource(R.drawable.solid_green_a6bd41_3_bg);
                mButton2.setText("确认收货");

                mTvOrderReminder.setText("自动确认收货");
                mTvOrderReminderTitle.setText("");
                mTvOrderReminder.setTextColor(getResources().getColor(R.color.gray_80));
                // Falls back to 15 minutes when the order has no receiving time, and is clamped to
                // 0 below so a passed deadline confirms at once.
                long expireTime1 = 15 * 60 * 1000;
                if (mOrderItem.getReceivingTime() > 0) {
                    // getReceivingTime() is in seconds, scaled to milliseconds.
                    expireTime1 = mOrderItem.getReceivingTime() * 1000 - System.currentTimeMillis();
                }
                if (expireTime1 < 0) {
                    expireTime1 = 0;
                }
                mReceiveCountDownTimer = new ReceiveCountDownTimer(expireTime1, 1000);
                mReceiveCountDownTimer.start();
                break;
            // Statuses 4 and 8 share the delete and buy-again buttons. These are the statuses set
            // locally after receipt confirmation and after cancellation or payment expiry.
            case 4:
            case 8:
                mTvOrderReminder.setVisibility(View.GONE);
                mTvOrderReminderTitle.setVisibility(View.GONE);
                mButton1.setVisibility(View.VISIBLE);
                mButton1.setTextColor(getResources().getColor(R.color.green_a6bd41));
                mButton1.setBackgroundResource(R.drawable.stroke_green_a6bd41_3_bg);
                mButton1.setText("删除订单");
                mButton2.setTextColor(Color.WHITE);
                mButton2.setText("再次购买");
                mButton2.setBackgroundResource(R.drawable.solid_green_a6bd41_3_bg);
                break;
            // Other statuses change no views, so they keep the layout defaults or the previous
            // bind's state.
            case 5:
            case 6:
            case 7:
            default:
                break;
        }
    }

    @Override
    public boolean onViewClick(View v) {
        if (v.getId() == R.id.tv_store_name) {
            if (mOrderItem != null && !TextUtils.isEmpty(mOrderItem.getStoreId())) {
                MerchantActivity.startActivity(getContext(), mOrderItem.getStoreId());
            }
        } else {
            switch (mOrderItem.getStatus()) {
                case 1:
                    // Only status 1 and statuses 4/8 show two buttons, so only they need to tell
                    // mButton1 from the other button.
                    if (v == mButton1) {
                        cancelOrder();
                    } else {
                        payOrder();
                    }
                    break;
                case 2:
                    cancelOrder();
                    break;
                case 3:
                    confirmReceiver();
                    break;
                case 4:
                case 8:
                    if (v == mButton1) {
                        deleteOrder();
                    } else {
                        buyAgain();
                    }
                    break;
                case 5:
                case 6:
                case 7:
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Asks the server to repeat the order, then opens the shopping cart with the item ids of this
     * order's goods. If the order has no goods, nothing opens after the progress dialog closes.
     */
    private void buyAgain() {
        showDialog();
        GoodsController goodsController = new GoodsController();
        goodsController.buyItAgain(mOrderId, new FunctionCallback<AVBaseInfo>() {

            @Override
            public void done(AVBaseInfo avBaseInfo, AVException avException) {
                dismissDialog();
                if (avBaseInfo != null && avBaseInfo.isSuccess()) {
                    ArrayList<AVGoods> avGoodses = mOrderItem.getItems();
                    if (avGoodses != null && !avGoodses.isEmpty()) {
                        ArrayList<String> goodsIds = new ArrayList<>();
                        for (AVGoods avGoods : avGoodses) {
                            // Collects getItemId(), not the goods id that the item click handler
                            // uses, because the cart screen receives these ids.
                            goodsIds.add(avGoods.getItemId());
                        }
                        ShopCartActivity.startActivity(OrderDetailsActivity1.this.getContext(), goodsIds);
                    }
                } else {
                    LeanCloudUtils.showToast(OrderDetailsActivity1.this.getContext(), avBaseInfo, avException);
                }
            }
        });
    }

    private void payOrder() {
        // Anchors the payment popup to the scroll view at the bottom. The chosen method then comes
        // back through the popup listener set in setEvent.
        mPayPopupUtils.show(mNestedScrollView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Asks for confirmation first; only the right (confirm) button calls the server, and
     * mConfirmOrder handles the reply.
     */
    private void confirmReceiver() {
        final DefaultConfirmFragment fragment = new DefaultConfirmFragment();
        fragment.setText("确认收货", "您确认收到商品了吗？", getString(R.string.cancel), getString(R.string.confirm));
        fragment.setOnClickListener(new DefaultConfirmFragment.OnClickListener() {

            @Override
            public void onLeftClick() {
                fragment.dismiss();
            }

            @Override
            public void onRightClick() {
                fragment.dismiss();
                showDialog();
                GoodsController goodsController = new GoodsController();
                goodsController.confirmReceive(mOrderItem.getOrderId(), mConfirmOrder);
            }
        });
        fragment.show(getSupportFragmentManager(), "showConfirmDialog");
    }

    /**
     * Same confirm-then-call pattern as confirmReceiver; the reply goes to mCancelOrder.
     */
    private void cancelOrder() {
        final DefaultConfirmFragment fragment = new DefaultConfirmFragment();
        fragment.setText("取消订单", "确定要取消订单吗？", getString(R.string.cancel), getString(R.string.confirm));
        fragment.setOnClickListener(new DefaultConfirmFragment.OnClickListener() {

            @Override
            public void onLeftClick() {
                fragment.dismiss();
            }

            @Override
            public void onRightClick() {
                fragment.dismiss();
                showDialog();
                GoodsController goodsController = new GoodsController();
                goodsController.cancelOrder(mOrderItem.getOrderId(), mCancelOrder);
            }
        });

        fragment.show(getSupportFragmentManager(), "showCancelDialog");
    }

    /**
     * Same confirm-then-call pattern; mDeleteOrder closes the screen on success.
     */
    private void deleteOrder() {
        final DefaultConfirmFragment fragment = new DefaultConfirmFragment();
        fragment.setText("删除订单", "确定要删除订单吗？", getString(R.string.cancel), getString(R.string.confirm));
        fragment.setOnClickListener(new DefaultConfirmFragment.OnClickListener() {

            @Override
            public void onLeftClick() {
                fragment.dismiss();
            }

            @Override
            public void onRightClick() {
                fragment.dismiss();
                showDialog();
                GoodsController goodsController = new GoodsController();
                goodsController.deleteOrder(mOrderItem.getOrderId(), mDeleteOrder);
            }
        });

        fragment.show(getSupportFragmentManager(), "showDeleteDialog");
    }

    private void getOrderDetail() {
        // Without an order id there is nothing to show, so the activity closes instead of
        // fetching.
        if(TextUtils.isEmpty(mOrderId)) {
            finish();
        } else {
            GoodsController goodsController = new GoodsController();
            goodsController.getOrderDetail(mOrderId, new FunctionCallback<AVBaseInfo<AVGmOrderItem>>() {
                @Override
                public void done(AVBaseInfo<AVGmOrderItem> avBaseInfo, AVException avException) {
                    if (avBaseInfo != null && avBaseInfo.isSuccess()) {
                        // loadComplete gets 1 with an empty message on success, and 2 with the
                        // LeanCloud error text on failure; the failure state is what makes the
                        // reload listener reachable.
                        mLoadView.loadComplete(1, "");
                        // The order must be stored before bindView, which reads only this field.
                        mOrderItem = avBaseInfo.getResult();
                        bindView();
                    } else {
                        mLoadView.loadComplete(2, LeanCloudUtils.getErrorMessage(getContext(), avBaseInfo, avException));
                    }
                }
            });
        }
    }

    /**
     * On successful deletion, returns the deleted order with RESULT_DELETE_ORDER and closes, since
     * the order no longer exists to display.
     */
    FunctionCallback<AVBaseInfo> mDeleteOrder = new FunctionCallback<AVBaseInfo>() {
        @Override
        public void done(AVBaseInfo avBaseInfo, AVException avException) {
            dismissDialog();
            if (avBaseInfo != null && avBaseInfo.isSuccess()) {
                showToast("删除成功");
                Intent intent = new Intent();
                intent.putExtra("order_entity", mOrderItem);
                setResult(OrderListFragment.RESULT_DELETE_ORDER, intent);
                finish();
            } else {
                LeanCloudUtils.showToast(OrderDetailsActivity1.this.getContext(), avBaseInfo, avException);
            }
        }
    };

    /**
     * On success the order is marked status 8 locally and rebound instead of refetched. The result
     * is set but the screen stays open, so the list sees the change whenever the user leaves.
     */
    FunctionCallback<AVBaseInfo> mCancelOrder = new FunctionCallback<AVBaseInfo>() {
        @Override
        public void done(AVBaseInfo avBaseInfo, AVException avException) {
            dismissDialog();
            if (avBaseInfo != null && avBaseInfo.isSuccess()) {
                mOrderItem.setStatus(8);
                bindView();

                Intent intent = new Intent();
                intent.putExtra("order_entity", mOrderItem);
                setResult(OrderListFragment.RESULT_ORDER_STATUS_CHANGE, intent);
            } else {
                LeanCloudUtils.showToast(OrderDetailsActivity1.this.getContext(), avBaseInfo, avException);
            }
        }
    };

    /**
     * On success the order is marked status 4 locally, which swaps in the delete and buy-again
     * buttons, and the change is reported to the list.
     */
    FunctionCallback<AVBaseInfo> mConfirmOrder = new FunctionCallback<AVBaseInfo>() {
        @Override
        public void done(AVBaseInfo avBaseInfo, AVException avException) {
            dismissDialog();
            if (avBaseInfo != null && avBaseInfo.isSuccess()) {
                mOrderItem.setStatus(4);
                bindView();

                Intent intent = new Intent();
                intent.putExtra("order_entity", mOrderItem);
                setResult(OrderListFragment.RESULT_ORDER_STATUS_CHANGE, intent);
            } else {
                LeanCloudUtils.showToast(OrderDetailsActivity1.this.getContext(), avBaseInfo, avException);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending onTick/onFinish calls, which would otherwise update views and
        // call bindView after the activity is gone.
        if (mPayCountDownTimer != null) {
            mPayCountDownTimer.cancel();
        }
        if (mReceiveCountDownTimer != null) {
            mReceiveCountDownTimer.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult");
        // 支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg");
                // A "success" with a loaded order marks it paid (status 2), reports the change,
                // opens the success screen with the popup's ping id, and returns. Every other
                // outcome, including "success" before the order loaded, shows its toast and falls
                // through to open the order list.
                if ("success".equals(result)) {
                    showToast("付款成功");
                    if (mOrderItem != null) {
                        mOrderItem.setStatus(2);
                        bindView();
                        Intent intent = new Intent();
                        intent.putExtra("order_entity", mOrderItem);
                        setResult(OrderListFragment.RESULT_ORDER_STATUS_CHANGE, intent);
                        OrderConfirmSuccessActivity.startActivity(getContext(), mPayPopupUtils.getPingId());
                        finish();
                        return;
                    }
                } else if ("cancel".equals(result)) {
                    showToast("取消付款");
                } else if ("invalid".equals(result)) {
                    showToast("订单无效");
                } else if ("fail".equals(result)) {
                    showToast("支付失败 : " + errorMsg + ", " + extraMsg);
                }

                // Unless the success branch returned, the user lands on the order list and this
                // screen closes.
                startActivity(new Intent(getContext(), OrderListActivity.class));
                finish();
            }
        }
    }

    /**
     * Runs only for status 1; its tick text goes into mTvOrderReminder next to the "time left to
     * pay" title.
     */
    class PayCountDownTimer extends CountDownTimer {

        public PayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The remaining seconds are taken from millisUntilFinished on every tick. For
            // example, 3725 s left gives hh=1 and mm=2, shown as "1小时2分钟"; seconds are not
            // displayed.
            long seconds = millisUntilFinished / 1000;
            int hh = (int) (seconds / 60 / 60);
            // hh is subtracted first, so mm is the remaining whole minutes below the hour, from 0
            // to 59.
            int mm = (int) (seconds - hh * 60 * 60) / 60;
            int ss = (int) (seconds - hh * 60 * 60 - mm * 60);
            mTvOrderReminder.setText(hh + "小时" + mm + "分钟");
        }

        @Override
        public void onFinish() {
            mOrderItem.setStatus(8);
            bindView();

            Intent intent = new Intent();
            intent.putExtra("order_entity", mOrderItem);
            setResult(OrderListFragment.RESULT_ORDER_STATUS_CHANGE, intent);
        }
    }

    /**
     * Runs only for status 3 and rewrites the reminder title each tick with days and hours until
     * automatic confirmation.
     */
    class ReceiveCountDownTimer extends CountDownTimer {

        public ReceiveCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // remaining time in seconds
            long seconds = millisUntilFinished / 1000;
            // Whole days in the remaining time, e.g. 90,000 s gives day=1.
            int day = (int) (seconds / 60 / 60 / 24);
            // Hours left after removing whole days, e.g. 90,000 s minus 86,400 s leaves 3,600 s,
            // so hh=1.
            int hh = (int) ((seconds - (day * 60 * 60 * 24)) / 60 / 60);
            int mm = (int) (seconds - hh * 60 * 60 - -day * 60 * 60 * 24) / 60;
            int ss = (int) (seconds - hh * 60 * 60 - mm * 60 - day * 60 * 60 * 24);
            // Only day and hh are passed to the auto_confirm_receiver string resource, whose HTML
            // is rendered through Html.fromHtml.
            mTvOrderReminderTitle.setText(Html.fromHtml(getString(R.string.auto_confirm_receiver, "" + day, "" + hh)));
        }

        @Override
        public void onFinish() {
            mOrderItem.setStatus(4);
            bindView();

            Intent intent = new Intent();
            intent.putExtra("order_entity", mOrderItem);
            setResult(OrderListFragment.RESULT_ORDER_STATUS_CHANGE, intent);
        }
    }
}
