/*
 * Shows a payment receipt: it reads the ping id from the intent, asks GoodsController.paySuccess
 * for details and shows the first entry's total and payment time. A failed load shows an error in
 * the LoadView, whose reload action repeats the same request. The buttons then go to the home
 * screen or the order list.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.manager.ActivityStackManager;
import cn.lanberen.lib.utils.DateUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.MainActivity;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.GoodsController;
import cn.lanberen.smartcommunity.entities.PaySuccessInfo;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;

public class OrderConfirmSuccessActivity extends BaseActivity {

	private final static String TAG = OrderConfirmSuccessActivity.class.getSimpleName();
	private static final String KEY_PING_ID = "ping_id";

	/**
	 * OrderConfirmActivity passes the id taken from PayPopupUtils.getPingId after a successful
	 * payment.
	 */
	public static void startActivity(Context context, String pingId) {
		Intent intent = new Intent(context, OrderConfirmSuccessActivity.class);
		intent.putExtra(KEY_PING_ID, pingId);
		context.startActivity(intent);
	}

	@BindView(id = R.id.btnOrder)
	private Button mBtnOrder;
	@BindView(id = R.id.btnHome)
	private Button mBtnHome;
	@BindView(id = R.id.load_view)
	private LoadView mLoadView;
	@BindView(id = R.id.tv_pay_money)
	private TextView mTvPayMoney;
	@BindView(id = R.id.tv_pay_time)
	private TextView mTvPayTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm_success);
		initAppBarLayout();
		initView();
		// The reload listener is attached before the first load, so a failed first request can
		// already be retried.
		setEvent();
		getData();
	}

	private void setEvent() {
		mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {

			@Override
			public void onReloadData() {
				getData();
			}
		});
	}

	public void getData() {
		// Read from the intent on each call, so every reload queries the same payment.
		String pingId = getIntent().getStringExtra(KEY_PING_ID);
		new GoodsController().paySuccess(pingId, new FunctionCallback<AVBaseInfo<ArrayList<PaySuccessInfo>>>() {
			public void done(AVBaseInfo<ArrayList<PaySuccessInfo>> baseInfo, AVException e) {
				if (baseInfo != null && baseInfo.isSuccess()) {
					mLoadView.loadComplete(1, "");
					ArrayList<PaySuccessInfo> paySuccessInfos = baseInfo.getResult();
					// An empty or null result marks loading complete but leaves the amount and
					// time views unchanged.
					if (paySuccessInfos != null && !paySuccessInfos.isEmpty()) {
						PaySuccessInfo paySuccessInfo = paySuccessInfos.get(0);
						mTvPayMoney.setText("¥ " + paySuccessInfo.getTotal());
						// payAt is formatted with the "yyyy-MM-dd HH:mm:ss" pattern through
						// DateUtils.
						mTvPayTime.setText(DateUtils.formatDate(paySuccessInfo.getPayAt(), "yyyy-MM-dd HH:mm:ss"));
					}
				} else {
					if (LeanCloudUtils.isNetworkError(e)) {
						mLoadView.loadComplete(2, new NetworkErrorView(getContext(),
								mLoadView), false);
					} else {
						mLoadView.loadComplete(2, LeanCloudUtils.getErrorMessage(
								getContext(), baseInfo, e));
					}
				}
			}
		});
	}

	private void initView() {
		setTitle(R.string.order_pay_success);
		// The back and person icons are hidden, so the screen is left through the "complete" text
		// or the two buttons.
		mIvPersonCenter.setVisibility(View.INVISIBLE);
		mIvBack.setVisibility(View.INVISIBLE);
		mTextView1.setText(R.string.complete);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.text_view1:
			finish();
			break;

		case R.id.btnHome:
			// Every other activity on the stack is popped first, so MainActivity starts on a
			// cleared stack, and finish then removes this screen too.
			ActivityStackManager.getInstance().popAllActivityExceptCurrent(OrderConfirmSuccessActivity.class);
			startActivity(new Intent(getContext(), MainActivity.class));
			finish();
			break;

		case R.id.btnOrder:
			// The order list opens on top of whatever is still on the stack, since nothing else is
			// cleared here.
			startActivity(new Intent(getContext(), OrderListActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
