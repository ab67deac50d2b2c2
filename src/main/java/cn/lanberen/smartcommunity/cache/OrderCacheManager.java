/*
 * Keeps a process-wide, in-memory set of order lists (all, unpaid, waiting to receive, complete),
 * moves items between them as their status changes, and notifies content observers of
 * ORDER_LIST_CHANGE after each move. changeOrderStatus finds an order by id in the full list and
 * dispatches to confirmReceive, paySuccess, cancelOrder or deleteOrder, which can also be called
 * directly. The getters return the live lists, so callers that fill or edit them change the cache
 * itself.
 */
package cn.lanberen.smartcommunity.cache;

import android.content.Context;
import android.net.Uri;

import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.controller.GoodsController;
import cn.lanberen.smartcommunity.entities.AVGmOrderItem;

import java.util.ArrayList;

public class OrderCacheManager {

	private static OrderCacheManager mInstance;
	private Context mContext;
	private GoodsController mGoodsController;
	private ArrayList<AVGmOrderItem> mList = new ArrayList<AVGmOrderItem>();
	private ArrayList<AVGmOrderItem> mUnpaidList = new ArrayList<AVGmOrderItem>();// 待付款
	private ArrayList<AVGmOrderItem> mWaitingReceiveList = new ArrayList<AVGmOrderItem>();// 待收货
	private ArrayList<AVGmOrderItem> mCompleteList = new ArrayList<AVGmOrderItem>();// 已完成

	public static final Uri ORDER_LIST_CHANGE = Uri
			.parse("content://cn.lanberen.smartcommunity"
					+ "/order/change");

	private OrderCacheManager(Context context) {
		// Holding the application context keeps the singleton from retaining an activity.
		mContext = context.getApplicationContext();
	}

	public static OrderCacheManager getInstance(Context context) {
		// Created on the first call; contexts passed later are not used, since the instance
		// already holds the first one's application context.
		if (mInstance == null) {
			mInstance = new OrderCacheManager(context);
		}
		return mInstance;
	}

	public ArrayList<AVGmOrderItem> getAllOrder(Context context,
			boolean reload) {
		return mList;
	}

	public ArrayList<AVGmOrderItem> getAllList() {
		return mList;
	}

	public ArrayList<AVGmOrderItem> getUnpaidList() {
		return mUnpaidList;
	}

	public ArrayList<AVGmOrderItem> getWaitingReceiveList() {
		return mWaitingReceiveList;
	}

	public ArrayList<AVGmOrderItem> getCompleteList() {
		return mCompleteList;
	}

	/**
	 * 确认收货
	 * 
	 * @param orderItem
	 */
	public void confirmReceive(AVGmOrderItem orderItem) {
		// The item goes to the front of the complete list, so the most recently received order is
		// listed first.
		orderItem.setStatus(4);
		mWaitingReceiveList.remove(orderItem);
		mCompleteList.add(0, orderItem);
		mContext.getContentResolver().notifyChange(ORDER_LIST_CHANGE, null);
	}

	/**
	 * 删除订单， 更新数据
	 * 
	 * @param OrderItem
	 */
	public void deleteOrder(AVGmOrderItem OrderItem) {
		// Removes the item from all four lists, including mList, whereas cancelOrder leaves it in
		// the full list.
		mWaitingReceiveList.remove(OrderItem);
		mList.remove(OrderItem);
		mCompleteList.remove(OrderItem);
		mUnpaidList.remove(OrderItem);
		mContext.getContentResolver().notifyChange(ORDER_LIST_CHANGE, null);
	}

	/**
	 * 取消订单
	 * 
	 * @param orderItem
	 */
	public void cancelOrder(AVGmOrderItem orderItem) {
		// A cancelled order stays in mList with status 8 but leaves every filtered list.
		orderItem.setStatus(8);
		mWaitingReceiveList.remove(orderItem);
		mCompleteList.remove(orderItem);
		mUnpaidList.remove(orderItem);
		mContext.getContentResolver().notifyChange(ORDER_LIST_CHANGE, null);
	}

	/**
	 * 待付款订单付款成功
	 * 
	 * @param item
	 */
	public void paySuccess(AVGmOrderItem item) {
		// Removing from every filtered list first prevents a duplicate when the item is already in
		// waiting-receive; flag records whether it was actually unpaid and is only logged.
		mWaitingReceiveList.remove(item);
		mCompleteList.remove(item);
		boolean flag = mUnpaidList.remove(item);
		mWaitingReceiveList.add(0, item);
		LogUtils.d("xiaode", "xiaode" + flag);
		LogUtils.d("xiaode", "xiaode" + item.getOrderId());
		mContext.getContentResolver().notifyChange(ORDER_LIST_CHANGE, null);
	}

	public void changeOrderStatus(String orderId, int orderStatus) {
		LogUtils.d("xiaode", "changeOrderStatus" + orderId);
		// orderId must not be null. Only the first matching order is handled; the break right
		// after also matters because deleteOrder removes the item from mList while this for-each
		// loop is iterating it.
		for (AVGmOrderItem orderItem : mList) {
			LogUtils.d("xiaode", "xiaode" + orderItem.getOrderId());
			if (orderId.equals(orderItem.getOrderId())) {
				orderItem.setStatus(orderStatus);
				// The new status is stored before dispatching; 8, 2, 4 and 1000 route to their
				// handlers, and any other value only updates the field.
				switch (orderItem.getStatus()) {
				case 8:
					cancelOrder(orderItem);
					break;
				case 2:
					paySuccess(orderItem);
					break;
				case 4:
					confirmReceive(orderItem);
					break;
				case 1000:
					deleteOrder(orderItem);
					break;
				default:
					break;
				}
				break;
			}
		}
	}

}
