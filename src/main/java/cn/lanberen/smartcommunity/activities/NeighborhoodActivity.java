/*
 * Shows the signed-in user's neighborhoods in a vertical list and lets the user pick one as their
 * main neighborhood. onCreate wires the views, attaches an initially empty adapter, and then calls
 * getData, which fills the adapter from NeighborhoodController.getMyNhList. LoadView reports the
 * result of each fetch, and its reload listener and onActivityResult both call getData again.
 * Changing the main neighborhood updates the adapter and the cached AVCustomUser together, so both
 * hold the same objectId.
 */
package cn.lanberen.smartcommunity.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.MyNeighborhoodAdapter;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.NeighborhoodController;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;

public class NeighborhoodActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "NeighborhoodActivity";
    public static final int REQUEST_CODE_CHOOSE_AREA = 5;
    public static final int REQUEST_CODE_QUIT_VILLAGE = 3;
    private MyNeighborhoodAdapter mNeighborhoodAdapter;
    private RecyclerView mRecyclerView;
    private LoadView mLoadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_village_my);
        initAppBarLayout();
        findView();
        initView();
        setEvent();
        // getData runs last because its callback writes into mNeighborhoodAdapter and mLoadView,
        // which initView and findView must already have set.
        getData();
    }

    private void findView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.village_recycler);
        mLoadView = (LoadView) findViewById(R.id.load_view);
    }

    private void initView() {
        setTitle(R.string.title_village);
        mTextView1.setText(R.string.village_manger);
        mTextView1.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts empty, and each getData response replaces its contents.
        mNeighborhoodAdapter = new MyNeighborhoodAdapter(this, new ArrayList<AVNeighborhood>());
        mRecyclerView.setAdapter(mNeighborhoodAdapter);
    }

    /**
     * Fetches the user's neighborhoods and reports the outcome to mLoadView: state 1 when a result
     * arrives, and state 2 with a message or error view otherwise.
     */
    private void getData() {
        NeighborhoodController.getMyNhList(new FunctionCallback<AVBaseInfo<AVNeighborhood>>() {
            @Override
            public void done(AVBaseInfo<AVNeighborhood> avNhBaseInfo, AVException e) {
                // Clearing before the outcome is checked means a failed reload leaves an empty
                // list rather than stale rows.
                mNeighborhoodAdapter.clear();
                if (avNhBaseInfo != null && avNhBaseInfo.isSuccess()){
                    if(avNhBaseInfo.getResult() != null){
                        ArrayList<AVNeighborhood> neighborhoodList = avNhBaseInfo.getResult().getNhList();
                        mNeighborhoodAdapter.addAll(neighborhoodList);
                        // The main neighborhood from the same response is passed to the adapter,
                        // so the adapter can mark that row among the ones just added.
                        mNeighborhoodAdapter.setMainVillage(avNhBaseInfo.getResult().getMainNh());
                        mLoadView.loadComplete(1, "");
                    } else {
                        // A successful response with no result body counts as "no data", not as an
                        // error.
                        mLoadView.loadComplete(2, getString(R.string.no_data));
                    }
                } else {
                    if(LeanCloudUtils.isNetworkError(e)){
                        // Network failures get a NetworkErrorView built with mLoadView; other
                        // failures use the message returned by LeanCloudUtils.showToast.
                        mLoadView.loadComplete(2, new NetworkErrorView(
                                getContext(), mLoadView), false);
                    } else {
                        mLoadView.loadComplete(2, LeanCloudUtils.showToast(getContext(),
                                avNhBaseInfo, e));
                    }
                }
            }
        });
    }



    private void setEvent() {
        /*小区管理*/
        mTextView1.setOnClickListener(this);

        mNeighborhoodAdapter.setOnNeighborhoodClickListener(new MyNeighborhoodAdapter.OnNeighborhoodClickListener() {
            @Override
            public void deleteNeighborhood(String objectId, int position) {

            }

            @Override
            public void changeNeighborhood(final String objectId) {
                // The dialog opens before the request, and dismissDialog runs first in the
                // callback on both branches, so it never stays open.
                showDialog(false);
                NeighborhoodController.changeMyNhs(objectId, new FunctionCallback<AVBaseInfo<AVNeighborhood>>() {
                    @Override
                    public void done(AVBaseInfo<AVNeighborhood> avNhBaseInfo, AVException e) {
                        dismissDialog();
                        if (avNhBaseInfo != null && avNhBaseInfo.isSuccess()){
                            // The adapter is updated from the clicked objectId, not from the
                            // response body.
                            mNeighborhoodAdapter.setMainVillage(objectId);
                            // The cached user's neighborhood id is updated too, so code that reads
                            // AVCustomUser later sees the new main neighborhood.
                            AVCustomUser.getCustomUser().setNhId(objectId);
                            showToast(R.string.toast_change_village_success);
                            LogUtils.d(TAG, "xiaode"+ AVCustomUser.getCustomUser().getNhId());
                        }else{
                            LogUtils.d(TAG, String.valueOf(e), e);
                            LeanCloudUtils.showToast(getContext(), avNhBaseInfo, e);
                        }
                    }
                });
            }
        });

        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                // Reload calls the same getData, so a retry clears and refills the list as the
                // first load did.
                getData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK triggers a refresh, whatever the request code; NeighborhoodDetailActivity
        // returns RESULT_OK after a successful quit.
        if (resultCode == Activity.RESULT_OK) {
            // 退出小区成功，然后重新刷新列表
            mLoadView.startLoading();
            getData();
        }
    }
}
