/*
 * Shows merchants on an AMap 2D map with a swipeable card pager below it, and keeps the two in
 * step. Each time the camera stops, the screen corners are turned into coordinates and sent with
 * the user's current fix to MerchantController. New merchants are added to the pager and get a
 * marker once their logo has loaded. Marker taps and page swipes move a single checked marker,
 * held in mCurrentMarker, and isCodeSelected stops each handler from re-running the other. The
 * location client is built when the map activates its location source and torn down in onPause.
 * The first fix is cached in preferences so onMapLoaded can centre the map there.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.smartcommunity.fragment.DefaultOneConfirmFragment;
import cn.lanberen.lib.manager.ActivityStackManager;
import cn.lanberen.lib.utils.DisplayUtil;
import cn.lanberen.lib.utils.LibCommonUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.PreferenceUtils;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.smartcommunity.MainActivity;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.LocationPagerAdapter;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.MerchantController;
import cn.lanberen.smartcommunity.entities.BaseInfo;
import cn.lanberen.smartcommunity.entities.LppStoreEntity;
import cn.lanberen.smartcommunity.entities.MerchantEntity;
import cn.lanberen.smartcommunity.utils.CommonUtils;
import cn.lanberen.smartcommunity.utils.MyImageLoadingListener;
import cn.lanberen.smartcommunity.widget.ZoomOutPageTransformer;
import cn.lanberen.usercenter.utils.ImageLoader1;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;
import java.util.List;

//商家用户列表地图模式
public class MerchantLocationActivity extends BaseActivity implements
        LocationSource, AMapLocationListener, AMap.OnMarkerClickListener,
        AMap.InfoWindowAdapter, AMap.OnCameraChangeListener,
        AMap.OnMapLoadedListener, ViewPager.OnPageChangeListener {

    /**
     * Intent extra key for the list mode, read in initView with a default of 3 and passed on to
     * the list activity and the store query.
     */
    public static final String KEY_TYPE = "type";
    /**
     * Intent extra key for the LppStoreEntity whose name becomes the title; initView dereferences
     * it without a check, so every caller must supply it.
     */
    public static final String APP_STORE = "store";
    private static String TAG = MerchantLocationActivity.class.getSimpleName();
    /**
     * Stays true until the first successful fix is written to preferences; while it is true,
     * onCameraChangeFinish also bypasses the fast-double-click throttle.
     */
    private boolean isFirst = true;
    /**
     * Makes setCheckedMarker frame the user and the checked merchant only once, so later checked
     * markers do not move the camera.
     */
    private boolean isFirstMove = true;
    //缩放级别
    public static final int MAP_ZOOM = 16;
    private MapView mapView;
    private AMap aMap;
    /**
     * Set by activate and nulled by deactivate; onLocationChanged forwards fixes to the map only
     * while this is non-null.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created lazily in activate, then stopped, destroyed and nulled in deactivate, so the next
     * activate builds a fresh client.
     */
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    @BindView(id = R.id.view_pager)
    private ViewPager mViewPager;
    private LocationPagerAdapter mPagerAdapter;
    private LayoutInflater mLayoutInflater;
    private LppStoreEntity mLppStoreEntity;
    /**
     * Comes from the "store_type" extra, is overwritten with "1" by getData when mType is 1, and
     * is handed to MerchantListActivity on a style switch.
     */
    private String mStoreType;

    private int mType = 3;
    /**
     * Set just before a marker tap scrolls the pager, so that the resulting onPageSelected only
     * clears the flag instead of re-centring and re-checking.
     */
    private boolean isCodeSelected = false;
    /**
     * The marker drawn as checked; it is null until the first setCheckedMarker logo load
     * completes, and onMarkerClick ignores taps until then.
     */
    private Marker mCurrentMarker = null;
    /**
     * Every merchant marker this activity added, in the order their logos finished loading, not in
     * pager order; changeMarkViewChecked and onPageSelected search it.
     */
    private ArrayList<Marker> mMarks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_location);
        mapView = (MapView) findViewById(R.id.map_view);
        // The MapView must get this lifecycle call before initView runs, because initView calls
        // getMap on it.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        initAppBarLayout();
        initView();
        setEvent();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        //检查定位权限
        checkFindLocationPermission();

        // The permission check runs on every resume, so the dialog reappears each time the
        // activity returns while fine location is still missing.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Releases the location client while the activity is in the background.
        deactivate();//取消监听绑定
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (aMap != null) {
            aMap.clear();
        }
        // aMap.clear has already removed the markers from the map, so the list is emptied to drop
        // the stale references.
        mMarks.clear();
        mapView.onDestroy();
    }

    private void initView() {
        // Without a signed-in user that has an NhId the screen closes at once, because getData
        // passes that id to every store query.
        AVCustomUser currentUser = AVCustomUser.getCustomUser();
        if (currentUser == null || TextUtils.isEmpty(currentUser.getNhId())) {
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            mLppStoreEntity = intent.getParcelableExtra(APP_STORE);
            mType = intent.getIntExtra(KEY_TYPE, 3);
            mStoreType = intent.getStringExtra("store_type");
        }
        setTitle(mLppStoreEntity.getName());
        mIvPersonCenter.setImageResource(R.mipmap.icon_toolbar_menu);
        mTextView1.setVisibility(View.GONE);
        // The map is fetched and configured only once, even if initView were called again.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        mLayoutInflater = LayoutInflater.from(getContext());
        // Keeps three pages alive on each side of the current one, so swiping between nearby cards
        // does not rebuild them.
        mViewPager.setOffscreenPageLimit(3);// 设置缓存页面个数
        mViewPager.setPageMargin(DisplayUtil.dip2px(getContext(), 8));
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mViewPager.setOnPageChangeListener(this);
        // The adapter starts empty; getData fills it, and an empty list is how getData recognises
        // the first batch.
        mPagerAdapter = new LocationPagerAdapter(getContext(), new ArrayList<MerchantEntity>());
        mViewPager.setAdapter(mPagerAdapter);
    }

    private void setEvent() {
    }

    //地图设置
    private void setUpMap() {
        // 设置定位监听
        aMap.setLocationSource(this);
        // 设置默认定位按钮是否显示
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // 隐藏缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // With a location source set, enabling the location layer makes the map call activate,
        // which starts the location client.
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        aMap.setOnMarkerClickListener(this);//注册marker点击事件监听接口
        aMap.setOnCameraChangeListener(this);//设置地图状态发生变化时的监听接口。
        aMap.setOnMapLoadedListener(this);
    }

    /**
     * Builds marker options from a position and a prebuilt icon; callers supply icons snapshotted
     * from the custom_marker layout.
     */
    private MarkerOptions getMarkerOptions(LatLng latLng, @NonNull BitmapDescriptor bitmapDescriptor) {
        MarkerOptions options = new MarkerOptions();
        // 位置
        options.position(latLng);
        options.icon(bitmapDescriptor);
        return options;
    }

    /**
     * Builds the unchecked icon for a logo; changeMarkViewChecked uses it to restore the
     * previously checked marker to the normal look.
     */
    private BitmapDescriptor getBitmapDescriptor(String logo) {
        View markerview = mLayoutInflater.inflate(R.layout.custom_marker, null);
        ImageView ivIcon = (ImageView) markerview.findViewById(R.id.iv_icon);
        ImageLoader1.getInstance().displayImage(logo, ivIcon);
        return BitmapDescriptorFactory.fromView(markerview);
    }

    @NonNull
    private View getCheckedMarkerView() {
        View mMarkerView = mLayoutInflater.inflate(R.layout.custom_marker, null);
        View lly_marker = mMarkerView.findViewById(R.id.lly_marker);
        lly_marker.setBackgroundResource(R.mipmap.icon_marker_checked);
        return mMarkerView;
    }

    private View getMarkerView() {
        View mMarkerView = mLayoutInflater.inflate(R.layout.custom_marker, null);
        return mMarkerView;
    }

    @Override
    public void onClick(View v) {
        // The current fix is read once before the switch; the zoom buttons ignore it, but style
        // switching and recentring do nothing without a fix.
        final Location location = aMap.getMyLocation();
        switch (v.getId()) {
            case R.id.iv_person_center://风格切换
                if (location != null) {
                    // Clears the back stack down to this screen, the category screen and the main
                    // screen, then opens the list mode centred on the current fix.
                    ActivityStackManager.getInstance().popAllActivityExceptCurrent(MerchantLocationActivity.class, MerchantCategoryActivity.class, MainActivity.class);
                    MerchantListActivity.startActivity(getContext(),
                            mStoreType,
                            mType,
                            location.getLatitude(),
                            location.getLongitude(),
                            mLppStoreEntity);
                }
                break;
            case R.id.iv_location:// 定位
                if (location != null) {
                    // Animates over 300 ms to the user's position at zoom level MAP_ZOOM.
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), MAP_ZOOM), 300, null);
                }
                break;
            case R.id.zoomIn:// 放大
                aMap.animateCamera(CameraUpdateFactory.zoomIn(), 1000, null);
                break;
            case R.id.zoomOut:// 缩小
                aMap.animateCamera(CameraUpdateFactory.zoomOut(), 1000, null);
                break;
            default:
                break;
        }
    }

    //请求网络数据
    public void getData(final double northCenterX, final double northCenterY, final double southCenterX, final double southCenterY) {
        // The four arguments are the latitude and longitude of the top-right and then the
        // bottom-left screen corners, as computed in onCameraChangeFinish.
        AVCustomUser currentUser = AVCustomUser.getCustomUser();
        // List mode 1 always queries store type "1", whatever the intent supplied.
        if (mType == 1) {
            mStoreType = "1";
        }
        final Location location = aMap.getMyLocation();
        // No request is sent until the map has a location fix, because the query needs the user's
        // location.
        if (location != null) {
            new MerchantController().getMenuStoreListForMap(currentUser.getNhId(), mStoreType, location, northCenterX, northCenterY, southCenterX, southCenterY, mType,
                    new FunctionCallback<BaseInfo<List<MerchantEntity>>>() {
                        @Override
                        public void done(BaseInfo<List<MerchantEntity>> baseInfo, AVException e) {
                            // A null or unsuccessful response is reported through
                            // CommonUtils.showException and changes nothing.
                            if (baseInfo == null || !baseInfo.isSuccess()) {
                                CommonUtils.showException(getContext(), baseInfo, e);
                                return;
                            }
                            List<MerchantEntity> result = baseInfo.getResult();
                            // An empty result leaves the pager and the markers as they are.
                            if (aMap == null || result == null || result.size() <= 0) {
                                return;
                            }
                            // The batch counts as the first one when the pager was empty
                            // beforehand; dealMenuStoreList then gives that batch's first merchant
                            // the checked marker.
                            final int listOldLen = mPagerAdapter.getList().size();
                            boolean isFirst = false;//第一次
                            final List<MerchantEntity> finalResult = result;
                            if (mPagerAdapter.getList().size() == 0) {
                                isFirst = true;
                            }
                            final boolean finalIsFirst = isFirst;
                            dealMenuStoreList(finalResult, listOldLen, finalIsFirst);
                        }
                    });
        }
    }

    /**
     * The adapter's checkList runs off the main thread; the list it returns is added to the pager
     * and given markers back on the main thread.
     */
    private void dealMenuStoreList(final List<MerchantEntity> finalResult, final int listOldLen, final boolean finalIsFirst) {
        new AsyncTask<Void, Void, List<MerchantEntity>>() {
            @Override
            protected List<MerchantEntity> doInBackground(Void... params) {
                return mPagerAdapter.checkList(finalResult);
            }

            @Override
            protected void onPostExecute(List<MerchantEntity> finalResult) {
                mPagerAdapter.addAll(finalResult);
                // Merchants without coordinates are still added to the pager but get no marker.
                if (finalResult != null && finalResult.size() > 0) {
                    for (int i = 0; i < finalResult.size(); i++) {
                        MerchantEntity merchantEntity = finalResult.get(i);
                        if (merchantEntity.getCenterX() == null || merchantEntity.getCenterY() == null) {
                            continue;
                        }
                        String logo = merchantEntity.getLogo();
                        // Example: the first batch returns A, B and C, so A gets the checked
                        // marker and B and C get normal ones; every later batch gets only normal
                        // markers.
                        if (finalIsFirst && i == 0) {
                            setCheckedMarker(merchantEntity);
                        } else {//添加普通marker
                            setMarker(merchantEntity, logo);
                        }
                    }
                }
            }
        }.execute();

    }

    /**
     * The marker is created in the logo's load-complete callback, so the view snapshot taken by
     * fromView already shows the logo.
     */
    private void setMarker(final MerchantEntity merchantEntity, final String logo) {
        final View markerview = getMarkerView();
        final ImageView ivIcon = (ImageView) markerview.findViewById(R.id.iv_icon);
        ImageLoader1.getInstance().loadImage(logo, ivIcon, new MyImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Marker marker = aMap.addMarker(getMarkerOptions(new LatLng(
                        merchantEntity.getCenterX(), merchantEntity.getCenterY()), BitmapDescriptorFactory
                        .fromView(markerview)));

                marker.setObject(merchantEntity);
                mMarks.add(marker);
            }
        });
    }

    /**
     * Besides adding a checked marker, this makes it mCurrentMarker, which is what lets
     * onMarkerClick start handling taps.
     */
    private void setCheckedMarker(final MerchantEntity merchantEntity) {
        final View markerview = getCheckedMarkerView();
        final ImageView ivIcon = (ImageView) markerview.findViewById(R.id.iv_icon);
        ImageLoader1.getInstance().loadImage(merchantEntity.getLogo(), ivIcon, new MyImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                LatLng latLng = new LatLng(
                        merchantEntity.getCenterX(), merchantEntity.getCenterY());
                Marker marker = aMap.addMarker(getMarkerOptions(latLng, BitmapDescriptorFactory
                        .fromView(markerview)));
                marker.setObject(merchantEntity);
                mMarks.add(marker);
                mCurrentMarker = marker;//设置新的当前marker
                LogUtils.d(TAG, "mCurrentMarker =" + mCurrentMarker);
                Location location = aMap.getMyLocation();
                // Only on the first checked marker and only with a fix, the camera is fitted to a
                // box containing both the user and that merchant.
                if (location != null && isFirstMove) {
                    isFirstMove = false;//设置第一次移动标志为false
                    LatLng latLng1 = new LatLng(location.getLatitude(), location.getLongitude());
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(latLng1).include(latLng);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200, 100, 200));
                }
            }
        });
    }

    /**
     * 监听marker点击事件
     *
     * @param marker
     * @return
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Taps are ignored until a checked marker exists; returning true consumes the click, so
        // the map's default marker handling never runs.
        if (mCurrentMarker == null) {
            LogUtils.d(TAG, "mCurrentMarker=" + mCurrentMarker);
        } else {
            changeMarkViewChecked(marker, true);

            LogUtils.d(TAG, "onMarkerClick");
        }
        return true;
    }

    /**
     * 改变选中的markview
     *
     * @param marker
     * @param isSetCurrentItem 是否滚到viewpager的当前项
     */
    private void changeMarkViewChecked(final Marker marker, boolean isSetCurrentItem) {
        // Unchecks the current marker, checks the given one, and, when asked, scrolls the pager to
        // that marker's merchant.
        final MerchantEntity merchantEntityOld;
        MerchantEntity merchantEntityNew;
        if (mCurrentMarker.getObject() instanceof MerchantEntity) {
            merchantEntityOld = (MerchantEntity) mCurrentMarker.getObject();
        } else {
            merchantEntityOld = null;
        }
        final List<MerchantEntity> merchantEntityList = mPagerAdapter.getList();
        if (merchantEntityOld != null) {//当前选中的不为空则改变为未选中
            // The old marker is reset even when the same marker is tapped again, and it is then
            // re-checked below.
            mCurrentMarker.setIcon(getBitmapDescriptor(merchantEntityOld.getLogo()));
        }
        // Only markers this activity added are checked; for any other marker the old one stays
        // current but is shown unchecked.
        if (mMarks.contains(marker)) {
            if (marker.getObject() instanceof MerchantEntity) {
                merchantEntityNew = (MerchantEntity) marker.getObject();
            } else {
                // Falls back to the old merchant when the tapped marker carries no MerchantEntity.
                merchantEntityNew = merchantEntityOld;
            }
            marker.setObject(merchantEntityNew);
            mCurrentMarker = marker;//设置新的当前marker
            try {
                LogUtils.d(TAG, "onMarkerClick  index =" + merchantEntityNew.getName());
                final View markerview1 = getCheckedMarkerView();
                final ImageView ivIcon1 = (ImageView) markerview1.findViewById(R.id.iv_icon);
                // The pager position is found by equals on the merchant; -1 means it is not in the
                // adapter's list, and then the pager does not scroll.
                int index = merchantEntityList.indexOf(merchantEntityNew);
                final int finalIndexOf = index;
                ImageLoader1.getInstance().loadImage(merchantEntityNew.getLogo(), ivIcon1, new MyImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The checked icon is applied only after the logo loads, so the marker
                        // briefly shows the unchecked look.
                        marker.setIcon(BitmapDescriptorFactory.fromView(markerview1));
                    }
                });
                if (finalIndexOf != -1 && isSetCurrentItem && finalIndexOf != mViewPager.getCurrentItem()) {
                    // Set this before setCurrentItem so that onPageSelected skips re-centring and
                    // re-checking the marker the user just clicked. The page shown already fires no
                    // onPageSelected, which would leave the flag set and skip the next swipe.
                    isCodeSelected = true;
                    mViewPager.setCurrentItem(finalIndexOf);
                }
            } catch (Exception e) {
                // Any failure while checking is only logged; mCurrentMarker has already been
                // switched by then.
                LogUtils.w(TAG, "onMarkerClick + exception ");
            }
        }
    }

    /**
     * 监听自定义infowindow窗口的infocontents事件回调
     * include(infowindow),or (infocotens and inforwindow),so most is null
     * @param marker
     * @return
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null here leaves the window's content to getInfoContents.
        return null;
    }

    /**
     * 监听自定义infowindow窗口的infocontents事件回调
     *
     * @param marker
     * @return
     */
    @Override
    public View getInfoContents(Marker marker) {
        LogUtils.d(TAG, "getInfoContents");
        return null;
    }

    /**
     * 定位成功后回调函数
     *
     * @param aMapLocation
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes that arrive after deactivate are dropped, because mListener is null by then.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                // Only the first successful fix is stored, as strings under the "amap"
                // preferences, so that onMapLoaded can centre on it next time.
                if (isFirst) {
                    double latitude = aMapLocation.getLatitude();
                    double longitude = aMapLocation.getLongitude();
                    PreferenceUtils.putString(getContext(), "amap", "lat", String.valueOf(latitude));
                    PreferenceUtils.putString(getContext(), "amap", "lon", String.valueOf(longitude));
                    isFirst = false;
                }
            } else {
                // The error text goes to the log, while the user sees a shorter toast.
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": "
                        + aMapLocation.getErrorInfo();
                if (aMapLocation != null) {
                    String message = "获取定位信息失败";
                    if (aMapLocation.getErrorCode() == 12) { //权限异常错误，没有定位权限
                        message = "权限不足，获取定位信息失败";
                    }
                    showToast(message);
                }
                LogUtils.e(TAG, errText);
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The listener is saved on every call, but a client is created and started only if none
        // exists.
        mListener = listener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mLocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener first makes any late fix a no-op in onLocationChanged.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    /**
     * 改变地图状态时调用
     *
     * @param cameraPosition
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        LogUtils.d(TAG, "onCameraChange:" + cameraPosition.toString());
    }

    /**
     * 改变地图状态结束后调用
     *
     * @param cameraPosition
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LogUtils.d(TAG, "onCameraChangeFinish:" + cameraPosition.toString());
        // Once the first fix is saved, a camera stop inside the fast-double-click window is
        // skipped; before that, every stop triggers a query.
        if (!isFirst && CommonUtils.isFastDoubleClick()) {
            LogUtils.d(TAG, "isFastDoubleClick true");
            return;
        }
        // The top-right corner is taken at the window width and the map view's top. Example: in a
        // 1080x1920 window with the map at y 200, the points are (1080, 200) and (0, 1920).
        LatLng latLngnorth = aMap.getProjection().fromScreenLocation(new Point(ViewUtils.getWindowWidth(getContext()), (int) mapView.getY()));
        LatLng latLngsouth = aMap.getProjection().fromScreenLocation(new Point(0, ViewUtils.getWindowHeight(getContext())));
        getData(latLngnorth.latitude, latLngnorth.longitude, latLngsouth.latitude, latLngsouth.longitude);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Redraws during a swipe so the pages scaled by ZoomOutPageTransformer are repainted
        // mid-scroll.
        if (mViewPager != null) {
            mViewPager.invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        LogUtils.d(TAG, "position =" + position);
        // The page's marker is the one carrying the page's merchant (markers join mMarks in the
        // order their logos load, not in page order). Pages with no marker yet are skipped.
        Marker marker = null;
        for (Marker mark : mMarks) {
            // If several markers carry an equal merchant, the last match in mMarks wins.
            if (mPagerAdapter.getList().get(position).equals(mark.getObject())) {
                marker = mark;
            }
        }
        if (marker != null) {
            // On a user swipe the map recentres on the page's marker at the current zoom and
            // checks it, passing false so the pager is not scrolled again.
            if (!isCodeSelected) {
                LatLng position1 = marker.getPosition();
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position1, aMap.getCameraPosition().zoom));
                changeMarkViewChecked(marker, false);
            }
            // The flag is cleared only when the selected page has a marker.
            isCodeSelected = false;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onMapLoaded() {
        LogUtils.d(TAG, "onMapLoaded");
        // Reads the fix cached by onLocationChanged; with no cache, for example on the very first
        // run, the camera is left where it is.
        String strLat = PreferenceUtils.getString(getContext(), "amap", "lat", "");
        String strLon = PreferenceUtils.getString(getContext(), "amap", "lon", "");
        if (TextUtils.isEmpty(strLat) || TextUtils.isEmpty(strLon) || aMap.getCameraPosition() == null) {
            return;
        }
        // Keeps the current zoom and only moves the centre.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(strLat), Double.parseDouble(strLon)), aMap.getCameraPosition().zoom));
    }

    /**
     * 检查定位权限
     */
    private void checkFindLocationPermission() {
        // The dialog only informs and dismisses itself; it does not request the permission.
        String platPermission = "android.permission.ACCESS_FINE_LOCATION";
        boolean isExist = LibCommonUtils.checkPermissionExist(MerchantLocationActivity.this, platPermission);
        if (!isExist) {
            final DefaultOneConfirmFragment confirm = new DefaultOneConfirmFragment();
            confirm.setText("温馨提示", "无法读取位置信息，请检查是否已经打开读取位置信息权限。", "确定");
            confirm.show(getSupportFragmentManager(), "noPermissionDialog");
            confirm.setOnClickListener(new DefaultOneConfirmFragment.OnClickListener() {
                @Override
                public void onConfirmClick() {
                    confirm.dismissAllowingStateLoss();
                }
            });
        }
    }
}
