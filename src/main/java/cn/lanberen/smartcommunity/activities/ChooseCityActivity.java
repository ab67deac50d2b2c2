/*
 * Builds a city picker whose list starts with a "nearby" section based on the device location,
 * then the server's city list, with a side bar for jumping to sections. onCreate sets up the views
 * and listeners, then starts two asynchronous jobs: getData fetches the cities and startLocation
 * requests a location fix. Both callbacks redraw through setRecyclerViewData, which does nothing
 * until the city list has arrived. Tapping a city either adds a neighborhood at once or opens
 * ChooseDistrictActivity, and an OK result from that screen is passed back to this activity's
 * caller.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.lib.view.SideBar;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.CountryAdapter1;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.CountryController;
import cn.lanberen.smartcommunity.controller.LocationHelper;
import cn.lanberen.smartcommunity.controller.NeighborhoodController;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;
import cn.lanberen.smartcommunity.entities.CountryEntity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择城市
 */
public class ChooseCityActivity extends BaseActivity {

    private static final String TAG = ChooseCityActivity.class.getSimpleName();
    /**
     * Key of the parcelable extra that initData reads into mNextIntent.
     */
    public static final String NEXT_INTENT = "next_intent";
    public static final String KEY_PROVINCE = "province";
    public static final String KEY_CITY = "city";
    @BindView(id = R.id.refresh_layout)
    private SwipyRefreshLayout mRefreshLayout;
    @BindView(id = R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @BindView(id = R.id.load_view)
    private LoadView mLoadView;
    @BindView(id = R.id.side_bar)
    private SideBar mSideBar;
    /**
     * City list from the server; it stays null until getData succeeds, and setRecyclerViewData
     * skips all work while it is null.
     */
    private ArrayList<CountryEntity> mCountryEntities;
    private CountryAdapter1 mCountryAdapter1;
    private Intent mNextIntent;
    private static final int REQUEST_CHOOSE = 1;
    /**
     * Maps each side bar label to the adapter position of its first row; it is cleared and rebuilt
     * on every setRecyclerViewData.
     */
    private HashMap<String, Integer> mLetterIndexed = new HashMap<>();
    /**
     * Rows of the "nearby" section: a placeholder with code -1 while locating, an error row with
     * code -2, or the nearby results from the server.
     */
    private ArrayList<CountryEntity> mNearCountryEntities;
    private LocationHelper mLocationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_country);
        // Created before startLocation can use it, and released in onDestroy.
        mLocationHelper = new LocationHelper(this);
        initAppBarLayout();
        initView();
        initData();
        setEvent();
        getData();
        startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationHelper.destroyLocation();
    }

    private void initView() {
        setTitle("选择城市");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mCountryAdapter1 = new CountryAdapter1(getContext(), new ArrayList<CountryEntity>());
        mRecyclerView.setAdapter(mCountryAdapter1);
        // Pull-to-refresh is off, so after a failure the city list can only be fetched again
        // through the LoadView reload listener.
        mRefreshLayout.setEnabled(false);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mNextIntent = getIntent().getParcelableExtra(NEXT_INTENT);
        }
    }

    private void startLocation() {
        // A fresh list on every call, so a retry from a code -2 row swaps the error row for the
        // "locating" placeholder.
        mNearCountryEntities = new ArrayList<>();
        CountryEntity entity = new CountryEntity();
        entity.setName("正在定位中......");
        entity.setFirstLetter("附近小区");
        // Code -1 marks the placeholder, which the click handler ignores.
        entity.setCode(-1);
        mNearCountryEntities.add(entity);
        mLocationHelper.startLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Stopped on the first callback, so each startLocation call produces at most one
                // fix.
                mLocationHelper.stopLocation();
                if (amapLocation != null && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    //定位成功回调信息，设置相关消息
                    amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                    double latitude = amapLocation.getLatitude();
                    double longitude = amapLocation.getLongitude();
                    // On success the placeholder stays on screen until the nearby query returns
                    // and replaces it.
                    getNearNeighborhood(latitude, longitude);
                } else {
                    //定位失败
                    mNearCountryEntities.clear();
                    CountryEntity entity = new CountryEntity();
                    String text = "获取定位信息失败";
                    if (amapLocation == null) {
                        text = "获取定位信息失败";
                    } else if (amapLocation.getErrorCode() == 12) {
                        text = "权限不足，获取定位信息失败";
                    }
                    entity.setName(text);
                    entity.setFirstLetter("附近小区");
                    // Code -2 makes the row tappable, and a tap calls startLocation again.
                    entity.setCode(-2);
                    mNearCountryEntities.add(entity);
                    setRecyclerViewData();
                }
            }
        });
        // Shows the "locating" placeholder at once if the cities are already loaded; otherwise the
        // later getData callback draws it.
        setRecyclerViewData();
    }

    private void setRecyclerViewData() {
        if (mCountryEntities != null) {
            // The adapter is rebuilt from scratch, with nearby rows first and cities after them,
            // so the nearby section always sits at the top.
            mCountryAdapter1.clear();
            mCountryAdapter1.addAll(mNearCountryEntities);
            mCountryAdapter1.addAll(mCountryEntities);
            String[] sideBarData = new String[]{"附近", "热门", "A", "B", "C", "D", "E", "F", "G",
                    "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
            mSideBar.setSideMenu(sideBarData);
            // Starting from an empty string makes the first row always count as a new group, so
            // its position is recorded.
            String preFrLetter = "";
            mLetterIndexed.clear();
            List<CountryEntity> cityData = mCountryAdapter1.getData();
            for (int i = 0; i < cityData.size(); i++) {
                CountryEntity countryEntity = cityData.get(i);
                String curFrLetter = countryEntity.getFirstLetter();
                // Only the first row of each run of equal first letters is recorded, so this
                // relies on the rows already being grouped. The two Chinese section labels are
                // mapped to the shorter side bar labels.
                if (!preFrLetter.equals(curFrLetter)) {
                    preFrLetter = curFrLetter;
                    if ("附近小区".equals(preFrLetter)) {
                        mLetterIndexed.put("附近", i);
                    } else if ("热门城市".equals(preFrLetter)) {
                        mLetterIndexed.put("热门", i);
                    } else {
                        mLetterIndexed.put(preFrLetter, i);
                    }
                }
            }
            // Fills in labels that have no rows. A missing label takes the index of the label
            // before it, and a missing first label takes 0. For example, if no city starts with
            // "I", then "I" gets the index of "H". Because the loop runs in order, several missing
            // labels in a row all end up on the last label that has rows.
            for (int i = 0; i < sideBarData.length; i++) {
                String letter = sideBarData[i];
                Integer index = mLetterIndexed.get(letter);
                if (index == null) {
                    if (i == 0) {
                        mLetterIndexed.put(letter, 0);
                    } else {
                        mLetterIndexed.put(letter, mLetterIndexed.get(sideBarData[i - 1]));
                    }
                }
            }
        }
    }

    private void setEvent() {
        mCountryAdapter1.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, int position) {
                // The code of the row picks the action: -1 is ignored, -2 retries location, 0 adds
                // a neighborhood directly, and any other code opens the district picker.
                final CountryEntity item = (CountryEntity) mCountryAdapter1.getItem(position);
                int code = item.getCode();
                if (code == -1) {
                    // 正在定位中，不处理
                } else if (code == -2) {
                    startLocation();
                } else {
                    if (code == 0) {           //当没有区直接到小区
                        showDialog();
                        NeighborhoodController.addMyNeighbor(item.getId(), new FunctionCallback<AVBaseInfo<AVNeighborhood>>() {
                            @Override
                            public void done(AVBaseInfo<AVNeighborhood> avBaseInfo, AVException e) {
                                // The dialog is closed before either branch runs, so it is closed
                                // on success and on failure alike.
                                dismissDialog();
                                if (avBaseInfo != null && avBaseInfo.isSuccess()) {
                                    Intent intent1 = new Intent();
                                    AVNeighborhood countryEntity = avBaseInfo.getResult();
                                    intent1.putExtra("neighborhood", countryEntity);
                                    // The new neighborhood goes back to the caller under
                                    // "neighborhood", and this screen closes.
                                    setResult(RESULT_OK, intent1);
                                    finish();
                                } else {
                                    // On failure a toast is shown and the picker stays open.
                                    LeanCloudUtils.showToast(getContext(), avBaseInfo, e);
                                }
                            }
                        });
                    } else {
                        // Its result returns through onActivityResult under REQUEST_CHOOSE.
                        ChooseDistrictActivity.startActivityForResult(ChooseCityActivity.this, item, REQUEST_CHOOSE);
                    }
                }
            }
        });
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                // Only the city list is fetched again; the nearby section is left alone.
                getData();
            }
        });
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // The value is null before the first rebuild, when the map is still empty; the
                // touch is then ignored.
                Integer position = mLetterIndexed.get(letter);
                if (position != null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
    }

    private void getNearNeighborhood(double lat, double lng) {
        new CountryController().getNearNeighborhood(lat, lng, new FunctionCallback<AVBaseInfo<ArrayList<CountryEntity>>>() {
            @Override
            public void done(AVBaseInfo<ArrayList<CountryEntity>> avBaseInfo, AVException e) {
                if (avBaseInfo != null && avBaseInfo.isSuccess()) {
                    // The server result replaces the placeholder list, and each row is relabeled
                    // so that it groups under the nearby section in setRecyclerViewData.
                    mNearCountryEntities = avBaseInfo.getResult();
                    if (mNearCountryEntities != null) {
                        for (CountryEntity nearEntity : mNearCountryEntities) {
                            nearEntity.setFirstLetter("附近小区");
                        }
                    }
                    setRecyclerViewData();
                } else {
                    // This clears the current placeholder list and puts in one tappable error row
                    // (code -2) that shows the server error message.
                    mNearCountryEntities.clear();
                    CountryEntity entity = new CountryEntity();
                    entity.setName(LeanCloudUtils.getErrorMessage(getContext(), avBaseInfo, e));
                    entity.setFirstLetter("附近小区");
                    entity.setCode(-2);
                    mNearCountryEntities.add(entity);
                    setRecyclerViewData();
                }
            }
        });
    }

    private void getData() {
        new CountryController().getCityList(new FunctionCallback<AVBaseInfo<ArrayList<CountryEntity>>>() {
            @Override
            public void done(AVBaseInfo<ArrayList<CountryEntity>> avBaseInfo, AVException e) {
                if (avBaseInfo != null && avBaseInfo.isSuccess()) {
                    mLoadView.loadComplete(1, "");
                    // Stores the cities first, so that setRecyclerViewData passes its null check
                    // and merges them with whatever nearby rows exist now.
                    mCountryEntities = avBaseInfo.getResult();
                    setRecyclerViewData();
                } else if (LeanCloudUtils.isNetworkError(e)) {
                    mLoadView.loadComplete(2, new NetworkErrorView(getContext(), mLoadView), false);
                } else {
                    String errorMsg = LeanCloudUtils.getErrorMessage(getContext(), avBaseInfo, e);
                    mLoadView.loadComplete(2, errorMsg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked: any OK result is passed on unchanged and the screen
        // closes, so a pick made deeper in the chain reaches this activity's caller.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
