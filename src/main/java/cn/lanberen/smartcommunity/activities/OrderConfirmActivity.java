package cn.lanberen.smartcommunity.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.NumberUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.OrderAdapter;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.GoodsController;
import cn.lanberen.smartcommunity.controller.HomeController;
import cn.lanberen.smartcommunity.entities.AVGmOrderItem;
import cn.lanberen.smartcommunity.entities.AVGoods;
import cn.lanberen.smartcommunity.entities.AVTrolley;
import cn.lanberen.smartcommunity.entities.BaseInfo;
import cn.lanberen.smartcommunity.entities.DeliveryEntity;
import cn.lanberen.smartcommunity.utils.CommonUtils;
import cn.lanberen.lib.view.FullyLinearLayoutManager;
import cn.lanberen.smartcommunity.utils.PayPopupUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.pingplusplus.android.Pingpp;

import java.util.ArrayList;

public class OrderConfirmActivity extends BaseActivity {

	public static final String KEY_GOODS_LIST = "goods_list";
	private static final String TAG = OrderConfirmActivity.class.getSimpleName();

	/**
	 * Always opens in buy-now mode with only the goods list attached, so initData builds the order
	 * rows from that list rather than from a single goods item.
	 */
	public static void startActivity(Context context, String storeId, ArrayList<AVGoods> gm) {
		Intent intent = new Intent(context, OrderConfirmActivity.class);
		intent.putExtra("goods_list", gm);
		LogUtils.d(TAG, gm + "");
		intent.putExtra("fromGoods", true);
		context.startActivity(intent);
	}

	@BindView(id = R.id.load_view)
	private LoadView mLoadView;
	@BindView(id = R.id.tv_name)
	private TextView mTvName;
	@BindView(id = R.id.tv_phone)
	private TextView mTvPhone;
	@BindView(id = R.id.tv_address)
	private TextView mTvAddress;
	private LinearLayout mLlyAlipay, mLlyWeixin, mLlyCod;
	private TextView mTvContent;
	private TextView mTvTotal;
	private TextView mTvNext;
	private RecyclerView mRecyclerView;

	// 1 = Alipay, 2 = WeChat, 3 = cash on delivery
	private int mPayType = 1;
	private ArrayList<AVTrolley> mList;
	private AVGoods mGoods;
	private DeliveryEntity mDelivery;

	private ArrayList<AVGmOrderItem> mItems;
	private PayPopupUtils mPayPopupUtils;

	private boolean mFromGoods;
	private int mQuantity;
	private ArrayList<AVGoods> mGoodsList;

	/**
	 * Handles the create-order reply. Cash on delivery (3) goes straight to the order list. Any
	 * other type keeps the returned items in mItems, which onActivityResult checks before opening
	 * the success screen.
	 */
	FunctionCallback<BaseInfo<ArrayList<AVGmOrderItem>>> mCreateOrder = new FunctionCallback<BaseInfo<ArrayList<AVGmOrderItem>>>() {

		@Override
		public void done(BaseInfo<ArrayList<AVGmOrderItem>> baseInfo, AVException e) {
			dismissDialog();
			if (baseInfo != null && baseInfo.isSuccess()) {
				// Set before branching, so the caller sees RESULT_OK even if the later payment is
				// cancelled or fails.
				setResult(RESULT_OK);
				LogUtils.d(TAG, "mPayType =" + mPayType);
				if (mPayType == 3) {
					startActivity(new Intent(getContext(), OrderListActivity.class));
					finish();
				} else {
					mItems = baseInfo.getResult();
					mPayPopupUtils.payOrder(mPayType, mItems, OrderConfirmActivity.this);
				}
			} else {
				CommonUtils.showException(getContext(), baseInfo, e);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		initAppBarLayout();
		findView();
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched on every resume, so an address changed in DeliveryAddressActivity shows on
		// return.
		getDefaultAddress();
	}

	private void findView() {
		mLlyAlipay = (LinearLayout) findViewById(R.id.lly_alipay);
		mLlyWeixin = (LinearLayout) findViewById(R.id.lly_weiChat);
		mLlyCod = (LinearLayout) findViewById(R.id.lly_cod);

		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		mTvContent = (TextView) findViewById(R.id.tv_content);
		mTvTotal = (TextView) findViewById(R.id.tv_total);
		mTvNext = (TextView) findViewById(R.id.tv_next);
	}

	private void initData() {

		Intent intent = getIntent();
		if (intent != null) {
			mList = intent.getParcelableArrayListExtra("list");
			mGoods = intent.getParcelableExtra("goods");
			mFromGoods = intent.getBooleanExtra("fromGoods", false);
			mQuantity = intent.getIntExtra("quantity", 0);
			mGoodsList = intent.getParcelableArrayListExtra(KEY_GOODS_LIST);
			LogUtils.d(TAG, mGoodsList + "");
		}
		// Buy-now rebuilds mList from the goods. A single "goods" extra takes precedence over the
		// goods list. Without fromGoods, mList is the "list" extra and may be null, which initView
		// handles by finishing.
		if (mFromGoods) {
			mList = new ArrayList<AVTrolley>();
			if (mGoods != null) {
				AVTrolley trolley = new AVTrolley();
				trolley.setGoodId(mGoods.getObjectId());
				ArrayList<String> imageUrls = mGoods.getImageUrls();
				// Uses the first gallery image when there is one, else the single image URL.
				if (imageUrls != null && imageUrls.size() > 0) {
					trolley.setIcon(imageUrls.get(0));
				} else {
					trolley.setIcon(mGoods.getImageUrl());
				}
				trolley.setQuantity(mQuantity);
				trolley.setPrice(mGoods.getPrice());
				trolley.setName(mGoods.getName());
				mList.add(trolley);

				mGoodsList = new ArrayList<AVGoods>();
				// Writes the quantity into the goods so the list sent by buyNow carries it.
				mGoods.setCount(mQuantity);
				mGoodsList.add(mGoods);
			} else {
				if (mGoodsList != null) {
					for (AVGoods goods : mGoodsList) {
						AVTrolley trolley = new AVTrolley();
						trolley.setGoodId(goods.getObjectId());
						ArrayList<String> imageUrls = goods.getImageUrls();
						if (imageUrls != null && imageUrls.size() > 0) {
							trolley.setIcon(imageUrls.get(0));
						} else {
							trolley.setIcon(goods.getImageUrl());
						}
						trolley.setQuantity(goods.getCount());
						trolley.setPrice(goods.getPrice());
						trolley.setName(goods.getName());
						mList.add(trolley);
					}
				}
			}
		}
	}

	public void getDefaultAddress() {
		new HomeController().getMyReceiverAddressDefault(new FunctionCallback<AVBaseInfo<DeliveryEntity>>() {

			@Override
			public void done(AVBaseInfo<DeliveryEntity> baseInfo, AVException e) {
				if (baseInfo != null && baseInfo.isSuccess()) {
					mLoadView.loadComplete(1, "");
					mDelivery = baseInfo.getResult();
					// A successful reply with no default address leaves mDelivery null, so tv_next
					// stops at the consignee check.
					if (mDelivery != null) {

						mTvAddress.setText(mDelivery.getAddress());
						mTvName.setText(mDelivery.getName());
						mTvPhone.setText(mDelivery.getMobile());

					}
				} else {
					if (LeanCloudUtils.isNetworkError(e)) {
						mLoadView.loadComplete(2,
								new NetworkErrorView(getContext(), mLoadView), false);
					} else {
						String errorMessage = LeanCloudUtils.getErrorMessage(getContext(), baseInfo, e);
						mLoadView.loadComplete(2, errorMessage);
					}
				}
			}
		});
	}

	private void initView() {

		// Runs before the list setup, so the default type's selection and button label appear even
		// when the activity finishes right away.
		switchPayType(mPayType);
		setTitle("确认订单");
		mRecyclerView.setNestedScrollingEnabled(false);
		mRecyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
		if (mList == null) {
			finish();
		} else {
			mRecyclerView.setAdapter(new OrderAdapter(this, mList));
			// Total is the sum of price times quantity, e.g. 12.5 × 2 + 3 × 1 = 28.0, then passed
			// through formatDouble.
			double price = 0;
			for (AVTrolley trolley : mList) {
				price += trolley.getPrice() * trolley.getQuantity();
			}
			price = NumberUtils.formatDouble(price);
			mTvTotal.setText("¥ " + price);
			mTvContent.setText("¥ " + price);
			// Only created when there is a list; onActivityResult checks it for null.
			mPayPopupUtils = new PayPopupUtils();
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.iv_arrow_right:
		case R.id.tv_modify:

			DeliveryAddressActivity.startActivity(getContext(), mDelivery);
			break;

		case R.id.lly_alipay:
			switchPayType(1);
			break;

		case R.id.lly_cod:
			switchPayType(3);
			break;

		case R.id.lly_weixin:
			switchPayType(2);
			break;

		case R.id.tv_next:
			// The address is read from the displayed text, not from mDelivery.
			String address = mTvAddress.getText().toString();

			if (mDelivery == null || TextUtils.isEmpty(mDelivery.getName())) {
				showToast("请填写收货人");
			} else if (TextUtils.isEmpty(mDelivery.getMobile())) {
				showToast("请填写电话");
			} else if (TextUtils.isEmpty(address)) {
				showToast("请填写详细地址");
			} else {
				// The dialog is dismissed in mCreateOrder, whatever the outcome.
				showDialog(false);
				if (mFromGoods) {
					// Buy-now sends the goods list and quantity. The cart path sends the displayed
					// name and phone with the trolley rows.
					new GoodsController().buyNow(mPayType, address, mGoodsList, mQuantity, mCreateOrder);
				} else {
					new GoodsController().createOrder(mTvName.getText().toString(), mTvPhone.getText().toString(),
							mPayType, address, mList, mCreateOrder);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtils.d(TAG, "onActivityResult");
		// 支付页面返回处理
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			// Only a RESULT_OK reply to the payment request is handled. Other replies leave this
			// screen open.
			if (resultCode == RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				LogUtils.d("paydebug", data.getExtras().toString());
				Bundle extras = data.getExtras();
				for (String key : extras.keySet()) {
					Log.i("Bundle Content", "Key=" + key + ", content=" + extras.getString(key));
				}

				// 处理返回值: "success", "fail", "cancel", "invalid"
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
				if ("success".equals(result)) {
					showToast("付款成功");
					// Success opens the success screen only when order items came back. Every
					// other outcome, including an unknown result, falls through to the order list.
					if (mItems != null && mItems.size() > 0 && mPayPopupUtils != null) {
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
				startActivity(new Intent(getContext(), OrderListActivity.class));
				finish();
			}
		}

	}

	/**
	 * Keeps mPayType, the three selection states and the button label in step. Cash on delivery
	 * gets a submit label because no payment follows.
	 */
	private void switchPayType(int payType) {
		mPayType = payType;
		mLlyAlipay.setSelected(payType == 1);
		mLlyWeixin.setSelected(payType == 2);
		mLlyCod.setSelected(payType == 3);
		if (payType == 3) {
			mTvNext.setText("提交订单");
		} else {
			mTvNext.setText("确认付款");
		}
	}
}
