/*
 * Lets the user build an ordered list of at most seven stores, shown in a four-column grid, by
 * picking from store lists fetched from the server. onCreate runs initView to build the three
 * adapters and may finish early. It then runs setEvent to wire the listeners and getData to load
 * the first-level menus. Choosing a first-level entry calls changeThreeLevelStore, which refills
 * the lower list and drops stores already chosen. Adding a store, finishing a sort, or confirming
 * on back each send the ordered ids through setMenu. After a successful save, checkChangeLppStore
 * sends the returned list as a local broadcast.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.ChooseLppStoreAdapter1;
import cn.lanberen.smartcommunity.adapter.ChooseMenuStoreAdapter;
import cn.lanberen.smartcommunity.adapter.ChooseThreeLevelStoreAdapter;
import cn.lanberen.smartcommunity.adapter.SimpleMoveCallback;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.HomeController;
import cn.lanberen.smartcommunity.entities.LppStoreEntity;
import cn.lanberen.smartcommunity.fragment.GtsDialogFragment;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;
import java.util.List;

public class CustomLppStoreActivity extends BaseActivity {
    private static final String TAG = CustomLppStoreActivity.class.getSimpleName();
    public static final int CONTENT_LPP_STORE = 1;
    /**
     * Intent extra key for the ArrayList of already chosen stores; without it initView finishes
     * the activity.
     */
    public static final String EXTRA_LPP_STORE = "avlppstore";
    /**
     * Intent extra key for the type string read into mType.
     */
    public static final String EXTRA_LPP_STORE_TYPE = "avlppstore_type";
    /**
     * Type string taken from the intent; used both for the level 2 menu request and for saving the
     * chosen ids.
     */
    private String mType;
    private boolean isChange = false;
    /**
     * True until the first menu-data callback; keeps the progress dialog hidden for that first
     * lower-list load.
     */
    private boolean isFirstLoad = true;
    @BindView(id = R.id.tv_edit)
    private TextView mTvEdit;
    @BindView(id = R.id.recycler_view)
    private RecyclerView mLppStoreRecycler;
    @BindView(id = R.id.recycler_view_classify)
    private RecyclerView mRecyclerViewClassify;
    @BindView(id = R.id.recycler_view_content)
    private RecyclerView mRecyclerViewContent;
    @BindView(id = R.id.load_view)
    private LoadView mLoadView;


    private ChooseLppStoreAdapter1 mLppStoreAdapter;
    private ChooseMenuStoreAdapter mChooseMenuStoreAdapter;
    private ChooseThreeLevelStoreAdapter mThreeMenuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_lpp_store);

        initAppBarLayout();
        initView();
        // initView returns before creating any adapter when the intent lacks the store list, so a
        // null adapter here means the activity is finishing; setEvent would dereference the null
        // adapters.
        if (mLppStoreAdapter == null) {
            return;
        }
        setEvent();
        getData();
    }

    private void setEvent() {
        mTvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While sorting, the button acts as "complete": the current order is saved first,
                // and sort mode ends only after the server reports success, so a failed save
                // leaves the user in sort mode with the order unchanged.
                if (mLppStoreAdapter.isSorting()) {
                    showDialog();
                    setMenu(mLppStoreAdapter.getData(), new FunctionCallback<AVBaseInfo<List<LppStoreEntity>>>() {
                        @Override
                        public void done(AVBaseInfo<List<LppStoreEntity>> info, AVException e) {
                            dismissDialog();
                            if (info != null && info.isSuccess()) {
                                endSort();
                                LogUtils.d(TAG, "isSuccess" + info.getResult() + "");
                                checkChangeLppStore(info.getResult());
                            } else {
                                LeanCloudUtils.showToast(getContext(), info, e);
                            }
                        }
                    });
                } else {
                    // Not sorting yet, so the button switches the grid into drag mode.
                    isChange = true;
                    startSort();
                }
            }
        });

        // 重新加载
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                getData();
            }
        });

        mThreeMenuAdapter.setOnAddStoreListener(new ChooseThreeLevelStoreAdapter.OnAddStoreListener() {
            @Override
            public void onAddStoreListener(final int position) {
                // The chosen list is capped at seven: with seven items the add is refused before
                // any request is made.
                if (mLppStoreAdapter.getItemCount() >= 7) {
                    showToast("最多添加7个哦");
                } else {
                    isChange = true;
                    List<LppStoreEntity> data = mLppStoreAdapter.getData();
                    // Sends a copy with the new store appended, so the server gets the proposed
                    // list while the adapters stay untouched; a failed request therefore leaves
                    // both lists as they were.
                    final ArrayList<LppStoreEntity> tempData = new ArrayList<>();
                    final LppStoreEntity waitAddStore = mThreeMenuAdapter.getItem(position);
                    tempData.addAll(data);
                    tempData.add(waitAddStore); //要添加到menu storeList
                    showDialog();
                    setMenu(tempData, new FunctionCallback<AVBaseInfo<List<LppStoreEntity>>>() {
                        @Override
                        public void done(AVBaseInfo<List<LppStoreEntity>> info, AVException e) {
                            dismissDialog();
                            if (info != null && info.isSuccess()) {
                                // Only after success is the store moved: appended to the grid and
                                // removed from the lower list, with the server result broadcast in
                                // between.
                                mLppStoreAdapter.add(waitAddStore);
                                checkChangeLppStore(info.getResult());
                                mThreeMenuAdapter.remove(waitAddStore);
                            } else {
                                LeanCloudUtils.showToast(getContext(), info, e);
                            }
                        }
                    });
                }
            }
        });

        mChooseMenuStoreAdapter.setOnGetMenuDataListener(new ChooseMenuStoreAdapter.OnGetMenuDataListener() {
            @Override
            public void onGetMenuDataListener(int position) {
                // Later selections show a progress dialog, which the response callback in
                // changeThreeLevelStore dismisses.
                if (!isFirstLoad) {
                    showDialog();
                }
                isFirstLoad = false;
                // The selected first-level entry's id becomes the type of the third-level query.
                changeThreeLevelStore(mChooseMenuStoreAdapter.getItem(position).getId());
            }
        });

        mChooseMenuStoreAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, int position) {
                // A click only marks the entry as selected in the adapter; the lower list is
                // reloaded through the menu-data listener above.
                mChooseMenuStoreAdapter.setClassifySelected(position);
            }
        });

        /********** 添加拖动效果 **********/
        LogUtils.d(TAG, "onMove " + mLppStoreAdapter.hashCode());
        // Drag support: the callback gets the adapter so it can reorder items, and a drag is
        // started by hand on ACTION_DOWN only while sorting.
        ItemTouchHelper.Callback callback = new SimpleMoveCallback(mLppStoreAdapter);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mLppStoreRecycler);
        mLppStoreAdapter.setOnItemTouchListener(new BaseAdapter1.OnItemTouchListener() {
            @Override
            public boolean onItemTouch(ViewHolder holder, int position, MotionEvent event) {
                if (mLppStoreAdapter.isSorting() && MotionEvent.ACTION_DOWN == event.getAction()) {
                    itemTouchHelper.startDrag(holder);
                }

                // Returning false leaves the touch event unconsumed, so normal click and touch
                // handling still run.
                return false;
            }
        });
    }

    /**
     * Puts the grid adapter into sort mode, redraws all items and relabels the button as
     * "complete".
     */
    public void startSort() {
        mLppStoreAdapter.enterSort();
        mLppStoreAdapter.notifyDataSetChanged();
        mTvEdit.setText(R.string.complete);
    }

    /**
     * saveSort runs before the redraw, so the grid shows the state the adapter keeps after leaving
     * sort mode.
     */
    public void endSort() {
        mTvEdit.setText(R.string.edit);
        mLppStoreAdapter.saveSort();
        mLppStoreAdapter.notifyDataSetChanged();
    }

    private void initView() {
        setTitle("内容LppStore");
        Intent intent = getIntent();
        // If the intent or its store list is missing, the activity finishes and returns before the
        // adapters exist, which onCreate checks.
        if (intent == null || intent.<LppStoreEntity>getParcelableArrayListExtra(EXTRA_LPP_STORE) == null) {
            finish();
            return;
        }

        //LppStore的类型
        mType = intent.getStringExtra(EXTRA_LPP_STORE_TYPE);
        /********** 内容展示View **********/
        mLppStoreAdapter = new ChooseLppStoreAdapter1(getContext(), new ArrayList<LppStoreEntity>());

        mLppStoreRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mLppStoreRecycler.setAdapter(mLppStoreAdapter);
        mLppStoreRecycler.setNestedScrollingEnabled(false);


        /********** 一级菜单 **********/
        mChooseMenuStoreAdapter = new ChooseMenuStoreAdapter(getContext(), new ArrayList<LppStoreEntity>());

        mRecyclerViewClassify.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mRecyclerViewClassify.setAdapter(mChooseMenuStoreAdapter);

        /********** 三级菜单 **********/
        mThreeMenuAdapter = new ChooseThreeLevelStoreAdapter(getContext(), new ArrayList<LppStoreEntity>());
        mRecyclerViewContent.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerViewContent.setAdapter(mThreeMenuAdapter);

        // 设置需要显示的数据
        ArrayList<LppStoreEntity> tempLists = intent.getParcelableArrayListExtra(EXTRA_LPP_STORE);
        mLppStoreAdapter.addAll(tempLists);

        // A synthetic "全部" entry is added first, so it stays ahead of the server menus that
        // getData appends later.
        LppStoreEntity allMenu = new LppStoreEntity();
        allMenu.setId("");
        allMenu.setName("全部");
        mChooseMenuStoreAdapter.add(allMenu); //添加全部

    }

    private void getData() {
        AVCustomUser user = AVCustomUser.getCustomUser();
        if (user == null) {
            finish();
            return;
        }

        HomeController controller = new HomeController();
        // Requests the level 2 menus for mType and the current user's nh id.
        controller.getMenuList(
                2,
                mType, user.getNhId(),
                new FunctionCallback<AVBaseInfo<ArrayList<LppStoreEntity>>>() {
                    @Override
                    public void done(AVBaseInfo<ArrayList<LppStoreEntity>> info, AVException e) {
                        // Loading completes only when the result is non-null; a success with a
                        // null result leaves the load view as it was.
                        if (info != null && info.isSuccess()) {
                            ArrayList<LppStoreEntity> result = info.getResult();
                            if (result != null) {
                                mLoadView.loadComplete(1, "");
                                mChooseMenuStoreAdapter.addAll(result);
                                mChooseMenuStoreAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Network failures show a NetworkErrorView in the load view; any other
                            // failure shows the message text that showToast returns.
                            if (LeanCloudUtils.isNetworkError(e)) {
                                mLoadView.loadComplete(
                                        2,
                                        new NetworkErrorView(getContext(), mLoadView),
                                        false);
                            } else {
                                mLoadView.loadComplete(2,
                                        LeanCloudUtils.showToast(getContext(), info, e));
                            }
                        }
                    }
                });

    }

    /**
     * 从三级菜单中移除已添加的 store
     */
    private void checkThreeMenuData() {
        // Matches by id with a nested scan, for each lower-list store against every chosen store.
        // Matches are collected first and removed in one removeAll call, so the list is not
        // changed while it is being iterated.
        try {
            List<LppStoreEntity> data = mLppStoreAdapter.getData();
            if (data != null) {
                ArrayList<LppStoreEntity> tempList = new ArrayList<>();
                List<LppStoreEntity> mThreeMenuList = mThreeMenuAdapter.getData();
                for (LppStoreEntity avMenu : mThreeMenuList) {
                    boolean isAdded = false;
                    for (LppStoreEntity store : data) {
                        if (store.getId().equals(avMenu.getId())) {
                            isAdded = true;
                            break;
                        }
                    }
                    if (isAdded) {
                        tempList.add(avMenu);
                    }
                }
                mThreeMenuAdapter.removeAll(tempList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the third-level stores for the given first-level id and replaces the lower list with
     * them.
     */
    private void changeThreeLevelStore(final String type) {
        AVCustomUser user = AVCustomUser.getCustomUser();
        new HomeController().getMenuList(
                3,
                type,
                1,
                false,
                user.getNhId(),
                new FunctionCallback<AVBaseInfo<ArrayList<LppStoreEntity>>>() {
                    @Override
                    public void done(AVBaseInfo<ArrayList<LppStoreEntity>> info, AVException e) {
                        // Dismissed on every response, closing any dialog opened by the menu-data
                        // listener, whether the request succeeded or failed.
                        dismissDialog();
                        if (info != null && info.isSuccess()) {
                            if (info.getResult() != null) {
                                // Clears, refills and filters the list before a single
                                // notifyDataSetChanged, so chosen stores never appear.
                                mThreeMenuAdapter.clear();
                                mThreeMenuAdapter.addAll(info.getResult());
                                checkThreeMenuData();
                                mThreeMenuAdapter.notifyDataSetChanged();
                            }
                        } else {
                            LeanCloudUtils.showToast(getContext(), info, e);
                        }
                    }
                });
    }

    /**
     * Shown on back while sorting. Confirm saves the current grid order and finishes only on
     * success; cancel finishes without saving.
     */
    private void showGtsDialog(String content) {
        final GtsDialogFragment dialogFragment = GtsDialogFragment.getInstance("温馨提示", content, getString(R.string.cancel), getString(R.string.confirm));
        dialogFragment.setContentGravity(Gravity.CENTER);
        dialogFragment.show(getFragmentManager(), "dialog");
        dialogFragment.setDialogClickListener(new GtsDialogFragment.DialogClickListener() {
            @Override
            public void onRightClick(View view) {
                dialogFragment.dismiss();
                showDialog(false);
                ArrayList<LppStoreEntity> data = (ArrayList<LppStoreEntity>) mLppStoreAdapter.getData();
                setMenu(data, new FunctionCallback<AVBaseInfo<List<LppStoreEntity>>>() {
                    @Override
                    public void done(AVBaseInfo<List<LppStoreEntity>> info, AVException e) {
                        dismissDialog();
                        if (info != null && info.isSuccess()) {
                            checkChangeLppStore(info.getResult());
                            finish();
                        } else {
                            LeanCloudUtils.showToast(getContext(), info, e);
                        }

                    }
                });
            }

            @Override
            public void onLeftClick(View view) {
                dialogFragment.dismiss();
                CustomLppStoreActivity.this.finish();
            }
        });
    }

    /**
     * Turns the entities into their ids in list order, so the order of the grid is the order sent
     * to setMyMenu.
     */
    private void setMenu(List<LppStoreEntity> mNewList, FunctionCallback<AVBaseInfo<List<LppStoreEntity>>> callback) {
        ArrayList<String> mServices = new ArrayList<>();
        for (LppStoreEntity menu : mNewList) {
            mServices.add(menu.getId());
        }

        HomeController.setMyMenu(mType, mServices, callback);
    }

    private void checkChangeLppStore(List<LppStoreEntity> list) {
        // Broadcasts only a non-empty result; a null or empty list is just logged.
        if (list != null && !list.isEmpty()) {
            Intent intent = new Intent();
            intent.setAction("content://cn.lanberen.smartcommunity/lpp/store/change/1");
            intent.putParcelableArrayListExtra("key_lpp_store_menu", (ArrayList<? extends Parcelable>) list);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        } else {
            LogUtils.d(TAG, "list = " + list);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is held while sorting so the unsaved order can be saved or discarded through the
        // dialog.
        if (mLppStoreAdapter.isSorting()) {
            showGtsDialog("当前图标在编辑状态下，是否保存？");
        } else {
            super.onBackPressed();
        }
    }
}
