/*
 * Shows the districts of one city, passed in the "city" extra, and opens
 * ChooseNeighborhoodActivity for the district the user taps. Callers enter through the static
 * startActivityForResult. onCreate reads the city, then getData fetches its areas, and each
 * successful result gets a new adapter. An OK result from the neighborhood picker is handed back
 * unchanged and the activity finishes, so the pick travels up to ChooseCityActivity.
 */
package cn.lanberen.smartcommunity.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.DistrictAdapter;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.CountryController;
import cn.lanberen.smartcommunity.entities.CountryEntity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.util.ArrayList;

public class ChooseDistrictActivity extends BaseActivity {

    private static final String TAG = ChooseDistrictActivity.class.getSimpleName();
    @BindView(id = R.id.refresh_layout)
    private SwipyRefreshLayout mRefreshLayout;
    @BindView(id = R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @BindView(id = R.id.load_view)
    private LoadView mLoadView;
    public static final String KEY_DISTRICT = "district";
    public static final String KEY_STREET = "street";
    /**
     * Filled from the "city" extra in initData; if it is null, getData ends the activity.
     */
    private CountryEntity mCurrentCity;
    private static final int REQUEST_CHOOSE_NEIGHBORHOOD = 1;


    public static void startActivityForResult(Activity context, CountryEntity currentCity, int requestCode) {
        Intent intent = new Intent(context, ChooseDistrictActivity.class);
        // Stored under "city", the same key that initData reads back.
        intent.putExtra("city", currentCity);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_country);
        initAppBarLayout();
        initView();
        initData();
        getData();
    }

    private void initView() {
        setTitle("选择地区");
        // Hidden at start; the getData callback still reports its outcome through loadComplete.
        mLoadView.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Pull-to-refresh is off, and unlike ChooseCityActivity no reload listener is registered,
        // so a failed load is not fetched again on this screen.
        mRefreshLayout.setEnabled(false);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mCurrentCity = (CountryEntity) intent.getParcelableExtra("city");
        }
    }

    /**
     * 获取区域数据
     */
    private void getData() {
        if (mCurrentCity == null) {
            // With no city there is nothing to query, so the activity finishes without setting a
            // result and the caller receives RESULT_CANCELED.
            finish();
            return;
        }

        new CountryController().getAreaList(mCurrentCity, new FunctionCallback<AVBaseInfo<ArrayList<CountryEntity>>>() {
            @Override
            public void done(AVBaseInfo<ArrayList<CountryEntity>> avBaseInfo, AVException e) {
                if (avBaseInfo != null && avBaseInfo.isSuccess()) {
                    ArrayList<CountryEntity> data = avBaseInfo.getResult();
                    // A null or empty result shows the no_data text instead of a list.
                    if (data != null && !data.isEmpty()) {
                        setRecyclerViewData(data);
                        mLoadView.loadComplete(1, "");
                    } else {
                        mLoadView.loadComplete(2, getString(R.string.no_data));
                    }
                } else if (LeanCloudUtils.isNetworkError(e)) {
                    mLoadView.loadComplete(2, new NetworkErrorView(getContext(), mLoadView), false);
                } else {
                    String msg = LeanCloudUtils.getErrorMessage(getContext(), avBaseInfo, e);
                    mLoadView.loadComplete(2, msg);
                }
            }
        });
    }

    public void setRecyclerViewData(ArrayList<CountryEntity> data) {
        // A new adapter is made for every result, and the click listener refers to this exact
        // instance to look up the tapped item.
        final DistrictAdapter countryAdapter1 = new DistrictAdapter(getContext(), data);
        countryAdapter1.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, int position) {
                CountryEntity item = (CountryEntity) countryAdapter1.getItem(position);
                // The tapped district becomes the parent for the neighborhood query in the next
                // screen.
                ChooseNeighborhoodActivity.startActivityForResult(ChooseDistrictActivity.this,
                        item, REQUEST_CHOOSE_NEIGHBORHOOD);
            }
        });
        mRecyclerView.setAdapter(countryAdapter1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // As in ChooseCityActivity, the request code is ignored, and any OK result is passed up
        // unchanged before closing.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }
}
