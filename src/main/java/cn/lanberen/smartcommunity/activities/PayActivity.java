/*
 * Shows an order passed in the intent and lets the user choose a pay type before paying it.
 * initView fills the seller, total and receiver views, selects pay type 1 and starts a one-second
 * countdown to the order's expiry. The next button hands online pay types to PayPopupUtils. The
 * payment result comes back in onActivityResult: success cancels the countdown and records status
 * 2 in OrderCacheManager, and other results show a toast and close the screen. If the countdown
 * runs out first, onFinish records status 8.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.cache.OrderCacheManager;
import cn.lanberen.smartcommunity.entities.AVGmOrderItem;
import cn.lanberen.smartcommunity.utils.PayPopupUtils;

import com.pingplusplus.android.Pingpp;

import java.util.ArrayList;

/**
 * 支付界面
 */
public class PayActivity extends BaseActivity {
    private TextView mTvHint;
    private LinearLayout mLlyAlipay;
    private LinearLayout mLlyWeixin;
    private LinearLayout mLlyCod;
    private TextView mTvNext;
    private TextView mTvSeller;
    private TextView mTvTotal;
    private TextView mTvReceiveInformation;

    /**
     * Read from the "order_item" extra in initView; the click handler, the result handler and both
     * timer callbacks all use it.
     */
    private AVGmOrderItem mOrderItem;
    private MyCountDownTimer mMyCountDownTimer;

    /**
     * Pay type 1 to 3, as listed in onClick; only switchPayType writes it, so it matches the
     * selected layout.
     */
    private int mPayType;

    /**
     * Stores the order as a Parcelable under "order_item", the key initView reads back; if the two
     * keys differ, initView gets null and finishes at once.
     */
    public static void startActivity(Context context, AVGmOrderItem item) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("order_item", item);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initAppBarLayout();
        findView();
        initView();
    }

    private void findView() {
        // 剩余支付时间提示
        mTvHint = (TextView) findViewById(R.id.tv_hint);
        // 支付选择
        mLlyAlipay = (LinearLayout) findViewById(R.id.lly_alipay);
        mLlyWeixin = (LinearLayout) findViewById(R.id.lly_weixin);
        mLlyCod = (LinearLayout) findViewById(R.id.lly_cod);
        // 立即支付
        mTvNext = (TextView) findViewById(R.id.tv_next);

        mTvSeller = (TextView) findViewById(R.id.tv_seller);
        mTvTotal = (TextView) findViewById(R.id.tv_total);
        mTvReceiveInformation = (TextView) findViewById(R.id.tv_receive_information);
    }

    private void initView() {
        setTitle("确认订单");
        mOrderItem = (AVGmOrderItem) getIntent().getParcelableExtra("order_item");

        // A missing order closes the screen before the timer is created, so onDestroy must
        // null-check the timer.
        if (mOrderItem == null) {
            finish();
        } else {
            mTvSeller.setText(mOrderItem.getSellerName());
            mTvTotal.setText("¥ " + mOrderItem.getOrderTotal());
            mTvReceiveInformation.setText(mOrderItem.getReceiveName() + " " + mOrderItem.getReceiveMobile() + " " + mOrderItem.getReceiveAddress());
            switchPayType(1);
            // getExpireTime is in seconds and is scaled to milliseconds, then clamped at 0. An
            // order 120 s from expiry gives 120000 ms, while one already expired gives 0, so
            // onFinish runs almost at once.
            long millisInFuture = Math.max(0, mOrderItem.getExpireTime() * 1000 - System.currentTimeMillis());
            mMyCountDownTimer = new MyCountDownTimer(millisInFuture, 1000);
            mMyCountDownTimer.start();
        }
    }

    @Override
    public void onClick(View v) {
        // 支付方式：1 支付宝，2 微信，3 货到付款
        switch (v.getId()) {
            case R.id.lly_alipay:
                switchPayType(1);
                break;
            case R.id.lly_weixin:
                switchPayType(2);
                break;
            case R.id.lly_cod:
                switchPayType(3);
                break;
            case R.id.tv_next:
                // 在线支付; 货到付款的订单无需支付
                if (mPayType != 3) {
                    ArrayList<AVGmOrderItem> orders = new ArrayList<>();
                    orders.add(mOrderItem);
                    new PayPopupUtils().payOrder(mPayType, orders, this);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK under Pingpp.REQUEST_CODE_PAYMENT is handled. "success" keeps the screen
        // open for the dialog, and every other pay_result closes it, with a toast for the three
        // known values.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
                if ("success".equals(result)) {
                    // Cancelling first keeps a later onFinish from replacing status 2 with 8.
                    if (mMyCountDownTimer != null) {
                        mMyCountDownTimer.cancel();
                    }
                    showToast("付款成功");

                    if (mOrderItem != null) {
                        showDialog();
                    }
                    OrderCacheManager.getInstance(getContext()).changeOrderStatus(mOrderItem
                            .getOrderId(), 2);
                } else {
                    if ("cancel".equals(result)) showToast("取消付款");
                    else if ("invalid".equals(result)) showToast("订单无效");
                    else if ("fail".equals(result)) showToast("支付失败 : " + errorMsg + ", " + extraMsg);
                    finish();
                }
            }
        }
    }

    private void switchPayType(int payType) {
        mPayType = payType;
        // Callers pass 1 to 3, so exactly one layout ends up selected.
        mLlyAlipay.setSelected(payType == 1);
        mLlyWeixin.setSelected(payType == 2);
        mLlyCod.setSelected(payType == 3);
        mTvNext.setText(payType == 3 ? "提交订单" : "立即支付");
    }

    class MyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Remaining seconds come from the wall clock rather than millisUntilFinished and are
            // split into hours, minutes and seconds. With s = 3725: hh = 1, mm = (3725 - 3600) /
            // 60 = 2, and ss = 3725 - 3600 - 120 = 5.
            long s = mOrderItem.getExpireTime() - (System.currentTimeMillis() / 1000);
            int hh = (int) (s / 60 / 60);
            int mm = (int) ((s - hh * 60 * 60) / 60);
            int ss = (int) (s - hh * 60 * 60 - mm * 60);
            mTvHint.setText(Html.fromHtml(getString(R.string.tip_count_down, hh + "", mm + "", ss + "")));
        }

        @Override
        public void onFinish() {
            // Reached only if neither a successful payment nor onDestroy cancelled the timer.
            OrderCacheManager.getInstance(getContext()).changeOrderStatus(mOrderItem.getOrderId
                    (), 8);
            mTvHint.setText("订单关闭");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks from writing to views and the cache after the screen is gone.
        if (mMyCountDownTimer != null) {
            mMyCountDownTimer.cancel();
        }
    }
}
