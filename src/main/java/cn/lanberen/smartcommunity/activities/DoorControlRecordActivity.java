/*
 * Shows a paged list of lock-opening records that the user can pull down to reload from the start
 * or pull up to load the next page. The activity builds the RecyclerView and an empty adapter,
 * wires the refresh and reload listeners, then requests the first page at once. getData asks
 * GuestController for the page held in mPageEntity. Its callback appends the records, advances the
 * page, and switches the refresh layout between top-only and both directions by comparing the
 * loaded item count with the server's total. On failure it shows an inline error when the list is
 * empty, or a toast when items are already shown.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.entities.PageEntity;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.DoorControlRecordAdapter;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.GuestController;
import cn.lanberen.smartcommunity.entities.AVDoorControlRecord;
import cn.lanberen.smartcommunity.entities.ListEntity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

/**
 * 开锁记录
 */
public class DoorControlRecordActivity extends BaseActivity {
    private String TAG = DoorControlRecordActivity.class.getSimpleName();

    private SwipyRefreshLayout mRefreshLayout;

    private RecyclerView mRecyclerView;
    private DoorControlRecordAdapter mAdapter;
    private LoadView mLoadView;

    /**
     * Paging cursor shared by getData and the refresh listener. A pull-down replaces it with a
     * fresh instance so the next request starts over, and getData advances it only after a
     * successful, non-empty page.
     */
    private PageEntity mPageEntity = new PageEntity();

    /**
     * Launches the record list; it needs no extras.
     */
    public static void startAct(Context context) {
        Intent intent = new Intent(context, DoorControlRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_control_record);
        initAppBarLayout();

        // Views are looked up first because initView, initData and setEvent use them. getData runs
        // last because it needs mAdapter to exist.
        findView();
        initView();
        initData();
        setEvent();

        getData();
    }

    private void findView() {
        mRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLoadView = (LoadView) findViewById(R.id.load_view);
    }

    private void setEvent() {
        mRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull from the top discards the paging state, so getData treats the request as
                // a first page and clears the list.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    mPageEntity = new PageEntity();
                    getData();
                } else {
                    // A pull from the bottom keeps the current cursor, so the next page is
                    // requested and appended.
                    getData();
                }
            }
        });
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                getData();
            }
        });
    }

    private void initView() {
        setTitle("开锁记录");
        // 1>.设置layoutManger 布局
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
    }

    private void initData() {
        // 3>.设置数据
        mAdapter = new DoorControlRecordAdapter(this, new ArrayList<AVDoorControlRecord>());
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {

    }

    private void getData() {
        // On a first-page request the old rows are removed and the loading view is shown before
        // the network call starts.
        if (mPageEntity.isFirstPage()) {
            mAdapter.clear();
            mLoadView.startLoading();
        }

        new GuestController().getOpenLockList(mPageEntity, new FunctionCallback<AVBaseInfo<ListEntity<AVDoorControlRecord>>>() {
            @Override
            public void done(AVBaseInfo<ListEntity<AVDoorControlRecord>> object, AVException e) {
                // The refresh spinner is stopped on both the success and failure paths.
                mRefreshLayout.setRefreshing(false);
                if (object != null && object.isSuccess()) {
                    // The list is cleared again when the response arrives, so a first page never
                    // lands on top of rows added since the request was made.
                    if (mPageEntity.isFirstPage()) {
                        mAdapter.clear();
                    }

                    ListEntity<AVDoorControlRecord> listEntity = object.getResult();
                    ArrayList<AVDoorControlRecord> records = listEntity.getResult();
                    // The page advances only when records arrive. An empty result leaves the
                    // cursor unchanged, so the next bottom pull asks for the same page.
                    if (records != null && records.size() > 0) {
                        boolean result = mAdapter.addAll(records);
                        mAdapter.notifyDataSetChanged();
                        LogUtils.d(TAG, "kai + result ==" + result);
                        mPageEntity.increment();
                        mLoadView.loadComplete(1, getString(R.string.no_data));
                    } else {
                        mLoadView.loadComplete(2, getString(R.string.no_data));
                    }

                    // If the server reports 25 records in total and the adapter now holds 25, only
                    // pull-down stays enabled. With 20 held, pulling up is also allowed.
                    if (mAdapter.getItemCount() >= listEntity.getCount()) {
                        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    } else {
                        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    }
                } else {
                    // An error replaces the content only when nothing is shown yet; otherwise the
                    // loaded rows stay and a toast reports the failure.
                    if (mAdapter.getItemCount() == 0) {
                        if (LeanCloudUtils.isNetworkError(e)) {
                            mLoadView.loadComplete(2, new NetworkErrorView(getContext(), mLoadView), false);
                        } else {
                            mLoadView.loadComplete(2, LeanCloudUtils.getErrorMessage(getContext(), object, e));
                        }
                    } else {
                        LeanCloudUtils.showToast(getContext(), object, e);
                    }
                }
            }
        });
    }
}
