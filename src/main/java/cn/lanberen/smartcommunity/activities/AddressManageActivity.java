/*
 * Fetches the user's address list from the server and puts one fragment in the container: an
 * address list when there are addresses, otherwise a fragment with no addresses. The LoadView
 * reload action and every onRestart run the same fetch. The fetched list is kept so fragments can
 * read it through getAddressList.
 */
package cn.lanberen.smartcommunity.activities;

import android.os.Bundle;
import android.view.View;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.base.BaseFragment;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.NeighborhoodController;
import cn.lanberen.smartcommunity.entities.AVAddressInfo;
import cn.lanberen.smartcommunity.fragment.AddressListFragment;
import cn.lanberen.smartcommunity.fragment.AddressNoFragment;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址管理: 有地址时显示地址列表, 否则提示去申请门禁
 */
public class AddressManageActivity extends BaseActivity {
    private LoadView mLoadView;
    private List<AVAddressInfo> mAddressList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manage);
        initAppBarLayout();
        setTitle(R.string.address_manage);
        mIvPersonCenter.setVisibility(View.GONE);
        mIvMessage.setVisibility(View.GONE);
        mLoadView = (LoadView) findViewById(R.id.load_view);
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                getData();
            }
        });
        getData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 申请门禁或邀请后地址可能变化
        getData();
    }

    private void getData() {
        NeighborhoodController.getMyAddressList(new FunctionCallback<AVBaseInfo<ArrayList<AVAddressInfo>>>() {
            @Override
            public void done(AVBaseInfo<ArrayList<AVAddressInfo>> info, AVException e) {
                // The callback can arrive after the activity is destroyed; committing a
                // transaction then would throw, so it returns early.
                if (getSupportFragmentManager().isDestroyed()) {
                    return;
                }
                if (info != null && info.isSuccess()) {
                    // Success completes the load view with state 1; a failure uses state 2 with
                    // the server's error message.
                    mLoadView.loadComplete(1, null);
                    mAddressList = info.getResult();
                    // A null result and an empty list both pick the no-address fragment.
                    BaseFragment fragment = mAddressList == null || mAddressList.isEmpty()
                            ? new AddressNoFragment() : new AddressListFragment();
                    // 选中的 fragment 才能收到 onViewClick
                    fragment.setSelected(true);
                    // replace drops the fragment added by the previous fetch.
                    // commitAllowingStateLoss lets the commit run even when the callback lands
                    // after state is saved.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fly_container, fragment).commitAllowingStateLoss();
                } else {
                    mLoadView.loadComplete(2, LeanCloudUtils.getErrorMessage(getContext(), info, e));
                }
            }
        });
    }

    public List<AVAddressInfo> getAddressList() {
        return mAddressList;
    }
}
