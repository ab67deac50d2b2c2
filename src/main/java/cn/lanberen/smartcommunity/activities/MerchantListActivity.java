/*
 * Shows a paged list of merchants for one store category, fetched through MerchantController,
 * under a two-tab bar that opens a category picker popup and a sort popup. The launch intent
 * supplies the category entity, filter type, store type and centre coordinates; initView checks
 * them and builds the adapters, and onCreate stops early if that check closed the screen. Choosing
 * a category, or switching between recommended and nearest order, changes mType, mStoreType or
 * mIsSubmitCenter, resets mPageEntity to the first page and calls getData again. A pull from the
 * top restarts paging and a pull from the bottom appends the next page. The category list is
 * requested whenever the picker opens with no entries.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.entities.PageEntity;
import cn.lanberen.lib.manager.ActivityStackManager;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.MainActivity;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.MerchantCategoryAdapter;
import cn.lanberen.smartcommunity.adapter.MerchantCategoryTwoAdapter;
import cn.lanberen.smartcommunity.adapter.MerchantListAdapter;
import cn.lanberen.smartcommunity.adapter.MerchantListTabAdapter;
import cn.lanberen.smartcommunity.adapter.MerchantOrderAdapter;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.HomeController;
import cn.lanberen.smartcommunity.controller.MerchantController;
import cn.lanberen.smartcommunity.entities.ListEntity;
import cn.lanberen.smartcommunity.entities.LppStoreEntity;
import cn.lanberen.smartcommunity.entities.MerchantEntity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MerchantListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Label of the synthetic "all" entry; the category picker matches entity names against it, not
     * ids, to decide the filter type.
     */
    public static final String ALL_CATEGORY = "全部";

    /**
     * 中心点坐标
     */
    public static final String KEY_CENTER_X = "center_x";
    /**
     * Extra keys read by initView; startActivity writes every key except KEY_LOC_VISIBLE.
     */
    public static final String KEY_CENTER_Y = "center_y";
    public static final String KEY_LOC_VISIBLE = "location_is_visible";
    public static final String KEY_STORE_TYPE = "store_type";
    private static final int REQUEST_MERCHANT_CODE = 0x05;

    /**
     * Log tag used by getData, the sort picker and the category picker.
     */
    private static String TAG = MerchantListActivity.class.getSimpleName();

    @BindView(id = R.id.load_view)
    private LoadView mLoadView;//加载视图
    @BindView(id = R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @BindView(id = R.id.refresh_layout)
    private SwipyRefreshLayout mRefreshLayout;

    @BindView(id = R.id.tab_layout)
    private RecyclerView mTabRecyclerView;

    /**
     * Currently shown category; replaced when a sub-category is picked, and passed on to the
     * location screen and returned by getAVLppStore.
     */
    private LppStoreEntity mLppStoreEntity;
    /**
     * Paging cursor shared by every load: page 0 means replace the list, and each successful
     * non-empty load increments it.
     */
    private PageEntity mPageEntity;

    /**
     * Tab 0 holds the category name and tab 1 the sort label; the selected position marks which
     * popup is open, and -1 means none.
     */
    private MerchantListTabAdapter mTabAdapter;
    private MerchantListAdapter mMerchantAdapter;
    /**
     * Left column of the category picker (parent categories); it is built with the right-column
     * adapter so the two can work together.
     */
    private MerchantCategoryAdapter mLeftCategoryAdapter;
    private MerchantCategoryTwoAdapter mCategoryTwoAdapter;

    /**
     * 排序
     */
    private PopupWindow mSortPopupWindow;

    /**
     * 商品分类
     */
    private PopupWindow mCategoryPopupWindow;

    private int mOrderType = 1;//排序方式
    /**
     * The initial value comes from the intent; the category picker later sets 1, 2 or 3 from the
     * names of the chosen entries.
     */
    private int mType = 3;//1 全部 2 只有一个大类 3 其他

    /**
     * Boxed, but initView always sets both from the intent with a default of 0.0, and getData
     * compares them against 0.
     */
    private Double mCenterX;
    private Double mCenterY;

    /**
     * True while "nearest" order is active, which makes getData send the centre coordinates;
     * getData forces it off when either coordinate is 0.
     */
    private boolean mIsSubmitCenter;

    private String mStoreType;

    /**
     * The store entity must be Parcelable-compatible, because initView closes the screen when it
     * reads back null.
     */
    public static void startActivity(Context context, String storeType, int type, double x, double y, LppStoreEntity lppStoreEntity) {
        Intent intent = new Intent(context, MerchantListActivity.class);
        intent.putExtra("store", lppStoreEntity);
        intent.putExtra(KEY_CENTER_X, x);
        intent.putExtra(KEY_CENTER_Y, y);
        intent.putExtra(KEY_STORE_TYPE, storeType);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_list);

        initAppBarLayout();
        findView();
        initView();
        // 参数无效时页面已关闭，不再初始化
        if (isFinishing()) {
            return;
        }
        setEvent();
        getData();
    }

    @Override
    public void onBackPressed() {
        // Back first closes whichever popup is open and clears the tab highlight. Because of
        // short-circuiting, closing the sort popup skips the category check. The activity only
        // handles back itself when neither popup was showing.
        if (!dismissSortPopup() && !dismissCategoryPopup()) {
            super.onBackPressed();
        } else {
            mTabAdapter.setSelectedPosition(-1);
        }
    }

    private void findView() {

    }

    private void initView() {
        AVCustomUser customUser = AVCustomUser.getCustomUser();
        Intent intent = getIntent();
        // A logged-in user with a non-empty NhId is needed, because getData and getMenuList send
        // that id with every request.
        if (customUser == null || TextUtils.isEmpty(customUser.getNhId()) || intent == null) {
            finish();
        } else {
            mLppStoreEntity = intent.getParcelableExtra("store");
            mCenterX = intent.getDoubleExtra(KEY_CENTER_X, 0.0d);
            mCenterY = intent.getDoubleExtra(KEY_CENTER_Y, 0.0d);
            if (mLppStoreEntity == null) {
                finish();
            } else {
                // The return value is discarded, so this extra has no effect on the screen.
                intent.getBooleanExtra(KEY_LOC_VISIBLE, true);
                setTitle(mLppStoreEntity.getName());
                mStoreType = intent.getStringExtra(KEY_STORE_TYPE);
                // Defaults to 3 (a single sub-category) when the caller gave no type.
                mType = intent.getIntExtra("type", 3);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                mMerchantAdapter = new MerchantListAdapter(getContext(), new ArrayList<MerchantEntity>());
                mRecyclerView.setAdapter(mMerchantAdapter);

                mMerchantAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewHolder holder, int position) {
                        MerchantActivity.startActivity(getContext(), mMerchantAdapter.getItem(position).getId());
                    }
                });
                // Two columns, one per tab label, so both tabs share the bar width equally.
                mTabRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                mTabAdapter = new MerchantListTabAdapter(
                        getContext(), Arrays.asList(mLppStoreEntity.getName(), "推荐排序"));
                mTabRecyclerView.setAdapter(mTabAdapter);
                mIvPersonCenter.setImageResource(R.mipmap.icon_map);
                // The map icon stays hidden until a load returns at least one merchant.
                mIvPersonCenter.setVisibility(View.INVISIBLE);
                mTextView1.setVisibility(View.GONE);
                mPageEntity = new PageEntity();

                //初始化商品类别列表
                mCategoryTwoAdapter = new MerchantCategoryTwoAdapter(getContext(), new ArrayList<LppStoreEntity>());
                // The picker adapters are created here, before any popup exists, so the
                // pre-selection below already matches the launched category when the popup first
                // opens.
                mLeftCategoryAdapter = new MerchantCategoryAdapter(getContext(), new ArrayList<LppStoreEntity>(), mCategoryTwoAdapter);
                mLeftCategoryAdapter.setSelectedPositionId(mLppStoreEntity.getParentCategory());
                mCategoryTwoAdapter.setSelectedPosition(mLppStoreEntity.getName());
            }
        }

    }

    /**
     * Empty-state view for a load with no merchants; its button goes to onClick and opens the
     * merchant-join screen.
     */
    private View getLoadNullMerchantView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.loading_hot_join, null);
        TextView btnExistedMerchant = (TextView) view.findViewById(R.id.btn_existed_merchant);
        btnExistedMerchant.setOnClickListener(this);
        return view;
    }


    /**
     * 设置事件
     */
    private void setEvent() {
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                // Retry after an error restarts from the first page, so getData clears the list
                // and shows loading again.
                mPageEntity.setPageNum(0);
                getData();
            }
        });

        mRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A top pull restarts at page 0; a bottom pull keeps the current page number,
                // which the last successful load already advanced, so the next page is appended.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    mPageEntity.setPageNum(0);
                    getData();
                } else {
                    getData();
                }
            }
        });

        mTabAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, int position) {
                // 点击后选择
                if (position == 0) {
                    // The sort popup is closed here, while showSortPopup closes the category popup
                    // itself, so the two never show at once.
                    dismissSortPopup();
                    showCategoryPopup();
                } else {
                    showSortPopup();
                }
            }
        });
    }


    private void showSortPopup() {
        // Only one popup may be open, because both drop down from the same tab bar.
        dismissCategoryPopup();

        // Built once on first use; later calls only toggle showing and hiding.
        if (null == mSortPopupWindow) {
            View view = getLayoutInflater().inflate(R.layout.popup_choose_goods_order, null);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            final MerchantOrderAdapter orderAdapter = new MerchantOrderAdapter(
                    getContext(), Arrays.asList("推荐排序", "离我最近"));
            recyclerView.setAdapter(orderAdapter);
            orderAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
                @Override
                public void onItemClick(ViewHolder holder, int position) {
                    // Tapping the option that is already selected does nothing and leaves the
                    // popup open.
                    if (orderAdapter.getSelectedPosition() != position) {
                        String itemName = orderAdapter.getItem(position);
                        orderAdapter.setSelectedPosition(position);
                        LogUtils.d(TAG, "itemName = " + itemName);
                        setTabCategoryName(1, itemName);
                        dismissSortPopup();
                    }
                }
            });

            // The popup fills the space below the tab bar, for example a 1920 px window minus a
            // 100 px tab bar minus a 168 px app bar gives 1652 px. The measured heights are only
            // valid after layout, which the tap that opens the popup guarantees.
            int height = ViewUtils.getWindowHeight(getContext()) - mTabRecyclerView.getHeight() - mAppBarLayout.getHeight();
            mSortPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, height);
            // The first show happens here; the else branch handles later toggles.
            mSortPopupWindow.showAsDropDown(mTabRecyclerView);
            mTabAdapter.setSelectedPosition(1);

            //点击空白区域关闭弹窗
            view.findViewById(R.id.lly_space).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The transparent area below the list closes the popup and clears the tab
                    // highlight, much like the Back key.
                    if (mSortPopupWindow != null && mSortPopupWindow.isShowing()) {
                        mSortPopupWindow.dismiss();
                        mTabAdapter.setSelectedPosition(-1);
                    }
                }
            });

        } else {
            if (!mSortPopupWindow.isShowing()) {
                mTabAdapter.setSelectedPosition(1);
                mSortPopupWindow.showAsDropDown(mTabRecyclerView);
            } else {
                mTabAdapter.setSelectedPosition(-1);
                mSortPopupWindow.dismiss();
            }
        }
    }

    private void showCategoryPopup() {
        if (null == mCategoryPopupWindow) {
            View view = getLayoutInflater().inflate(R.layout.popup_choose_goods_category, null);

            RecyclerView leftRecyclerView = (RecyclerView) view.findViewById(R.id.left_recycler_view);
            RecyclerView rightRecyclerView = (RecyclerView) view.findViewById(R.id.right_recycler_view);

            LinearLayoutManager ll = new LinearLayoutManager(getContext());
            ll.setOrientation(LinearLayoutManager.VERTICAL);
            leftRecyclerView.setLayoutManager(ll);

            LinearLayoutManager ll1 = new LinearLayoutManager(getContext());
            ll1.setOrientation(LinearLayoutManager.VERTICAL);
            rightRecyclerView.setLayoutManager(ll1);

            // These are the long-lived adapters from initView, so earlier selections and loaded
            // categories survive rebuilding or reopening the popup.
            leftRecyclerView.setAdapter(mLeftCategoryAdapter);
            mLeftCategoryAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
                @Override
                public void onItemClick(ViewHolder holder, int position) {
                    LppStoreEntity storeEntity = mLeftCategoryAdapter.getItem(position);
                    String itemStoreType = storeEntity.getId();
                    // Only the highlighted parent changes here; the list is not reloaded until a
                    // sub-category is picked.
                    if (!TextUtils.equals(mLeftCategoryAdapter.getSelectedPositionId(), itemStoreType)) {
                        mLeftCategoryAdapter.setSelectedPositionId(storeEntity.getId());
                    }
                }
            });

            rightRecyclerView.setAdapter(mCategoryTwoAdapter);
            mCategoryTwoAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
                @Override
                public void onItemClick(ViewHolder holder, int position) {
                    LppStoreEntity storeEntity = mCategoryTwoAdapter.getItem(position);
                    mCategoryTwoAdapter.setSelectedPosition(storeEntity.getName());

                    // The parent is taken from the left column's current selection, so the left
                    // list must already be loaded.
                    LppStoreEntity parentStoreEntity = mLeftCategoryAdapter.getItem(mLeftCategoryAdapter.getSelectedPosition());
                    LogUtils.d(TAG, "mStoreType = " + parentStoreEntity.getId());
                    String selectedPositionOne = parentStoreEntity.getName();
                    // Example: left "全部" with right "全部" gives type 1 (everything); left "Food"
                    // with right "全部" gives type 2 with Food's id; any other pair, including left
                    // "全部" with a named right entry, gives type 3 with the right entry's id.
                    if (TextUtils.equals(selectedPositionOne, ALL_CATEGORY) && TextUtils.equals(storeEntity.getName(), ALL_CATEGORY)) {
                        //如果一级分类为全部，二级分类也为全部
                        mType = 1;
                    } else if (TextUtils.equals(storeEntity.getName(), ALL_CATEGORY) && !TextUtils.equals(selectedPositionOne, ALL_CATEGORY)) {
                        //如果一级分类是非全部，二级分类为全部
                        mType = 2;
                        mStoreType = parentStoreEntity.getId();
                    } else {
                        //以上都不是
                        mType = 3;
                        mStoreType = storeEntity.getId();
                    }
                    // Records which parent the chosen sub-category belongs to, so the right column
                    // can keep its highlight once another parent is browsed.
                    mCategoryTwoAdapter.setParentPosition(mLeftCategoryAdapter.getSelectedPosition());
                    mCategoryTwoAdapter.setSelected(true);
                    storeEntity.setStoreType(mType);
                    // The filter changed, so paging restarts and getData replaces the list rather
                    // than appending.
                    mPageEntity.setPageNum(0);
                    getData();
                    // Runs after getData has started; it only relabels tab 0 and the title, and
                    // makes the picked entry the current category.
                    setTabCategoryName(storeEntity);

                    dismissCategoryPopup();
                }
            });
            ViewGroup.LayoutParams lp = leftRecyclerView.getLayoutParams();
            // The two columns split the window width in half; the right column copies the left
            // width.
            lp.width = ViewUtils.getWindowWidth(getContext()) / 2;
            ViewGroup.LayoutParams lp2 = rightRecyclerView.getLayoutParams();
            lp2.width = lp.width;
            leftRecyclerView.setLayoutParams(lp);
            rightRecyclerView.setLayoutParams(lp2);

            int height = ViewUtils.getWindowHeight(getContext()) - mTabRecyclerView.getHeight() - mAppBarLayout.getHeight();
            mCategoryPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                    height);
            mCategoryPopupWindow.showAsDropDown(mTabRecyclerView);

            //点击空白区域关闭弹窗
            view.findViewById(R.id.lly_space).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCategoryPopupWindow != null && mCategoryPopupWindow.isShowing()) {
                        mCategoryPopupWindow.dismiss();
                        mTabAdapter.setSelectedPosition(-1);
                    }
                }
            });

            mTabAdapter.setSelectedPosition(0);
        } else {
            if (!mCategoryPopupWindow.isShowing()) {
                mTabAdapter.setSelectedPosition(0);
                mCategoryPopupWindow.showAsDropDown(mTabRecyclerView);
            } else {
                mCategoryPopupWindow.dismiss();
                mTabAdapter.setSelectedPosition(-1);
            }
        }

        // Checked every time the picker is opened, so a failed or empty category request is
        // retried on the next tap.
        if (mLeftCategoryAdapter.getItemCount() == 0) {
            getMenuList();
        }
    }

    public void setTabCategoryName(LppStoreEntity entity) {
        this.mLppStoreEntity = entity;
        // Tab 0 shows the category; the title follows the same name.
        mTabAdapter.getList().set(0, mLppStoreEntity.getName());
        setTitle(mLppStoreEntity.getName());
        mTabAdapter.changeState(false);
        mTabAdapter.notifyDataSetChanged();
    }

    /**
     * Only a change of the distance flag triggers a reload. Switching from recommended to nearest
     * sets the flag and reloads from page 0, and switching back clears it and reloads, so a label
     * change alone never fetches twice.
     */
    public void setTabCategoryName(int orderType, String categoryName) {
        mOrderType = orderType;
        mTabAdapter.getList().set(1, categoryName);
        mTabAdapter.changeState(false);
        mTabAdapter.notifyDataSetChanged();
        if ("离我最近".equals(categoryName)) {
            if (!mIsSubmitCenter) {
                mIsSubmitCenter = true;
                mPageEntity.setPageNum(0);
                getData();
            }
        } else {
            if (mIsSubmitCenter) {
                mIsSubmitCenter = false;
                mPageEntity.setPageNum(0);
                getData();
            }
        }
    }

    /**
     * 关闭商品分类弹窗
     */
    public boolean dismissCategoryPopup() {
        // Returns true only if the popup was actually showing, so onBackPressed can tell whether
        // Back was used up.
        boolean isDismiss = false;
        if (mCategoryPopupWindow != null && mCategoryPopupWindow.isShowing()) {
            mCategoryPopupWindow.dismiss();
            isDismiss = true;
        }
        return isDismiss;
    }

    /**
     * 关闭排序弹窗
     */
    public boolean dismissSortPopup() {
        // Same contract as dismissCategoryPopup: true means a visible sort popup was closed.
        boolean isDismiss = false;
        if (mSortPopupWindow != null && mSortPopupWindow.isShowing()) {
            mSortPopupWindow.dismiss();
            isDismiss = true;
        }
        return isDismiss;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_person_center:
                // Passes the current category and filter on, so the location screen shows the same
                // set of merchants.
                Intent intent = new Intent(getContext(), MerchantLocationActivity.class);
                intent.putExtra("store", mLppStoreEntity);
                intent.putExtra("type", mType);
                intent.putExtra("store_type", mStoreType);
                // Every activity above the listed screens is removed from the stack before the
                // location screen starts.
                ActivityStackManager.getInstance().popAllActivityExceptCurrent(MerchantListActivity.class, MerchantCategoryActivity.class, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_existed_merchant:
                MerchantSettledActivity.StartActivity(getContext());//商户入驻
                break;

        }
    }

    public void getData() {
        LogUtils.d(TAG, "getData");
        AVCustomUser customUser = AVCustomUser.getCustomUser();
        // Type 1 overrides any earlier store type with "1" before the request is sent.
        if (mType == 1) {//全部，则传1
            mStoreType = "1";
        }
        // With no position (either coordinate exactly 0) nearest order cannot be served, so
        // distance sorting is turned off.
        if (mCenterX == 0d || mCenterY == 0d) {
            mIsSubmitCenter = false;
        }
        // A first-page load clears the list at once and shows the loading view, so old results
        // never sit under a new filter.
        if (mPageEntity.isFirstPage()) {//刷顶部，清空数据，显示loading界面
            mMerchantAdapter.clear();
            mLoadView.startLoading();
        }
        new MerchantController().getMenuStoreList(customUser.getNhId(), mStoreType, mType, mPageEntity, mCenterX, mCenterY, mIsSubmitCenter, new FunctionCallback<AVBaseInfo<ListEntity<MerchantEntity>>>() {

            @Override
            public void done(AVBaseInfo<ListEntity<MerchantEntity>> avBaseInfo, AVException e) {
                // Stops the spinner for a top or bottom pull whatever the outcome.
                mRefreshLayout.setRefreshing(false);
                if (avBaseInfo != null && avBaseInfo.isSuccess()) {
                    // Cleared again on success, in case items were added between the request and
                    // its reply.
                    if (mPageEntity.getPageNum() == 0) {
                        mMerchantAdapter.clear();
                    }
                    ListEntity<MerchantEntity> listEntity = avBaseInfo.getResult();
                    if (listEntity == null || listEntity.getCount() == 0) {
                        mIvPersonCenter.setVisibility(View.INVISIBLE);
                        // No merchants: the map icon is hidden and the empty-state view with the
                        // join button is shown.
                        mLoadView.loadComplete(2, getLoadNullMerchantView(), false);
                    } else {
                        /**有数据**/
                        int count = listEntity.getCount();
                        // count is compared with all loaded items, so it is treated as the total
                        // number of matches, not the size of this page.
                        if (count > 0) {
                            mIvPersonCenter.setVisibility(View.VISIBLE);
                            mLoadView.loadComplete(1, "");
                            mMerchantAdapter.addAll(listEntity.getResult());
                            mPageEntity.increment();
                            // Example with 10 items per page and count 25: after the first and
                            // second pages 10 and 20 are below 25, so bottom pull stays on; the
                            // third page reaches 25 and only top refresh remains.
                            if (mMerchantAdapter.getItemCount() >= count) {
                                mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                            } else {
                                mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            }
                        }
                    }
                } else {
                    // An error with nothing shown replaces the whole screen with a network-error
                    // view (with retry) or the error message; with items already shown it only
                    // toasts and keeps the list.
                    if (mMerchantAdapter.getItemCount() == 0) {
                        if (LeanCloudUtils.isNetworkError(e)) {
                            mLoadView.loadComplete(2, new NetworkErrorView(getContext(), mLoadView), false);
                        } else {
                            mLoadView.loadComplete(2, LeanCloudUtils.getErrorMessage(getContext(), avBaseInfo, e));
                        }
                    } else {
                        LeanCloudUtils.showToast(getContext(), avBaseInfo, e);
                    }
                }
            }
        });
    }


    /**
     * Fills the left column of the category picker from HomeController; on an empty result it
     * leaves the column as it was.
     */
    public void getMenuList() {
        AVCustomUser customUser = AVCustomUser.getCustomUser();
        new HomeController().getMenuList(2, "", customUser.getNhId(), new FunctionCallback<AVBaseInfo<ArrayList<LppStoreEntity>>>() {
            @Override
            public void done(AVBaseInfo<ArrayList<LppStoreEntity>> avBaseInfo, AVException e) {
                if (avBaseInfo != null && avBaseInfo.isSuccess()) {
                    List<LppStoreEntity> storeEntityList = avBaseInfo.getResult();
                    if (storeEntityList != null && storeEntityList.size() > 0) {
                        mLeftCategoryAdapter.clear();
                        List<LppStoreEntity> list = new ArrayList<>();
                        // A synthetic "全部" entry with an empty id is put first, so the picker
                        // always offers an unfiltered choice.
                        LppStoreEntity lppStoreEntity = new LppStoreEntity();
                        lppStoreEntity.setId("");
                        lppStoreEntity.setName(ALL_CATEGORY);
                        list.add(lppStoreEntity);
                        list.addAll(storeEntityList);
                        // Removes the last entry of the combined list. Example: a reply of [A, B,
                        // C] becomes [全部, A, B].
                        list.remove(list.size() - 1);
                        mLeftCategoryAdapter.addAll(list);
                    }
                } else {
                    LeanCloudUtils.showToast(getContext(), avBaseInfo, e);
                }
            }
        });
    }

    /**
     * Returns the category chosen most recently, which is the launch entity until a sub-category
     * is picked.
     */
    public LppStoreEntity getAVLppStore() {
        return mLppStoreEntity;
    }

}
