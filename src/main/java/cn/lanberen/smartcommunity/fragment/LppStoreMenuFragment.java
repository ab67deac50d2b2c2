/*
 * Shows one page of life-service entries as a four-column grid and sends each tapped entry to a
 * screen chosen by its service kind. getInstance stores the entry list and a page index in the
 * arguments. onCreateView builds the RecyclerView, and initView reads those arguments, registers a
 * local broadcast receiver keyed by the index and wires the click listener. A click first checks
 * the user's neighborhood id, then dispatches on getServiceKind to the setServiceKind helpers;
 * kinds 2 and 3 are reached through startAVLppStore only for a neighborhood with bound rooms.
 * Opening the more screen records mMoreStore, which onReceive appends after replacing the grid's
 * items with the returned list.
 */
package cn.lanberen.smartcommunity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.LibCommonUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.MainActivity;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.ComplaintAndRepairActivity;
import cn.lanberen.smartcommunity.activities.CustomLppStoreActivity;
import cn.lanberen.smartcommunity.activities.DoorControlApplyActivity;
import cn.lanberen.smartcommunity.activities.GoodsList1Activity;
import cn.lanberen.smartcommunity.activities.GoodsListActivity;
import cn.lanberen.smartcommunity.activities.HomePropertyPayActivity;
import cn.lanberen.smartcommunity.activities.MerchantCategoryActivity;
import cn.lanberen.smartcommunity.adapter.LppStoreMenuAdapter;
import cn.lanberen.smartcommunity.base.BaseFragment;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;
import cn.lanberen.smartcommunity.entities.LppStoreEntity;
import cn.lanberen.smartcommunity.entities.SchemeInfo;
import cn.lanberen.time.activity.TimeMainActivity;
import cn.lanberen.usercenter.activities.WebActivity;

import java.util.ArrayList;

/**
 * 生活服务菜单
 */

public class LppStoreMenuFragment extends BaseFragment {
    private static final String TAG = "LppStoreMenuFragment";
    /**
     * Refreshed from MainActivity whenever a click reaches the neighborhood check; it is read only
     * inside that same click.
     */
    private AVNeighborhood mAVNeighborhood;
    private RecyclerView mRecyclerView;
    /**
     * Null until initView runs; after that, both the click listener and the broadcast receiver
     * read and change its items.
     */
    private LppStoreMenuAdapter mBaseAdapter;
    /**
     * Extra key under which the update broadcast carries the replacement ArrayList of entries.
     */
    public static final String KEY_LPP_STORE_MENU = "key_lpp_store_menu";
    // 生活服务的某一个子项
    int mWherePosition = 0;
    // 更多里面参数
    private LppStoreEntity mMoreStore;

    /**
     * Builds the grid in code without a layout file; initView configures mRecyclerView, so it must
     * run after the assignment above it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRecyclerView = new RecyclerView(getContext());
        // 注册
        initView();
        return mRecyclerView;
    }

    /**
     * 监听更多页面返回的菜单变化，更改相应的显示
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registered in initView already limits deliveries to this action, and this
            // check repeats it with the same index; for example, a page made with whereInt 1
            // accepts only the action ending in /1.
            if (TextUtils.equals(action,"content://cn.lanberen.smartcommunity/lpp/store/change/" +mWherePosition)){
                ArrayList<LppStoreEntity> data = intent.getParcelableArrayListExtra(KEY_LPP_STORE_MENU);
                if (mBaseAdapter != null) {
                    // Replaces all items with the broadcast list, then appends mMoreStore at the
                    // end so the more entry stays in the last cell; mMoreStore is the entry saved
                    // by setServiceKindZero when the more screen was opened.
                    mBaseAdapter.clear();
                    mBaseAdapter.addAll(data);
                    // 添加更多
                    mBaseAdapter.add(mMoreStore,mBaseAdapter.getItemCount());
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same LocalBroadcastManager as initView; registration happens when the view is
        // created, but removal waits for onDestroy.
        LocalBroadcastManager.getInstance(mBaseActivity).unregisterReceiver(mUpdateReceiver);
    }


    /**
     * The keys "list" and "whereList" must match the ones initView reads; whereInt also becomes
     * the suffix of the broadcast action this page listens for.
     */
    public static LppStoreMenuFragment getInstance(ArrayList<LppStoreEntity> mMenuList, int whereInt) {
        LppStoreMenuFragment fragment = new LppStoreMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list", mMenuList);
        bundle.putInt("whereList", whereInt);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs the arguments from getInstance: getArguments() is used without a null check, and a
     * missing "whereList" reads as 0.
     */
    private void initView() {
        Bundle bundle = getArguments();
        mWherePosition = bundle.getInt("whereList");

        // 注册广播
        IntentFilter intentFilter = new IntentFilter("content://cn.lanberen.smartcommunity/lpp/store/change/" + mWherePosition);
        LocalBroadcastManager.getInstance(mBaseActivity).registerReceiver(mUpdateReceiver,intentFilter);

        // Captured by the click listener and handed to setServiceKindZero as the source of the
        // entries sent to the more screen.
        final ArrayList<LppStoreEntity> list = bundle.getParcelableArrayList("list");
        // With nested scrolling off, the grid leaves scrolling to an enclosing scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(new GridLayoutManager(mBaseActivity, 4));

        mBaseAdapter = new LppStoreMenuAdapter(getContext(), list);
        mRecyclerView.setAdapter(mBaseAdapter);

        mBaseAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder viewHolder, int position) {
                // Any exception in the dispatch below, for example a ClassCastException if
                // mBaseActivity is not a MainActivity, is caught and ends with dismissDialog and
                // the wait_developing toast.
                try {
                    /* 获取到谁被点击了 */
                    LppStoreEntity store = (LppStoreEntity) mBaseAdapter.getItem(position);
                    LogUtils.d(TAG, "store= " + store);
                    // Without a neighborhood id only the toast appears; no entry opens, not even
                    // the my_time one.
                    String nhid = AVCustomUser.getCustomUser().getNhId();
                    if (TextUtils.isEmpty(nhid)) {
                        /* 点击生活服务时，若用户的nhID不存在，给予弹出提示 */
                        showToast("请您先到账户选择小区，才能继续使用该功能哦!");
                    } else {
                        // 打卡时间
                        if (TextUtils.equals(getString(R.string.my_time), store.getName())) {
                            // The my_time entry is recognised by comparing its display name with
                            // the string resource, before any service-kind check.
                            startActivity(new Intent(getContext(), TimeMainActivity.class));
                            return;
                        }
                        // 1. 按服务类型区分点击的项目
                        int serviceKind = store.getServiceKind();
                        // Kinds 1, 0 and 5 are tested first; the web flag matters only for other
                        // kinds, and whatever remains goes through the neighborhood check. For
                        // example, kind 3 with the flag false reaches startAVLppStore only when
                        // the neighborhood exists, its nhType is not 2 and it has at least one
                        // room.
                        if (serviceKind == 1) {
                            // 区分是 商品 还是外卖
                            setServiceKindOne(store);
                        } else if (serviceKind == 0) {
                            setServiceKindZero(store, list, position);
                        } else if (serviceKind == 5) {
                            // 跳转到别的app
                            setServiceKindFine(store);
                        } else if (store.getWebServiceKindFour()){
                            // 链接
                            setServiceKindFour(store,position);
                        }else {
                            // 2. 判断社区的类型
                            mAVNeighborhood = ((MainActivity) mBaseActivity).getNeighborhood();
                            if (mAVNeighborhood != null) {
                                LogUtils.d(TAG, "nhtype  bin=== " + mAVNeighborhood.getNhType());
                            }
                            // A null neighborhood or nhType 2 gives wait_developing; otherwise an
                            // empty or null room list sends the user to the door-control
                            // application instead of the entry's screen.
                            if (mAVNeighborhood != null && mAVNeighborhood.getNhType() != 2) {
                                // 3. 说明房产绑定了
                                if (mAVNeighborhood.getRoomList() != null && mAVNeighborhood.getRoomList().size() > 0) {
                                    startAVLppStore(store, list, mWherePosition);
                                } else {
                                    // 没有绑定情况下，去绑定门禁
                                    Intent it = new Intent(mBaseActivity, DoorControlApplyActivity.class);
                                    it.putExtra("neighborhood", ((MainActivity) mBaseActivity).getNeighborhood());
                                    startActivity(it);
                                }

                            } else {
                                showToast(R.string.wait_developing);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialog();
                    showToast(R.string.wait_developing);
                }
            }
        });

    }

    /**
     * 4 跳转到外链
     *
     * @param store
     */
    private void setServiceKindFour(LppStoreEntity store,int position) {
        // Opens WebActivity with an empty title, the entry's web URL and 101; getSchemeInfo() is
        // dereferenced, so an entry without scheme info throws and lands in the click listener's
        // catch.
        WebActivity.startActivity(getContext(),"",store.getSchemeInfo().getWebUrl(),101);

    }

    /**
     * 1 处理 "商品" 的点击 store.getServiceKind() == 1
     *
     * @param store
     */
    public void setServiceKindOne(LppStoreEntity store) {
        LogUtils.d(TAG, "store = " + store);
        String storeId = store.getStoreId();// 根据storeid来确定点击的是商品还是外卖
        // An empty or null storeId opens the merchant category screen with 3 and the entry;
        // otherwise getStoreType picks the screen.
        if (TextUtils.isEmpty(storeId)) {
            // 没有storeid时显示商户分类
            MerchantCategoryActivity.startActivity(getContext(), 3, store);
        } else {

            // Store type 1 opens GoodsListActivity with the entry as the "store" extra, type 2
            // opens GoodsList1Activity with the current neighborhood, and any other type opens
            // nothing.
            if (store.getStoreType() == 1) {
                /* 商户商品 */
                Intent intent = new Intent(mBaseActivity, GoodsListActivity.class);
                intent.putExtra("store", store);
                startActivity(intent);
            } else if (store.getStoreType() == 2) {
                /* 外卖 */
                GoodsList1Activity.startActivity(getContext(),store,((MainActivity) mBaseActivity).getNeighborhood());
            }
        }
    }

    private void setServiceKindTwo(LppStoreEntity avLppStore) {
    }

    /**
     * 3 按storeid跳转到网页、投诉与报修或房产缴费 store.getServiceKind() == 3
     *
     * @param store
     */
    private void setServiceKindThree(LppStoreEntity store) {
        LogUtils.d(TAG, "bin  store.getStoreId()== " + store.getStoreId());
        Intent it = new Intent(mBaseActivity, WebActivity.class);
        it.putExtra("title", store.getName());
        // Stays -1 for the 3000x ids, which start WebActivity directly, and for unknown ids, so
        // only the four 2000x ids reach turnToNewActivity.
        int extra_type = -1;
        // Each 3000x id opens WebActivity with type 4 and a fixed page id; for example, "30004"
        // sends id 8. The title extra set above matters only for these branches, since only they
        // start that Intent.
        if (TextUtils.equals("30001", store.getStoreId())) {
            // 联系我们
            it.putExtra("type", 4);
            it.putExtra("id", 49);
            startActivity(it);
        } else if (TextUtils.equals("30003", store.getStoreId())) {
            // 帮助中心
            it.putExtra("type", 4);
            it.putExtra("id", 11);
            startActivity(it);
        } else if (TextUtils.equals("30005", store.getStoreId())) {
            // 使用帮助
            it.putExtra("type", 4);
            it.putExtra("id", 63);
            startActivity(it);
        } else if (TextUtils.equals("30004", store.getStoreId())) {
            // 意见反馈
            it.putExtra("type", 4);
            it.putExtra("id", 8);
            startActivity(it);
        } else if (TextUtils.equals("30002", store.getStoreId())) {
            // 版本说明
            it.putExtra("type", 4);
            it.putExtra("id", 21);
            startActivity(it);
        } else if (TextUtils.equals("30006", store.getStoreId())) {
            // 用户注册协议
            it.putExtra("type", 4);
            it.putExtra("id", 61);
            startActivity(it);
        } else if (TextUtils.equals("30007", store.getStoreId())) {
            // 工商资质
            it.putExtra("type", 4);
            it.putExtra("id", 9);
            startActivity(it);
        } else if (TextUtils.equals("20003", store.getStoreId())) {
            // 报修
            extra_type =1;
        } else if (TextUtils.equals("20004", store.getStoreId())) {
            // 投诉
            extra_type =0;

        } else if (TextUtils.equals("20001", store.getStoreId())) {
            // 房产缴费
            extra_type = 3;
        } else if (TextUtils.equals("20002", store.getStoreId())) {
            // 报修记录
            extra_type = 2;
        } else {
            showToast(R.string.wait_developing);
        }
        // 统一弹出
        if (extra_type != -1 ){
            // Example: storeId "20001" sets extra_type 3, so turnToNewActivity(null, 3) opens
            // property payment with the current neighborhood.
            turnToNewActivity(null,extra_type);
        }
    }

    /**
     * Passes the entry's scheme and download values to LibCommonUtils.startActivityFromPackageName
     * when at least one is non-empty; a null SchemeInfo, or both values empty, shows wait_opening
     * instead.
     */
    private void setServiceKindFine(LppStoreEntity store) {
        // 跳转到别的app
        SchemeInfo schemeInfo = store.getSchemeInfo();
        LogUtils.d(TAG, "schemeInfo =" + schemeInfo);
        if (schemeInfo != null) {
            String scheme = schemeInfo.getScheme();
            String download = schemeInfo.getDownload();
            LogUtils.d(TAG, "scheme =" + scheme);
            LogUtils.d(TAG, "download =" + download);
            // 既没有download,也没有scheme,说明数据出错
            if (TextUtils.isEmpty(scheme) && TextUtils.isEmpty(download)) {
                LogUtils.d(TAG, "");
                showToast(R.string.wait_opening);
            } else {
                LibCommonUtils.startActivityFromPackageName(scheme, download, mBaseActivity);
            }

        } else {
            showToast(R.string.wait_opening);
        }
    }

    /**
     * 0 跳转到 更多的界面
     *
     * @param serviceKindZero
     */
    public void setServiceKindZero(LppStoreEntity serviceKindZero, ArrayList<LppStoreEntity> list, int position) {
        //  点击的是更多
        String name = serviceKindZero.getName();
        // This try covers only this method: a failure here is printed and shows no toast, unlike a
        // failure caught by the click listener.
        try {
            // Only an entry named 更多 with category 1 opens CustomLppStoreActivity; every other
            // kind-0 entry shows wait_developing.
            if ("更多".equals(name) && serviceKindZero.getCategory()==1) {

                Intent intent = new Intent(mBaseActivity, CustomLppStoreActivity.class);
                //添加数据
                ArrayList<LppStoreEntity> temp = new ArrayList<LppStoreEntity>();
                temp.addAll(list);
                // 记录下那个是更多
                mMoreStore = serviceKindZero;
                // The copy sent onward holds every entry but the more one; List.remove(Object)
                // drops the first element equal to it, so the result depends on LppStoreEntity's
                // equals.
                temp.remove(serviceKindZero);
                intent.putParcelableArrayListExtra("avlppstore", temp);
                // The category is sent as a String, for example "1", under avlppstore_type.
                intent.putExtra("avlppstore_type", String.valueOf(serviceKindZero.getCategory()));
                // 返回时，刷新页面,更改当前的显示
                startActivityForResult(intent, HomeFragment.REQUEST_CODE_LPP_STORE);
            } else {
                showToast(R.string.wait_developing);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 点击AVLppStore 跳转到对应的 Activity
     *
     * @param store
     */
    public void startAVLppStore(LppStoreEntity store, ArrayList<LppStoreEntity> list, int position) {
        // The click listener calls this only after the neighborhood has at least one room; kind 2
        // and kind 3 go to their helpers, and any other kind shows wait_developing.
        int serviceKind = store.getServiceKind();
        if (serviceKind == 2) {
            setServiceKindTwo(store);
        } else if (serviceKind == 3) {// 3 房产缴费与投诉与报修的处理
            setServiceKindThree(store);
        } else {
            showToast(R.string.wait_developing);
        }
    }

    /**
     * 跳转到房屋缴费，报修，投诉
     *
     * @param tempClass
     */
    public void turnToNewActivity(Class tempClass, int type) {

        // Type codes: 0 complaint, 1 repair, 2 advice, 3 property pay. The same number is
        // passed on as the target's mode. -1 with a class starts that class; anything else shows
        // wait_developing.
        if (type ==1){
            // 报修
            ComplaintAndRepairActivity.startActivity(mBaseActivity, ComplaintAndRepairActivity.R_TYPE_EXTRA, ((MainActivity) mBaseActivity).getNeighborhood());
        }else if (type ==0){
            // 投诉
            ComplaintAndRepairActivity.startActivity(mBaseActivity, ComplaintAndRepairActivity.C_TYPE_EXTRA, ((MainActivity) mBaseActivity).getNeighborhood());
        }else if (type ==3){
            // 房产缴费
            HomePropertyPayActivity.startActivity(mBaseActivity,3, ((MainActivity) mBaseActivity).getNeighborhood());
        }else if (type ==2) {
            // 建议咨询
            ComplaintAndRepairActivity.startActivity(mBaseActivity, ComplaintAndRepairActivity.ADVICE_TYPE_EXTRA, ((MainActivity) mBaseActivity).getNeighborhood());
        }else if (type ==-1 && tempClass != null){
            startActivity(new Intent(mBaseActivity, tempClass));
        } else {
            showToast(R.string.wait_developing);
        }
    }
}
