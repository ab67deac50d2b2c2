/*
 * Browses goods through three linked lists: first-level categories in a vertical list,
 * second-level categories in a horizontal strip, and goods in a two-column grid. Each level is
 * filled by a chained asynchronous callback. The category response builds the first list and
 * requests the second level for its first entry. The second-level response builds the strip and
 * loads goods for its first entry, and the goods response replaces the grid adapter. A content
 * observer on shopping-cart changes re-binds the grid; it is registered in onCreate and
 * unregistered in onDestroy.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.lanberen.lib.adapter.BaseAdapter;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.CategoryAdapter;
import cn.lanberen.smartcommunity.adapter.GoodsAdapter;
import cn.lanberen.smartcommunity.adapter.SecondCategoryAdapter;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.cache.ShopCartCacheManager;
import cn.lanberen.smartcommunity.controller.GoodsController;
import cn.lanberen.smartcommunity.entities.AVCategory;
import cn.lanberen.smartcommunity.entities.AVGoods;
import cn.lanberen.smartcommunity.entities.AVStore;
import cn.lanberen.smartcommunity.entities.BaseInfo;
import cn.lanberen.smartcommunity.entities.LppStoreEntity;
import cn.lanberen.smartcommunity.utils.CommonUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;

public class GoodsListActivity extends BaseActivity {

    private static final String TAG = GoodsListActivity.class.getSimpleName();
    public static final String KEY_STORE = "store";
    public static final String KEY_STORE_ID = "store_id";
    public static final String APP_STORE = "store";
    private GoodsController mController;
    /**
     * Store entity from the launch intent; its id is used only when no store id string was passed.
     */
    private LppStoreEntity mLppStore;
    private RecyclerView mRvCategory, mRvCategory2, mRvGoods;
    private GoodsAdapter mGoodsAdapter;
    /**
     * Store id string from the launch intent; when non-empty it takes priority over mLppStore's id
     * in every request and in goods detail.
     */
    private String storeId;
    /**
     * Created lazily by showMore and kept for the activity's life.
     */
    private PopupWindow mPopupWindow;
    /**
     * Store returned by the category request; it supplies the title and the first-level category
     * list.
     */
    private AVStore mAvStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        //监听购物车改变的ContentObserver
        ContentResolver cr = getContentResolver();
        // Registered before any data loads, so cart changes made from other screens reach the
        // grid; passing true also matches URIs below SHOP_CART_CHANGE.
        cr.registerContentObserver(ShopCartCacheManager.SHOP_CART_CHANGE, true, mContentObserver);
        initAppBarLayout();
        mController = new GoodsController();
        // initData must run before getData, which reads storeId and mLppStore, and findView before
        // initView, which sets layout managers on the found views.
        initData();
        findView();
        initView();
        getData();
    }

    /**
     * The handler is created during field initialisation on the thread constructing the activity,
     * so onChange arrives on that thread's looper; the null check skips changes that come before
     * the first goods response has created the adapter.
     */
    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            LogUtils.d(TAG, "onChange");
            //reload data
            if (mGoodsAdapter != null) {
                mGoodsAdapter.notifyDataSetChanged();
            }
        }
    };

    private void findView() {
        mRvCategory = (RecyclerView) findViewById(R.id.rv_category);
        mRvCategory2 = (RecyclerView) findViewById(R.id.rv_category2);
        mRvGoods = (RecyclerView) findViewById(R.id.rv_goods);
    }

    /**
     * With no intent both fields stay null and getData falls back to the store-independent
     * category request.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mLppStore = intent.getParcelableExtra(KEY_STORE);
            storeId = intent.getStringExtra(KEY_STORE_ID);
        }
    }

    private void initView() {
        mIvMessage.setImageResource(R.mipmap.icon_shop_cart);
        mIvPersonCenter.setImageResource(R.mipmap.icon_more);
        ShopCartCacheManager.getInstance(getContext()).cacheShopCart();
        mRvGoods.setLayoutManager(new GridLayoutManager(this, 2));
        mRvCategory.setLayoutManager(new LinearLayoutManager(this));
        mRvCategory2.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Picks the category request in priority order: a non-empty storeId, else the store entity's
     * id, else the general category list. All three report to mCategoryCallback. For example, an
     * intent carrying only KEY_STORE takes the second branch.
     */
    private void getData() {
        if (!TextUtils.isEmpty(storeId)) {
            mController.getStoreGoodsType(storeId, mCategoryCallback);
        } else if (mLppStore != null) {
            mController.getStoreGoodsType(mLppStore.getStoreId(), mCategoryCallback);
        } else {
            mController.getGoodCategory(mCategoryCallback);
        }
    }

    FunctionCallback<BaseInfo<AVStore>> mCategoryCallback = new FunctionCallback<BaseInfo<AVStore>>() {
        @Override
        public void done(BaseInfo<AVStore> info, AVException e) {
            if (info != null && info.isSuccess()) {
                mAvStore = info.getResult();
                setTitle(mAvStore.getStoreName());
                final ArrayList<AVCategory> avGoodsTypes = mAvStore.getGoodsTypeList();
                final CategoryAdapter categoryAdapter = new CategoryAdapter(getContext(), avGoodsTypes);
                categoryAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // Taps on the row already marked selected are ignored, so re-tapping a
                        // category does not repeat the request.
                        if (!v.isSelected()) {
                            categoryAdapter.setSelectedPosition(position);
                            AVCategory type = categoryAdapter.getItem(position);
                            mController.getSecondCategory(type.getObjectId(), mSecondCallback);
                        }
                    }
                });
                mRvCategory.setAdapter(categoryAdapter);

                // The adapter is attached even for an empty or null list, but the second level is
                // requested only when a first entry exists, so an empty store leaves the strip and
                // grid as they were.
                if (avGoodsTypes != null && avGoodsTypes.size() > 0) {
                    AVCategory avCategory = avGoodsTypes.get(0);
                    LogUtils.d(TAG, "avGoodsTypes : " + avCategory);
                    mController.getSecondCategory(avCategory.getObjectId(), mSecondCallback);
                }
            } else {
                CommonUtils.showException(getContext(), info, e);
            }
        }
    };


    FunctionCallback<BaseInfo<ArrayList<AVCategory>>> mSecondCallback = new FunctionCallback<BaseInfo<ArrayList<AVCategory>>>() {
        @Override
        public void done(BaseInfo<ArrayList<AVCategory>> info, AVException e) {
            LogUtils.d(TAG, "avGoodsTypes : " + e);
            // Builds a fresh strip adapter for each response, replacing the previous second-level
            // list.
            if (info != null && info.isSuccess()) {
                final SecondCategoryAdapter secondCategory = new SecondCategoryAdapter(getContext(), info.getResult());
                secondCategory.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        if (!v.isSelected()) {
                            // Position 0 lists goods through the first-root request and every
                            // other position through the plain goods request, matching the
                            // automatic load below, which also uses the first-root request for
                            // item 0.
                            if (position == 0) {
                                //获取第一列的所有商品
                                mController.getGoodsListByFirstRoot(secondCategory.getItem(position).getObjectId(), mGoodListCallback);
                            } else {
                                mController.getGoodsList(secondCategory.getItem(position).getObjectId(), mGoodListCallback);
                            }
                        }
                        // Unlike the first list, selection is updated on every tap, including taps
                        // on the entry that is already selected.
                        secondCategory.setSelectedPosition(position);
                    }
                });

                // Loads goods for the first entry straight away; this relies on the result holding
                // at least one entry.
                mController.getGoodsListByFirstRoot(secondCategory.getItem(0).getObjectId(), mGoodListCallback);

                mRvCategory2.setAdapter(secondCategory);
            } else {
                CommonUtils.showException(getContext(), info, e);
            }
        }
    };


    FunctionCallback<BaseInfo<ArrayList<AVGoods>>> mGoodListCallback = new FunctionCallback<BaseInfo<ArrayList<AVGoods>>>() {

        @Override
        public void done(BaseInfo<ArrayList<AVGoods>> info, AVException e) {
            if (info != null && info.isSuccess()) {
                // Each response builds a new adapter, and this field is the one the cart observer
                // later notifies.
                mGoodsAdapter = new GoodsAdapter(GoodsListActivity.this, info.getResult());
                mGoodsAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // Passes the store id by the same priority as getData: an empty storeId
                        // with a store entity sends the entity's id, otherwise storeId as it
                        // stands, which is null when neither extra was given.
                        GoodsDetailActivity.startActivity(getContext(), mGoodsAdapter.getItem(position).getObjectId(),
                                TextUtils.isEmpty(storeId) && mLppStore != null ? mLppStore.getStoreId() : storeId);
                    }
                });
                mRvGoods.setAdapter(mGoodsAdapter);
            } else {
                CommonUtils.showException(getContext(), info, e);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The cart icon opens the cart and the more icon toggles the popup; the order and
        // favourite entries open their screens and then close the popup.
        switch (v.getId()) {
            case R.id.iv_message:
                startActivity(new Intent(this, ShopCartActivity.class));
                break;
            case R.id.iv_person_center:
                showMore();
                break;
            case R.id.lly_my_order:
                startActivity(new Intent(this, OrderListActivity.class));
                dismissMore();
                break;
            case R.id.lly_favourite:
                startActivity(new Intent(this, FavouriteActivity.class));
                dismissMore();
                break;

        }
    }

    /**
     * The popup view is inflated once on first use and reused; each call flips it between shown
     * below the app bar and dismissed.
     */
    private void showMore() {
        if (mPopupWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.popup_malls, null);
            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            mPopupWindow.showAsDropDown(mAppBarLayout);
        }
    }

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    private void dismissMore() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //反注册内容观察者
        ContentResolver cr = getContentResolver();
        // Pairs with the registration in onCreate so the resolver stops calling back into the
        // destroyed activity.
        cr.unregisterContentObserver(mContentObserver);
    }
}
