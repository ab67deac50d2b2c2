/*
 * Shows a paged list of complaint and repair records fetched through RepairController.feedList,
 * filtered by the int array of record types in the launching intent. onCreate binds the views,
 * creates the adapter, wires the listeners and then requests the first page. mPageEntity is the
 * shared paging state: pulling from the top replaces it so the next response restarts the list,
 * and pulling from the bottom reuses it to fetch the following page. After each response the
 * refresh direction is limited to TOP once the adapter holds at least the count the server
 * reports. Tapping a row opens ComplaintAndRepairRecordDetailActivity with that row's id and type
 * string.
 */
package cn.lanberen.smartcommunity.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.entities.PageEntity;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.ComplaintRecordAdapter;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.RepairController;
import cn.lanberen.smartcommunity.entities.AVRepair;
import cn.lanberen.smartcommunity.entities.ListEntity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

/**
 * Description 投诉记录列表页面
 */
public class ComplaintAndRepairRecordActivity extends BaseActivity {

  private static final String EXTRA_RECORD_TYPE_PARAMS = "recordTypes";

  private String TAG = ComplaintAndRepairRecordActivity.class.getSimpleName();

  private LoadView mLoadView;

  private ComplaintRecordAdapter mAdapter;

  /**
   * Paging state read by getData and advanced only after a page with rows arrives; replacing it is
   * how a top pull restarts from the first page.
   */
  private PageEntity mPageEntity = new PageEntity();

  private SwipyRefreshLayout mRefreshLayout;

  private RecyclerView mRecyclerView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_door_control_record);
    initAppBarLayout();
    // findView must run before initView and initData, which use mRecyclerView, and initData must
    // run before setEvent, which registers a click listener on mAdapter.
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
        // A top pull restarts paging; any other direction loads the next page with the current
        // paging state.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
          mPageEntity = new PageEntity();
          getData();
        } else {
          getData();
        }
      }
    });
    mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
      @Override public void onReloadData() {
        getData();
      }
    });

    mAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
      @Override public void onItemClick(ViewHolder holder, int position) {
        LogUtils.d(TAG, mAdapter.getItem(position).getId());
        LogUtils.d(TAG, mAdapter.getItem(position).getTypeString());
        ComplaintAndRepairRecordDetailActivity.startActivityById(ComplaintAndRepairRecordActivity.this,
          mAdapter.getItem(position).getId(), mAdapter.getItem(position).getTypeString());

      }
    });
  }

  private void initView() {
    setTitle("历史记录");
    if (getIntent() == null) {
      finish();
    } else {
      LinearLayoutManager manager = new LinearLayoutManager(getContext());
      manager.setOrientation(LinearLayoutManager.VERTICAL);
      mRecyclerView.setLayoutManager(manager);
    }
  }

  private void initData() {
    mAdapter = new ComplaintRecordAdapter(this, new ArrayList<AVRepair>());
    mRecyclerView.setAdapter(mAdapter);
  }

  /**
   * On the first page the list is emptied and the loading indicator shown before the request, so
   * old rows are not visible while it runs.
   */
  private void getData() {
    if (mPageEntity.isFirstPage()) {
      mAdapter.clear();
      mLoadView.startLoading();
    }
    int[] records = getIntent().getIntArrayExtra(EXTRA_RECORD_TYPE_PARAMS);
    RepairController.feedList(mPageEntity, records,
      new FunctionCallback<AVBaseInfo<ListEntity<AVRepair>>>() {
        @Override public void done(AVBaseInfo<ListEntity<AVRepair>> info, AVException e) {
          // The spinner is stopped for success and failure alike.
          mRefreshLayout.setRefreshing(false);
          if (info != null && info.isSuccess()) {
            // A second clear on the response keeps a first page from being appended to rows the
            // adapter gained while the request was running.
            if (mPageEntity.isFirstPage()) {
              mAdapter.clear();
            }
            ListEntity<AVRepair> listEntity = info.getResult();
            final ArrayList<AVRepair> list = listEntity.getResult();
            if (list != null && list.size() > 0) {
              boolean result = mAdapter.addAll(list);
              mAdapter.notifyDataSetChanged();
              LogUtils.d(TAG, "bin + result ==" + result);
              // Advancing only when rows arrived means an empty page leaves the position
              // unchanged, so the next bottom pull asks for the same page again.
              mPageEntity.increment();
              mLoadView.loadComplete(1, getString(R.string.no_data));
            } else {
              mLoadView.loadComplete(2, getString(R.string.no_data));
            }
            LogUtils.d(TAG, "bin + mAdapter.getItemCount() ==" + mAdapter.getItemCount());
            // Example: the server reports a count of 25; holding 25 after three pages allows only
            // top pulls, while holding 20 keeps bottom pulls enabled for more.
            if (listEntity != null && mAdapter.getItemCount() >= listEntity.getCount()) {
              mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            } else {
              mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
            }
          } else {
            // With no rows shown the error replaces the list in the load view, as a network error
            // view or a message; with rows already shown only a toast appears, so the loaded rows
            // stay.
            if (mAdapter.getItemCount() == 0) {
              if (LeanCloudUtils.isNetworkError(e)) {
                mLoadView
                    .loadComplete(2, new NetworkErrorView(getContext(), mLoadView),
                        false);
              } else {
                mLoadView.loadComplete(2,
                    LeanCloudUtils.getErrorMessage(getContext(), info, e));
              }
            } else {
              LeanCloudUtils.showToast(getContext(), info, e);
            }
          }
        }
      });
  }

  @Override public void onClick(View v) {

  }
}
