/*
 * Keeps an in-memory copy of the user's shopping cart, loaded lazily through
 * GoodsController.getMyTrolleyList on first use, and notifies observers of SHOP_CART_CHANGE when
 * it changes. Edits made while a load is in flight are parked in mPendingGoods and merged over the
 * server result when it arrives, so a quantity set during loading is not lost. Items are matched
 * by goodId.
 */
package cn.lanberen.smartcommunity.cache;

import android.content.Context;
import android.net.Uri;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.smartcommunity.controller.GoodsController;
import cn.lanberen.smartcommunity.entities.AVTrolley;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class ShopCartCacheManager {

	private static final String TAG = ShopCartCacheManager.class
			.getSimpleName();
	public static final Uri SHOP_CART_CHANGE = Uri
			.parse("content://cn.lanberen.smartCommunity"
					+ "/shopCart/change");

	private static ShopCartCacheManager mCacheManager;
	private ArrayList<AVTrolley> mGoods = new ArrayList<AVTrolley>();
	private Context mContext;
	private GoodsController mGoodsController;
	/**
	 * Set as soon as a load starts, so checkShopCart does not launch a second one; reset only when
	 * a load fails.
	 */
	private boolean isCache;
	/**
	 * True between the request and its callback; edits made in that window also go into
	 * mPendingGoods.
	 */
	private boolean isLoading;
	/**
	 * Keyed by goodId, so repeated edits to one goods keep only the latest object, in
	 * first-insertion order.
	 */
	private LinkedHashMap<String, AVTrolley> mPendingGoods = new LinkedHashMap<String, AVTrolley>();

	/**
	 * Public, so separate instances can be built beside the singleton; this one keeps whatever
	 * context it is given.
	 */
	public ShopCartCacheManager(Context context) {
		mContext = context;
		mGoodsController = new GoodsController();
	}

	public static ShopCartCacheManager getInstance(Context context) {
		if (mCacheManager == null) {
			mCacheManager = new ShopCartCacheManager(
					context.getApplicationContext());
		}
		return mCacheManager;
	}

	private void checkShopCart() {
		if (!isCache) {
			cacheShopCart();
		}
	}

	public void cacheShopCart() {
		cacheShopCart(null);
	}

	public void cacheShopCart(final FunctionCallback<ArrayList<AVTrolley>> refreshCallback) {
		isCache = true;
		isLoading = true;
		mGoodsController.getMyTrolleyList(new FunctionCallback<AVBaseInfo<ArrayList<AVTrolley>>>() {
			@Override
			public void done(AVBaseInfo<ArrayList<AVTrolley>> info, AVException e) {
				isLoading = false;
				// On failure the cached list is left as it was.
				if (info != null && info.isSuccess() && info.getResult() != null) {
					mGoods.clear();
					mGoods.addAll(info.getResult());
					// Example: the server returns goods A with quantity 1 while the user set A to
					// 3 during the load, so A is found and set to 3; a pending B missing from the
					// result is appended.
					for (AVTrolley pending : mPendingGoods.values()) {
						AVTrolley loaded = getTrolleyByGoodId(pending.getGoodId());
						if (loaded == null) {
							mGoods.add(pending);
						} else {
							loaded.setQuantity(pending.getQuantity());
						}
					}
					mContext.getContentResolver().notifyChange(SHOP_CART_CHANGE, null);
				} else {
					// 下次使用时重新加载
					isCache = false;
				}
				// Cleared on success and failure alike; after a failure the edits remain only in
				// mGoods, which was not replaced.
				mPendingGoods.clear();
				if (refreshCallback != null) {
					// The callback gets the raw result list, or null when info is null, together
					// with the exception.
					refreshCallback.done(info == null ? null : info.getResult(), e);
				}
			}
		});
	}

	/**
	 * Only goods already in the cart are updated; an unknown objectId changes nothing and sends no
	 * notification. On a first call checkShopCart starts the load and sets isLoading, so a match
	 * found here is recorded as pending.
	 */
	public void updateToShopCart(String objectId, int quantity) {
		checkShopCart();
		for (AVTrolley goods : mGoods) {
			if (objectId.equals(goods.getGoodId())) {
				goods.setQuantity(quantity);
				if (isLoading) {
					mPendingGoods.put(goods.getGoodId(), goods);
				}
				mContext.getContentResolver().notifyChange(SHOP_CART_CHANGE,
						null);
				break;
			}
		}
	}

	public void AddToShopCart(AVTrolley orderItem) {
		checkShopCart();
		for (AVTrolley goods : mGoods) {
			if (orderItem.getGoodId().equals(goods.getGoodId())) {
				goods.setQuantity(orderItem.getQuantity());
				if (isLoading) {
					mPendingGoods.put(goods.getGoodId(), goods);
				}
				mContext.getContentResolver().notifyChange(SHOP_CART_CHANGE,
						null);
				return;
			}
		}
		
		// New goods are appended; during a load they are also parked, so the merge re-adds them
		// after mGoods is replaced.
		mGoods.add(orderItem);
		if (isLoading) {
			mPendingGoods.put(orderItem.getGoodId(), orderItem);
		}
		mContext.getContentResolver().notifyChange(SHOP_CART_CHANGE, null);
	}

	/**
	 * Returns 0 both for goods not in the cart and while the first load has not yet filled mGoods.
	 */
	public int getCount(String objectId) {
		
		checkShopCart();
		for (AVTrolley goods : mGoods) {
			if (objectId.equals(goods.getGoodId())) {
				return goods.getQuantity();
			}
		}
		return 0;
	
	}

	/**
	 * 购物车商品变化时，调用
	 * @param shopCartChange
	 */
	public void notifyDataSetChangeUri(Uri shopCartChange) {
		mContext.getContentResolver().notifyChange(shopCartChange, null);
	}

	/**
	 * 根据传入的goodId返回对应的AVTrolley，未找到则null
	 * @param objectId
	 * @return
	 */
	public AVTrolley getTrolleyByGoodId(String objectId) {
		// objectId must not be null; the first match wins.
		Iterator<AVTrolley> iterator = mGoods.iterator();
		while (iterator.hasNext()) {
			AVTrolley next = iterator.next();
			if(objectId.equals(next.getGoodId())){
				return next;
			}
		}
		return null;
	}
	
	public void removeTrolleyByGoodsId(String objectId) {
		for (int i = 0; i < mGoods.size(); i++) {
			AVTrolley trolley = mGoods.get(i);
			if (objectId.equals(trolley.getGoodId())) {
				mGoods.remove(trolley);
			}
		}
	}


}
