/*
 * Shows the current user's family members as a paged list fetched through
 * BusinessController.getFamilyMemberList, with pull-down refresh and pull-up loading. mPageEntity
 * holds the page that a pull-up should request next. The first load, a refresh and the reload
 * action all start from a new PageEntity instead. getData's callback updates the list, the page
 * cursor, the allowed swipe directions and the LoadView state together, and tapping a row opens
 * ClanInformationActivity for that entry.
 */
package cn.lanberen.usercenter.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.entities.PageEntity;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.usercenter.R;
import cn.lanberen.usercenter.adapter.ClanAdapter;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.usercenter.controller.BusinessController;
import cn.lanberen.usercenter.entities.ClanEntity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

public class MyClanActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private ClanAdapter mClanAdapter;
    /**
     * Cursor for the next page; only a successful response replaces it, so after a failure a
     * pull-up retries the same page.
     */
    private PageEntity mPageEntity = new PageEntity();
    private LoadView mLoadView;
    private SwipyRefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_clan);
        initAppBarLayout();
        findView();
        initView();
        setEvent();
        getData(new PageEntity());
    }

    private void findView() {
        mLoadView = (LoadView) findViewById(R.id.load_view);
        mRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    private void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mClanAdapter = new ClanAdapter(this, new ArrayList<ClanEntity>());
        mRecyclerView.setAdapter(mClanAdapter);
        mIvMessage.setVisibility(View.GONE);
        mIvPersonCenter.setVisibility(View.VISIBLE);
        setTitle("我的族员");
    }

    private void setEvent(){

        mRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {    //下拉刷新
                    getData(new PageEntity());
                } else {
                    // Pulling up continues from the stored cursor.
                    getData(mPageEntity);
                }
            }
        });

        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            /**
             * 再次加载数据
             */
            @Override
            public void onReloadData() {
                getData(new PageEntity());
            }
        });

        mClanAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, int position) {
                // The adapter item is cast to ClanEntity because the list is filled only with
                // ClanEntity results.
                ClanEntity clanEntity = (ClanEntity) mClanAdapter.getItem(position);
                ClanInformationActivity.startActivity(getContext(), clanEntity);
            }
        });
    }

    private void getData(final PageEntity pageEntity){
        new BusinessController().getFamilyMemberList(pageEntity, new FunctionCallback<AVBaseInfo<ArrayList<ClanEntity>>>() {
            @Override
            public void done(AVBaseInfo<ArrayList<ClanEntity>> object, AVException e) {
                // The spinner is stopped first so that it clears on success and on failure alike.
                mRefreshLayout.setRefreshing(false);
                if (object != null && object.isSuccess()) {
                    // Adopting the requested page object means a pull-up request, which passes
                    // mPageEntity itself, is advanced by the increment below.
                    mPageEntity = pageEntity;
                    if (mPageEntity.isFirstPage()) {
                        // A first-page response replaces the list instead of appending to it.
                        mClanAdapter.clear();
                    }
                    ArrayList<ClanEntity> result = object.getResult();
                    if (result != null && !result.isEmpty()) {
                        // The cursor moves on only when rows came back, so an empty page is
                        // requested again next time.
                        mPageEntity.increment();
                        mClanAdapter.addAll(result);
                    }
                    // A full page suggests more data, so pull-up is enabled: with a page size of
                    // 10, 10 rows gives BOTH while 7 rows leaves only TOP.
                    if (result != null && result.size() == pageEntity.getSize()){
                        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    }else {
                        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    }
                    // The load view is told whether the list ended up empty, and gets the no-data
                    // text in that case.
                    if (mClanAdapter.getItemCount() == 0) {
                        mLoadView.loadComplete(2, getString(R.string.no_data));
                    }else {
                        mLoadView.loadComplete(1, "");
                    }
                }else{
                    // With nothing on screen, the error takes the list's place inside the load
                    // view, either as a network error view or as a message; when rows are already
                    // shown they stay, and a toast reports the failure.
                    if (mClanAdapter.getItemCount() == 0) {
                        if (LeanCloudUtils.isNetworkError(e)) {
                            mLoadView.loadComplete(2, new NetworkErrorView(getContext(), mLoadView), false);
                        }else {
                            mLoadView.loadComplete(2, LeanCloudUtils.getErrorMessage(getContext(), object, e));
                        }
                    }else {
                        LeanCloudUtils.showToast(getContext(), object, e);
                    }
                }
            }
        });
    }

}
