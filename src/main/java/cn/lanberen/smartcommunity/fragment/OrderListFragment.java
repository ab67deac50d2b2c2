/*
 * Shows a paged list of orders fetched through GoodsController.getMyOrderList and lets each order
 * be paid, confirmed as received, bought again or opened in detail. getData loads a page into
 * OrderItemAdapter and keeps mPageEntity as the cursor for pulling more from the bottom. Row
 * button clicks branch on the order's status. Results from the details screen and from the Ping++
 * payment flow come back through onActivityResult and patch the adapter in place. mOrderItem is
 * shared between the pay-button click, the popup's Alipay handler and the payment result.
 */
package cn.lanberen.smartcommunity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.entities.PageEntity;
import cn.lanberen.lib.fragment.DefaultConfirmFragment;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.MerchantActivity;
import cn.lanberen.smartcommunity.activities.OrderConfirmSuccessActivity;
import cn.lanberen.smartcommunity.activities.OrderDetailsActivity1;
import cn.lanberen.smartcommunity.activities.ShopCartActivity;
import cn.lanberen.smartcommunity.adapter.OrderItemAdapter;
import cn.lanberen.smartcommunity.base.BaseFragment;
import cn.lanberen.smartcommunity.controller.GoodsController;
import cn.lanberen.smartcommunity.entities.AVGmOrderItem;
import cn.lanberen.smartcommunity.entities.AVGoods;
import cn.lanberen.smartcommunity.utils.PayPopupUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.pingplusplus.android.Pingpp;

import java.util.ArrayList;

public class OrderListFragment extends BaseFragment {
	/**
	 * Result codes the details screen may return; onActivityResult compares them with resultCode
	 * whatever the request code was.
	 */
	public static final int RESULT_DELETE_ORDER = 1000;
	public static final int RESULT_ORDER_STATUS_CHANGE = 1001;
	@BindView(id = R.id.recycler_view)
	private RecyclerView mRecyclerView;

	/**
	 * Page of the last successful load, advanced by increment() right after it, so a pull from the
	 * bottom passes it to getData to fetch what follows.
	 */
	private PageEntity mPageEntity;
	private OrderItemAdapter mOrderItemAdapter;

	@BindView(id = R.id.refresh_layout)
	private SwipyRefreshLayout mRefreshLayout;
	@BindView(id = R.id.load_view)
	private LoadView mLoadView;

	private PayPopupUtils mPayPopupUtils;

	/**
	 * Order whose pay button was tapped last; read when the popup's Alipay option is chosen and
	 * again when the payment result arrives, to mark it paid.
	 */
	private AVGmOrderItem mOrderItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_list, container, false);
		// Fills the @BindView fields, so it must run before initView and setEvent touch them;
		// initView in turn creates mPayPopupUtils, which setEvent needs.
		ViewUtils.findView(this, view);
		initView();
		setEvent();
		// Starts loading from a new PageEntity, the same as a pull from the top.
		getData(new PageEntity());
		return view;
	}

	@Override
	public boolean onBackPressed() {
		// Returns false, keeping the back press here, unless dismiss() reports true, in which case
		// the base class decides.
		return mPayPopupUtils.dismiss() ? super.onBackPressed() : false;
	}

	private void setEvent() {
		mRefreshLayout
				.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(SwipyRefreshLayoutDirection direction) {
						// Pulling from the top restarts from a new PageEntity; pulling from the
						// bottom continues from mPageEntity, which the last success already
						// advanced.
						if (direction == SwipyRefreshLayoutDirection.TOP) {
							getData(new PageEntity());
						} else {
							getData(mPageEntity);
						}
					}
				});

		mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
			@Override
			public void onReloadData() {
				getData(new PageEntity());
			}
		});

		mPayPopupUtils.setOnPopupClick(new PayPopupUtils.OnPopupClick() {
			@Override
			public void onAlipayClick(int payType) {
				// The payment call takes a list, so the single chosen order is wrapped in a
				// one-element list.
				ArrayList<AVGmOrderItem> avGmOrderItems = new ArrayList<>();
				avGmOrderItems.add(mOrderItem);
				mPayPopupUtils.payOrder(payType, avGmOrderItems, mBaseActivity);
			}

			@Override
			public void onWeChatClick(int payType) {

			}
		});
	}

	private void initView() {
		// Created here, before setEvent runs, because setEvent registers the popup's click
		// listener.
		mPayPopupUtils = new PayPopupUtils(getContext());
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mBaseActivity));
		mOrderItemAdapter = new OrderItemAdapter(getContext(),
				new ArrayList<AVGmOrderItem>());
		mRecyclerView.setAdapter(mOrderItemAdapter);
		mOrderItemAdapter.setOnItemClickListener(new OrderItemAdapter.OnItemClickListener() {
			@Override
			public void onClickSeller(ViewHolder holder, int position) {
				AVGmOrderItem item = mOrderItemAdapter.getItem(position);
				// With a store id the seller area opens the merchant; without one it falls back to
				// the same details screen as a row click, under request code 1.
				if (!TextUtils.isEmpty(item.getStoreId())) {
					MerchantActivity.startActivity(getContext(), item.getStoreId());
				} else {
					Intent intent = new Intent(getContext(), OrderDetailsActivity1.class);
					intent.putExtra("order_id", item.getOrderId());
					startActivityForResult(intent, 1);
				}
			}

			@Override
			public void onClickButton(ViewHolder holder, int position) {
				AVGmOrderItem item = mOrderItemAdapter.getItem(position);
				// Only status 1 (pay popup for this order), 3 (confirm receipt) and 4 or 8 (buy
				// again) act; 2, 5, 6, 7 and any other value are ignored.
				switch (item.getStatus()) {
					case 1:
						// Kept so onAlipayClick and the payment result in onActivityResult know
						// which order is being paid.
						mOrderItem = item;
						mPayPopupUtils.show(mRefreshLayout, Gravity.BOTTOM, 0, 0);
						break;
					case 3:
						confirmReceiver(item);//确认收货
						break;
					case 8://再次购买
					case 4:
						buyAgain(item);
						break;
					case 2:
						break;
					case 5:
						break;
					case 6:
						break;
					case 7:
						break;
				}
			}

			// Asks in a two-button dialog; only the right button calls the server, and the left
			// one just closes it.
			private void confirmReceiver(final AVGmOrderItem item) {
				final DefaultConfirmFragment fragment = new DefaultConfirmFragment();
				fragment.setText("确认收货", "您确认收到商品了吗？", getString(R.string.cancel), getString
						(R.string.confirm));
				fragment.setOnClickListener(new DefaultConfirmFragment.OnClickListener() {

					@Override
					public void onLeftClick() {
						fragment.dismiss();
					}

					@Override
					public void onRightClick() {
						fragment.dismiss();
						showDialog();
						showDialog();
						GoodsController goodsController = new GoodsController();
						goodsController.confirmReceive(item.getOrderId(), new FunctionCallback<AVBaseInfo>() {
							@Override
							public void done(AVBaseInfo baseInfo, AVException e) {
								dismissDialog();
								// On success the row is patched locally to status 4 instead of
								// reloading the list; on failure a toast is built from whatever
								// info and exception came back, either of which may be null.
								if (baseInfo != null && baseInfo.isSuccess()) {
									item.setStatus(4);
									mOrderItemAdapter.notifyDataSetChanged();
								} else {
									LeanCloudUtils.showToast(getContext(), baseInfo, e);
								}
							}
						});
					}
				});
				fragment.show(getChildFragmentManager(), "showConfirmDialog");
			}

			@Override
			public void onItemClick(ViewHolder holder, int position) {
				AVGmOrderItem item = mOrderItemAdapter.getItem(position);
				Intent intent = new Intent(getContext(), OrderDetailsActivity1.class);
				intent.putExtra("order_id", item.getOrderId());
				// Opened for a result so a deleted or changed order can be applied back to this
				// list in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});

	}

	/**
	 * Asks the server to repeat the order, then opens the cart with the item ids of the order's
	 * goods; if the order has null or no goods, nothing opens even on success.
	 */
	private void buyAgain(final AVGmOrderItem item) {
		showDialog();
		GoodsController goodsController = new GoodsController();
		goodsController.buyItAgain(item.getOrderId(), new FunctionCallback<AVBaseInfo>() {
			@Override
			public void done(AVBaseInfo info, AVException e) {
				dismissDialog();
				if (info != null && info.isSuccess()) {
					ArrayList<AVGoods> items = item.getItems();
					if (items!=null && !items.isEmpty()) {
						ArrayList<String> goodsIds = new ArrayList<>();
						for (AVGoods avGoods: items) {
							goodsIds.add(avGoods.getItemId());
						}
						ShopCartActivity.startActivity(getContext(), goodsIds);
					}
				} else {
					LeanCloudUtils.showToast(getContext(), info, e);
				}
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is tested before requestCode, so the payment branch is reached only when the
		// result code is neither of these two.
		if (resultCode == RESULT_DELETE_ORDER) {
			AVGmOrderItem orderItem = data
					.getParcelableExtra("order_entity");
			// After removing the row, reloads the page numbered one below mPageEntity, which
			// increment() advanced past the page it last loaded.
			mOrderItemAdapter.remove(orderItem);
			PageEntity pageEntity = new PageEntity();
			pageEntity.setPageNum(mPageEntity.getPageNum()-1);
			getData(pageEntity);
		} else if (resultCode == RESULT_ORDER_STATUS_CHANGE) {
			AVGmOrderItem orderItem = data
					.getParcelableExtra("order_entity");
			// A status change replaces the matching row in place without a reload.
			mOrderItemAdapter.update(orderItem);
		} else if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
				// The payment SDK reports success, cancel, invalid or fail in pay_result; only
				// success changes data.
				if ("success".equals(result)) {
					showToast("付款成功");
					// Marks the order paid locally as status 2, then opens the success screen only
					// if the popup holds a non-empty ping id.
					mOrderItem.setStatus(2);
					mOrderItemAdapter.notifyDataSetChanged();
					if (mPayPopupUtils != null && !TextUtils.isEmpty
							(mPayPopupUtils.getPingId())) {
						OrderConfirmSuccessActivity.startActivity
								(getContext(), mPayPopupUtils.getPingId());
					}
				} else if ("cancel".equals(result)) {
					showToast("取消付款");
				} else if ("invalid".equals(result)) {
					showToast("订单无效");
				} else if ("fail".equals(result)) {
					showToast("支付失败 : " + errorMsg + ", " + extraMsg);
				}
			}
		}
	}
	private void getData(final PageEntity pageEntity) {
		new GoodsController().getMyOrderList(pageEntity, new FunctionCallback<AVBaseInfo<ArrayList<AVGmOrderItem>>>() {
			@Override
			public void done(AVBaseInfo<ArrayList<AVGmOrderItem>> info, AVException e) {
				// Stops the refresh spinner for every outcome, success or failure.
				mRefreshLayout.setRefreshing(false);
				if (info != null && info.isSuccess()) {
					// mPageEntity changes only on success, so a failed bottom pull asks for the
					// same page again next time.
					mPageEntity = pageEntity;
					// A first-page load clears the adapter before adding, so a refresh replaces
					// the list instead of appending to it.
					if (mPageEntity.isFirstPage()) {
						mOrderItemAdapter.clear();
					}
					mPageEntity.increment();
					ArrayList<AVGmOrderItem> result = info.getResult();
					// A short page means no more data, so the bottom pull is turned off; e.g. with
					// a page size of 10, 7 results set TOP only, while 10 keep BOTH so another
					// page can be tried.
					if (result == null || result.size() < pageEntity.getSize()) {
						mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
					} else {
						mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
					}
					mOrderItemAdapter.addAll(result);

					// An empty list shows the no-data message in the load view (state 2);
					// otherwise state 1 with an empty message.
					if (mOrderItemAdapter.getItemCount() == 0) {
						mLoadView.loadComplete(2, "暂无数据");
					} else {
						mLoadView.loadComplete(1, "");
					}
				} else if (pageEntity.isFirstPage()) {
					if (LeanCloudUtils.isNetworkError(e)) {
						mLoadView.loadComplete(2, new NetworkErrorView(getContext()), false);
					} else {
						mLoadView.loadComplete(2, LeanCloudUtils.getErrorMessage(getContext(), info, e));
					}
				} else {
					LeanCloudUtils.showToast(getContext(), info, e);
				}
			}
		});
	}

}
