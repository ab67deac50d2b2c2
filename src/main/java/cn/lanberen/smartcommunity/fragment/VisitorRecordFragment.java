/*
 * Lists a visitor history of a given type in pages fetched from the server, inside a swipe layout
 * whose pull-up direction is enabled only while more rows remain. getData sends the current page
 * to GuestController and merges the reply into mList, which backs the adapter. Creation, refresh
 * and a pull down start from a new PageEntity, while a pull up and the load view's retry reuse the
 * current one. Tapping a row opens the detail screen for a result, and a RESULT_OK return reloads
 * this list and asks the host activity to refresh its fragments.
 */
package cn.lanberen.smartcommunity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.adapter.BaseAdapter;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.entities.PageEntity;
import cn.lanberen.lib.utils.DateUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.GuestDetailActivity;
import cn.lanberen.smartcommunity.activities.VisitorRecordActivity;
import cn.lanberen.smartcommunity.base.BaseFragment;
import cn.lanberen.smartcommunity.controller.GuestController;
import cn.lanberen.smartcommunity.entities.AVVisitor;
import cn.lanberen.smartcommunity.entities.ListEntity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

public class VisitorRecordFragment extends BaseFragment {

    private static String TAG = VisitorRecordActivity.class.getSimpleName();

    private SwipyRefreshLayout mRefreshLayout;

    private RecyclerView mRecyclerView;

    private BaseAdapter mAdapter;

    private LoadView mLoadView;

    public ArrayList<AVVisitor> mList = new ArrayList<>();

    /**
     * The current paging position. getData advances it only after a page that contained rows, and
     * it is replaced to restart paging.
     */
    private PageEntity mPageEntity;

    /**
     * Read from the arguments in initView. It is sent with every server query and passed on to the
     * detail screen.
     */
    private int mType;

    public static VisitorRecordFragment getInstance(int type) {
        VisitorRecordFragment myFragment = new VisitorRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    public void getData() {
        GuestController controller = new GuestController();
        controller.getHisVisitorList(mPageEntity, mType, new FunctionCallback<AVBaseInfo<ListEntity<AVVisitor>>>() {
            @Override
            public void done(AVBaseInfo<ListEntity<AVVisitor>> info, AVException e) {
                // Stops the refresh spinner for every outcome, success or failure.
                mRefreshLayout.setRefreshing(false);
                if (info != null && info.isSuccess()) {
                    // A page number of zero marks a first-page reply, so old rows are dropped
                    // before appending. Later pages only append.
                    if (mPageEntity.getPageNum() == 0) mList.clear();
                    ListEntity<AVVisitor> listEntity = info.getResult();
                    ArrayList<AVVisitor> list = listEntity.getResult();
                    if (list != null && list.size() > 0) {
                        boolean result = mList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        LogUtils.d(TAG, "bin + result ==" + result);
                        // The page advances only when rows arrived, so after an empty reply the
                        // next request asks for the same page again.
                        mPageEntity.increment();
                        // The load view gets 1 when this reply had rows and 2 when it had none,
                        // each time with the no-data text.
                        mLoadView.loadComplete(1, getString(R.string.no_data));
                    } else {
                        mAdapter.notifyDataSetChanged();
                        mLoadView.loadComplete(2, getString(R.string.no_data));
                    }
                    LogUtils.d(TAG, "bin + mAdapter.getItemCount() ==" + mAdapter.getItemCount());

                    //全部数据
                    if (mList.size() >= listEntity.getCount()) {
                        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    } else {
                        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    }

                } else {
                    // On failure an empty list is replaced by the load view's error state, either
                    // a network error view or the server's message. When rows are already shown
                    // they stay, and a toast reports the error.
                    if (mAdapter.getItemCount() == 0) {
                        if (LeanCloudUtils.isNetworkError(e)) {
                            mLoadView.loadComplete(2, new NetworkErrorView(getContext(), mLoadView), false);
                        } else {
                            mLoadView.loadComplete(2, LeanCloudUtils.getErrorMessage(getContext(), info, e));
                        }
                    } else {
                        LeanCloudUtils.showToast(getContext(), info, e);
                    }
                }
            }
        });



    }

    public void refresh() {
        // Restarts paging with a new PageEntity. mList is only cleared inside getData, once a
        // successful reply reports page zero.
        mPageEntity = new PageEntity();
        getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            LogUtils.d(TAG, "requestCode ===" + requestCode);
            switch (requestCode){
                // REQUEST_DETAIL is the request code used when opening GuestDetailActivity below. The cast
                // assumes the host activity is a VisitorRecordActivity.
                case VisitorRecordActivity.REQUEST_DETAIL:
                    refresh();
                    ((VisitorRecordActivity) mBaseActivity).refreshFragmentData();
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitor_item_record, null);
        findView(view);
        initView();
        setEvent();
        return view;
    }

    private void findView(View view) {
        mRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.refresh_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mLoadView = (LoadView) view.findViewById(R.id.load_view);
    }

    private void setEvent() {
        mRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull down restarts paging. A pull up keeps the current page, which getData
                // advanced after the last non-empty reply, so it fetches the next page.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    mPageEntity = new PageEntity();
                    getData();
                } else {
                    getData();
                }
            }
        });
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                // Retries with the paging state left by the last attempt.
                getData();
            }
        });
    }

    private void initView() {
        // A single span makes the grid a one-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mBaseActivity, 1));
        // Requires the arguments set by getInstance, because getArguments is used without a null
        // check.
        mType = getArguments().getInt("type");
        mAdapter = new BaseAdapter(getContext()) {
            @Override
            public AVVisitor getItem(int position) {
                return mList.get(position);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                TextView name = holder.getView(R.id.tv_visitor_name);
                AVVisitor item = getItem(position);
                name.setText(getItem(position).getVisitorname());
                TextView date = holder.getView(R.id.tv_visit_date);
                // Only a positive time is formatted. Otherwise the date view is left as it is.
                if (item.getTime() > 0){
                    date.setText(DateUtils.formatDate(item.getTime(), "yyyy-MM-dd"));
                }
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(mLayoutInflater.inflate(R.layout.item_visitor_record, parent, false));
            }

            @Override
            public int getItemCount() {
                return mList.size();
            }
        };
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mBaseActivity, GuestDetailActivity.class);
                // The detail screen gets the visitor's id and this list's type. It is launched
                // with REQUEST_DETAIL, which onActivityResult handles.
                intent.putExtra("id", mList.get(position).getId());
                intent.putExtra("type", mType);
                startActivityForResult(intent, VisitorRecordActivity.REQUEST_DETAIL);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Paging state must exist before the first getData call, which reads it.
        mPageEntity = new PageEntity();
        getData();
    }
}
