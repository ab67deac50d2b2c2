/*
 * Lists the current user's orders for one status given in the fragment arguments, fetching them
 * through GoodsController on every resume. The status is read in onCreateView, before the first
 * onResume fetch. Each successful response replaces the adapter with a fresh MyOrderAdapter, whose
 * item clicks open the order details screen with the tapped item. The LoadView shows loading, then
 * an empty-list message, a network error view, a server error message or the list.
 */
package cn.lanberen.smartcommunity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.base.BaseFragment;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.OrderDetailsActivity;
import cn.lanberen.smartcommunity.adapter.MyOrderAdapter;
import cn.lanberen.smartcommunity.controller.GoodsController;
import cn.lanberen.smartcommunity.entities.AVGmOrderItem;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;

public class OrderFragment extends BaseFragment {

    @BindView(id = R.id.recycler_view)
    private RecyclerView mRecyclerView;

    @BindView(id = R.id.load_view)
    private LoadView mLoadView;

    /**
     * Set from arguments in initData and passed unchanged to the request and the adapter.
     */
    private int mOrderStatus;

    /**
     * Guards getData so that a resume while a request is pending does not start a second one.
     */
    private boolean isLoading ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_list, container, false);
        // Must come before initView, which uses the RecyclerView field this call fills.
        ViewUtils.findView(this,view);
        initView();
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initData() {
        mOrderStatus = getArguments().getInt("order_status");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than once in onCreateView reloads the list each time the fragment
        // returns to the foreground, such as after leaving the details screen.
        getData();
    }

    private void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mBaseActivity));
    }

    public void getData(){
        if (!isLoading) {
            isLoading = true;
            mLoadView.startLoading();
            new GoodsController().getMyOrderList(mOrderStatus, new FunctionCallback<AVBaseInfo<ArrayList<AVGmOrderItem>>>() {

                @Override
                public void done(AVBaseInfo<ArrayList<AVGmOrderItem>> arrayListAVBaseInfo, AVException e) {
                    // Cleared first in both branches, so a failed request does not block the next
                    // getData call.
                    isLoading = false;
                    if (arrayListAVBaseInfo != null && arrayListAVBaseInfo.isSuccess()) {
                        // A new adapter per response replaces the old list whole rather than
                        // merging items.
                        final MyOrderAdapter adapter = new MyOrderAdapter(OrderFragment.this,mBaseActivity, mOrderStatus, arrayListAVBaseInfo.getResult());
                        mRecyclerView.setAdapter(adapter);
                        adapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
                            @Override
                            public void onItemClick(ViewHolder holder, int position) {
                                AVGmOrderItem avGmOrderItem = adapter.getItem(position);
                                Intent intent = new Intent(mBaseActivity, OrderDetailsActivity.class);
                                intent.putExtra("order_item",avGmOrderItem);
                                startActivity(intent);
                            }
                        });
                        // The empty case and both failure cases pass 2 to loadComplete; only a
                        // non-empty list passes 1.
                        if (adapter.getItemCount() == 0){
                            mLoadView.loadComplete(2, "暂无数据");
                        }else {
                            mLoadView.loadComplete(1, "");
                        }
                    } else {
                        // A network failure gets a dedicated error view in place of a text
                        // message.
                        if (LeanCloudUtils.isNetworkError(e)){

                            mLoadView.loadComplete(2,new NetworkErrorView(getContext()),false);
                        }else {
                            mLoadView.loadComplete(2, LeanCloudUtils.getErrorMessage(getContext(), arrayListAVBaseInfo, e));
                        }
                    }
                }

            });
        }
    }

    /**
     * The key must match the one initData reads; a fragment made without this factory has no
     * arguments and fails there.
     */
    public static Fragment getInstance(int status) {
        OrderFragment fragment = new OrderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("order_status",status);
        fragment.setArguments(bundle);
        return fragment;
    }

    public int getOrderStatus() {
        return mOrderStatus;
    }

}
