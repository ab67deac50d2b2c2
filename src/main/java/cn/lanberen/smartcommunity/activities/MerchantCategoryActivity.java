/*
 * Lists the sub-categories under a store category passed in the intent and records the device
 * location for later merchant lists. onCreate sets up the app bar, then starts a location request
 * whose first result is saved as lat/lon strings in the "amap" preferences, builds the empty
 * adapter, wires the item click and requests the list. An item click reads those saved
 * coordinates, defaulting to "0", and opens MerchantListActivity with the entry's id, the "type"
 * extra (default 3), the coordinates and the entry. onDestroy releases the location helper that
 * startLocation created.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.utils.PreferenceUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.MerchantBigCategoryAdapter;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.HomeController;
import cn.lanberen.smartcommunity.controller.LocationHelper;
import cn.lanberen.smartcommunity.entities.LppStoreEntity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;

public class MerchantCategoryActivity extends BaseActivity {

    private static final String TAG = "MerchantSettledActivity";

    @BindView(id = R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @BindView(id = R.id.load_view)
    private LoadView mLoadView;

    private MerchantBigCategoryAdapter mMerchantBigCategoryAdapter;
    private LocationHelper mLocationHelper;

    /**
     * "store" is read back in initView and getData, "type" only when an item is clicked.
     */
    public static void startActivity(Context context, int type,LppStoreEntity lppStoreEntity) {
        Intent intent = new Intent(context, MerchantCategoryActivity.class);
        intent.putExtra("store", lppStoreEntity);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_category);

        initAppBarLayout();
        startLocation();
        initView();
        setEvent();
        getData();
    }

    /**
     * The helper exists here because startLocation runs before initView in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationHelper.destroyLocation();
    }

    private void initView() {

        Intent intent = getIntent();
        // A missing intent or "store" extra finishes the activity instead of showing the list.
        if (intent == null) {
            finish();
        } else {

            LppStoreEntity mLppStoreEntity = intent.getParcelableExtra("store");
            if(mLppStoreEntity == null){
                finish();
            } else {
                setTitle(mLppStoreEntity.getName());
                intent.getStringExtra("store_type");
                // The adapter starts empty; getData appends the fetched entries to it.
                mMerchantBigCategoryAdapter = new MerchantBigCategoryAdapter(getContext(), new ArrayList<LppStoreEntity>());
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                mRecyclerView.setAdapter(mMerchantBigCategoryAdapter);
            }

        }
    }

    private void setEvent() {
        mMerchantBigCategoryAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder viewHolder, int position) {
                LppStoreEntity lppStoreEntity = mMerchantBigCategoryAdapter.getItem(position);
                // Before any location fix these read "0", so the next screen gets 0.0 for both
                // coordinates.
                String lat = PreferenceUtils.getString(getContext(), "amap", "lat", "0");
                String lon = PreferenceUtils.getString(getContext(), "amap", "lon", "0");
                MerchantListActivity.startActivity(getContext(), lppStoreEntity.getId(), getIntent().getIntExtra("type", 3), Double.parseDouble(lat), Double.parseDouble(lon), lppStoreEntity);
            }
        });
    }

    private void getData() {
        AVCustomUser user = AVCustomUser.getCustomUser();
        LppStoreEntity mLppStoreEntity = getIntent().getParcelableExtra("store");
        HomeController controller = new HomeController();
        // Asks for the list under the passed store's id and the current user's nhId; a non-null
        // result is appended, and the failure branches match the merchant page's, with no reload
        // listener set here.
        controller.getMenuList(3, mLppStoreEntity.getId(), 1, false, user.getNhId(), new FunctionCallback<AVBaseInfo<ArrayList<LppStoreEntity>>>() {
            @Override
            public void done(AVBaseInfo<ArrayList<LppStoreEntity>> info, AVException e) {
                if (info != null && info.isSuccess()) {
                    mLoadView.loadComplete(1, "");

                    if (info.getResult() != null) {
                        mMerchantBigCategoryAdapter.addAll(info.getResult());
                    }
                } else if (LeanCloudUtils.isNetworkError(e)) {
                    // 网络异常
                    mLoadView.loadComplete(2, new NetworkErrorView(getContext(),
                            mLoadView), false);
                } else {
                    // 数据获取失败
                    mLoadView.loadComplete(2, LeanCloudUtils.getErrorMessage(
                            getContext(), info, e));
                }

            }
        });
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        mLocationHelper = new LocationHelper(getApplication());
        mLocationHelper.startLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Stops after the first callback, success or not, so at most one fix is taken;
                // coordinates are stored only when the error code is 0.
                mLocationHelper.stopLocation();
                if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                    amapLocation.getLocationType();
                    double lat = amapLocation.getLatitude();//获取纬度
                    double lon = amapLocation.getLongitude();//获取经度
                    PreferenceUtils.putString(getContext(), "amap", "lat", String.valueOf(lat));
                    PreferenceUtils.putString(getContext(), "amap", "lon", String.valueOf(lon));
                }
            }
        });
    }

}
