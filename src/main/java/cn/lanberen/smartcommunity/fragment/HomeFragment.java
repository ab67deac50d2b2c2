/*
 * Drives the home screen: a title bar naming the user's neighborhood, a rotating advert banner, a
 * three-tab pager of store menus, and shortcut tiles. onCreateView sets up the title bar, binds
 * the views, creates placeholder tabs and requests the menu list and the adverts from
 * HomeController; both replies arrive in callbacks that fill the pager and the banner.
 * setUserVisibleHint reuses those loaders to retry while an adapter is still missing, and starts
 * or stops banner rotation using the isLooper flag that getAdvert sets. The door-control and
 * visitor tiles go through checkRoomData, which checks the neighborhood and the membership end
 * time before choosing which activity to open.
 */
package cn.lanberen.smartcommunity.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.smartcommunity.MainActivity;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.DoorControlApplyActivity;
import cn.lanberen.smartcommunity.activities.DoorControlMainActivity;
import cn.lanberen.smartcommunity.activities.GoodsListActivity;
import cn.lanberen.smartcommunity.activities.GuestMainActivity;
import cn.lanberen.smartcommunity.activities.MerchantSettledActivity;
import cn.lanberen.smartcommunity.activities.MessageListActivity;
import cn.lanberen.smartcommunity.base.BaseFragment;
import cn.lanberen.smartcommunity.controller.HomeController;
import cn.lanberen.smartcommunity.entities.AVMember;
import cn.lanberen.smartcommunity.entities.AVMenu;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;
import cn.lanberen.smartcommunity.entities.AdvertEntity;
import cn.lanberen.smartcommunity.entities.BaseInfo;
import cn.lanberen.smartcommunity.entities.LppStoreEntity;
import cn.lanberen.smartcommunity.view.ImageHolderView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "HomeFragment";
    public static int REQUEST_CODE_LPP_STORE = 0x19;

    private TabLayout mTabLayout;

    private ViewPager mViewPager;
    private ConvenientBanner mConvenientBanner;
    private ImageView mIvMaker;
    private LinearLayout mLly_phone_control;
    private LinearLayout lly_visitor_author;
    private AVNeighborhood mAVNeighborhood;
    /**
     * Set to true only in getAdvert, once more than one advert image is shown, and never reset to
     * false. So whenever it is true, mConvenientBanner is non-null and looping.
     */
    private boolean isLooper = false;

    private static final String CAMERA_URI = "http://a.app.qq.com/o/simple.jsp?pkgname=cn.lanberen.camera";
    private static final String SMART_HOME_URI = "http://a.app.qq.com/o/simple.jsp?pkgname=cn.lanberen.smarthome";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The title-bar fields used by initView and setEvent (mIvBack, mIvMessage, mToolbar,
        // mTvTitle, mIvPersonCenter, mAppBarLayout) are not assigned in this class, so this call
        // stays ahead of those two.
        initAppBarLayout(view);
        findView(view);
        initView();
        setEvent();
        getAdvert();

        return view;
    }

    /**
     * 不可见的时候手动停住ConvenientBanner
     * 可见的时候手动start
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.d(TAG, "setUserVisibleHint " + isVisibleToUser);
        // This hint can arrive before onCreateView has bound the views, hence the null checks on
        // the banner and the pager.
        if (isVisibleToUser) {
            if (mConvenientBanner != null && isLooper) {
                mConvenientBanner.startTurning(5000);
            }
            // A banner with no adapter means setPages never ran, because the request failed or
            // returned no adverts, so the adverts are requested again each time the page becomes
            // visible.
            if (mConvenientBanner != null && mConvenientBanner.getViewPager().getAdapter() == null) {
                getAdvert();
            }
            // Likewise, a pager with no adapter means dealMenu has not yet run with a result, so
            // the menu request is repeated.
            if (mViewPager != null && mViewPager.getAdapter() == null) {
                initTabFragments();
            }
        } else {
            stopTurning();
        }
    }

    public void stopTurning() {
        // isLooper is checked first so the banner is touched only after getAdvert has set it up.
        // With one advert or none the banner never turns, and nothing is stopped.
        if (isLooper && mConvenientBanner.isTurning()) {
            mConvenientBanner.stopTurning();
        }
    }

    private void findView(View view) {
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mConvenientBanner = (ConvenientBanner) view.findViewById(R.id.advert);
        mIvMaker = (ImageView) view.findViewById(R.id.iv_maker);
        mLly_phone_control = (LinearLayout) view.findViewById(R.id.lly_phone_control);
        view.findViewById(R.id.iv_merchant_settled).setOnClickListener(this);
        lly_visitor_author = (LinearLayout) view.findViewById(R.id.lly_visitor_author);
        ImageView ivPropertyPay = (ImageView) view.findViewById(R.id.iv_property_payment);
        ImageView ivPrizeDraw = (ImageView) view.findViewById(R.id.iv_prize_draw);
        View ivCommunity = view.findViewById(R.id.iv_community);
        ViewUtils.setBackgroundResource(ivPrizeDraw, R.mipmap.icon_maker);
        ViewUtils.setBackgroundResource(mIvMaker, R.mipmap.icon_media);
        ViewUtils.setBackgroundResource(ivCommunity, R.mipmap.icon_community);
        // Tiles without a dedicated field get this fragment as their listener here, while the
        // fields above get theirs in setEvent; onClick tells them apart by view id.
        ViewUtils.setOnClickListener(this, ivCommunity, ivPrizeDraw, ivPropertyPay);
    }

    private void initView() {
        int tabCount = 3;
        // Three tabs with custom views are created here, the first marked selected, so the bar
        // shows its titles before the menus arrive. This count has to match getCount in dealMenu's
        // adapter.
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setCustomView(buildTabView(i, i == 0));
            mTabLayout.addTab(tab);
        }
        initTabFragments();

        mAVNeighborhood = ((MainActivity) mBaseActivity).getNeighborhood();
        setTitleByNeighborhood(mAVNeighborhood);
        mIvBack.setVisibility(View.GONE);
        mIvMessage.setVisibility(View.GONE);
        //修改样式
        mAppBarLayout.setBackgroundResource(R.color.green_a6bd41);
        mToolbar.setBackgroundResource(R.color.green_a6bd41);
        mTvTitle.setTextColor(ContextCompat.getColor(mBaseActivity, R.color.white));
        mIvPersonCenter.setImageResource(R.mipmap.icon_home_message);


    }

    private void initTabFragments() {
        new HomeController().getMyMenuList(new FunctionCallback<AVBaseInfo<AVMenu>>() {
            @Override
            public void done(AVBaseInfo<AVMenu> avMenuAVBaseInfo, AVException e) {
                // The reply is asynchronous, so by now the fragment may be detached or the
                // activity's fragment manager destroyed. Touching views or the child fragment
                // manager at that point would fail, so the result is dropped.
                if (isDetached() || !isAdded() || mBaseActivity.getSupportFragmentManager().isDestroyed()) {
                    return;
                } else if (avMenuAVBaseInfo != null && avMenuAVBaseInfo.isSuccess()) {
                    dealMenu(avMenuAVBaseInfo);
                } else {
                    LeanCloudUtils.showToast(getContext(), avMenuAVBaseInfo, e);
                }
            }
        });
    }

    private void dealMenu(AVBaseInfo<AVMenu> avMenuAVBaseInfo) {
        // The three lists are copied out of the result and captured by the adapter below, so a
        // null group from the server becomes an empty list rather than a null passed to
        // LppStoreMenuFragment.
        final ArrayList<LppStoreEntity> mContentMenus = new ArrayList<>();
        final ArrayList<LppStoreEntity> mServiceMenus = new ArrayList<>();
        final ArrayList<LppStoreEntity> mWisdomMenus = new ArrayList<>();
        LogUtils.d(TAG, "getMyMenu info ==" + avMenuAVBaseInfo);
        // With no result the adapter is left unset, which lets setUserVisibleHint request the
        // menus again later.
        if (avMenuAVBaseInfo.getResult() != null) {
            LogUtils.d(TAG, "getMyMenu  getResult ==" + avMenuAVBaseInfo.getResult());
            if (avMenuAVBaseInfo.getResult().getContentMenus() != null) {
                mContentMenus.addAll(avMenuAVBaseInfo.getResult().getContentMenus());
            }

            if (avMenuAVBaseInfo.getResult().getServiceMenus() != null) {
                mServiceMenus.addAll(avMenuAVBaseInfo.getResult().getServiceMenus());
            }
            if (avMenuAVBaseInfo.getResult().getWisdomMenus() != null) {
                mWisdomMenus.addAll(avMenuAVBaseInfo.getResult().getWisdomMenus());
            }

            mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

                @Override
                public Fragment getItem(int position) {
                    Fragment fragment;
                    // Positions match the titles that buildTabView assigns, and each page also
                    // receives its own position.
                    switch (position) {
                        case 0:  //0 智界 1 内容 2服务
                            fragment = LppStoreMenuFragment.getInstance(mWisdomMenus,position);
                            break;
                        case 1:
                            fragment = LppStoreMenuFragment.getInstance(mContentMenus,position);
                            break;
                        case 2:
                            fragment = LppStoreMenuFragment.getInstance(mServiceMenus,position);
                            break;
                        default:
                            fragment = new LppStoreMenuFragment();
                            break;

                    }
                    return fragment;
                }

                @Override
                public int getCount() {
                    int tabCount = 3;
                    return tabCount;

                }

            });
            mViewPager.setCurrentItem(0);
            // setupWithViewPager replaces the tabs with ones built from the adapter, which drops
            // the custom views made in initView. The loop below rebuilds those views and marks the
            // selected tab, which is tab 0 after setCurrentItem(0).
            mTabLayout.setupWithViewPager(mViewPager);
            int position = mTabLayout.getSelectedTabPosition();
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = mTabLayout.getTabAt(i);
                tab.setCustomView(buildTabView(i, position == i));
            }
        }
    }

    private void setEvent() {
        mIvMaker.setOnClickListener(this);
        mLly_phone_control.setOnClickListener(this);
        lly_visitor_author.setOnClickListener(this);
        mIvPersonCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mBaseActivity, MessageListActivity.class));
            }
        });
    }

    /**
     * Builds one tab view from item_menu. Position 0 gets the 智界 title, position 1 gets 内容, and
     * anything else gets 服务; the divider under the title is sized to the title's text width.
     */
    private View buildTabView(int position, boolean isSelected) {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.item_menu, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_title);
        View divider = view.findViewById(R.id.divider);
        // A separate Paint at font_size_36px measures the title. Its width in pixels, truncated to
        // int, becomes the divider width, so the divider spans the text rather than the whole tab.
        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(
                R.dimen.font_size_36px));
        if (position == 0) {
            textView.setText("智界LppStore");
        } else if(position == 1) {
            textView.setText("内容LppStore");
        } else{
            textView.setText("服务LppStore");
        }
        float v = paint.measureText(textView.getText().toString());
        ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
        layoutParams.width = (int) v;
        divider.setLayoutParams(layoutParams);
        view.setSelected(isSelected);
        return view;
    }

    private void getAdvert() {
        new HomeController().getAdvert(1, new FunctionCallback<AVBaseInfo<List<AdvertEntity>>>() {
            @Override
            public void done(AVBaseInfo<List<AdvertEntity>> listAVBaseInfo, AVException e) {
                if (listAVBaseInfo != null && listAVBaseInfo.isSuccess()) {
                    final List<AdvertEntity> result = listAVBaseInfo.getResult();
                    final ArrayList<String> images = new ArrayList<>();
                    if (result != null && result.size() > 0) {
                        images.clear();
                        for (AdvertEntity avAdvert : result) {
                            images.add(avAdvert.getUrl());
                        }
                        mConvenientBanner.setPages(new CBViewHolderCreator<ImageHolderView>() {
                            @Override
                            public ImageHolderView createHolder() {
                                return new ImageHolderView();
                            }
                        }, images);
                        mConvenientBanner.notifyDataSetChanged();
                        // Looping, auto-turning every 5000 ms and the page indicator are enabled
                        // only when there are at least two images. A single advert stays static
                        // and leaves isLooper false.
                        if (images.size() > 1) {
                            mConvenientBanner.setCanLoop(true);
                            mConvenientBanner.startTurning(5000);
                            isLooper = true;
                            mConvenientBanner.setPageIndicator(new int[]{R.mipmap.icon_indicator, R.mipmap.icon_indicator_focused})
                                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                        }
                    }
                } else {
                    LeanCloudUtils.showToast(getContext(), listAVBaseInfo, e);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_phone_control:  // 手机遥控
                // Door control needs Bluetooth Low Energy, so devices without that system feature
                // get a toast instead of the membership check.
                if (mBaseActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    checkRoomData(DoorControlMainActivity.class, -1);
                } else {
                    showToast(R.string.toast_android_low);
                }
                break;
            case R.id.lly_visitor_author: // 游客授权
                checkRoomData(GuestMainActivity.class, -1);
                break;
            case R.id.iv_property_payment: //物业缴费，开发中
                showToast(R.string.wait_developing);
                break;
            case R.id.iv_merchant_settled: //商家入驻
                MerchantSettledActivity.StartActivity(getContext());
                break;
            case R.id.iv_prize_draw:
            case R.id.iv_community:
                showToast(R.string.wait_developing);
                break;
            case R.id.iv_maker:
                // The neighborhood is read again from MainActivity at click time, so a
                // neighborhood change made since the view was built is picked up. Its property
                // store id is sent to GoodsListActivity as the "store_id" extra; an empty id only
                // shows the not-ready toast.
                mAVNeighborhood = ((MainActivity) mBaseActivity).getNeighborhood();
                if (mAVNeighborhood != null) {
                    final String propertyStore = mAVNeighborhood.getPropertyStore();
                    LogUtils.d(TAG, "propertyStore = " + propertyStore);
                    if (TextUtils.isEmpty(propertyStore)) {
                        showToast(R.string.wait_developing);
                    } else {
                        Intent intent = new Intent(mBaseActivity, GoodsListActivity.class);
                        intent.putExtra("store_id", propertyStore);
                        startActivity(intent);
                    }
                } else {
                    // With no neighborhood the click has no visible effect; it is only logged.
                    LogUtils.w(TAG, "mAVNeighborhood = null");
                }
                break;
        }
    }


    /**
     * 跳转到智能门锁管理页面 或者 访客授权页面
     */
    public void checkRoomData(final Class tempClass, final int type) {
        // Preconditions are checked in order: the current user has a neighborhood id, MainActivity
        // holds a neighborhood, and its nhType is not 2. Failing any one of them shows a toast and
        // returns before any request is made.
        String nhId = AVCustomUser.getCustomUser().getNhId();
        LogUtils.d(TAG, "bin nhid=====" + nhId);
        if (TextUtils.isEmpty(nhId)) {
            showToast("请您先到账户选择小区，才能继续使用该功能哦!");
            return;
        } else {
            mAVNeighborhood = ((MainActivity) mBaseActivity).getNeighborhood();
            if (mAVNeighborhood != null) {
                LogUtils.d(TAG, "getNhType === " + mAVNeighborhood.getNhType());
            }
            if (mAVNeighborhood == null || mAVNeighborhood.getNhType() == 2) {
                showToast(R.string.wait_developing);
                return;
            }
        }

        // A progress dialog covers the request. The callback dismisses it only while the
        // activity's fragment manager is alive; otherwise the reply is ignored.
        showDialog();
        new HomeController().getMyLockEndTime(nhId, new FunctionCallback<BaseInfo<AVMember>>() {
            @Override
            public void done(BaseInfo<AVMember> avMember, AVException e) {
                if (!mBaseActivity.getSupportFragmentManager().isDestroyed()) {
                    dismissDialog();
                    if (avMember != null && avMember.isSuccess()) {
                        LogUtils.d(TAG, "返回参数" + avMember.getResult());
                        Date nowTime = new Date(); // 系统当前时间
                        // getEndTime is compared with the current time in milliseconds. An end
                        // time even 1 ms before now, or no member record at all, sends the user to
                        // DoorControlApplyActivity whatever tempClass was requested; only a
                        // current membership opens tempClass.
                        if (avMember.getResult() == null || avMember.getResult().getEndTime() < nowTime.getTime()) {
                            Intent it = new Intent(mBaseActivity, DoorControlApplyActivity.class);
                            // The neighborhood extra is read from MainActivity again when the
                            // reply arrives, not taken from the mAVNeighborhood checked earlier.
                            it.putExtra("neighborhood", ((MainActivity) mBaseActivity).getNeighborhood());
                            startActivity(it);
                        } else {
                            Intent it = new Intent(mBaseActivity, tempClass);
                            it.putExtra("neighborhood", ((MainActivity) mBaseActivity).getNeighborhood());
                            startActivity(it);
                        }
                    } else {
                        // A failed BaseInfo is converted with toAVBaseInfo so the shared toast
                        // helper can report it; a null reply passes null along with the exception.
                        LeanCloudUtils.showToast(mBaseActivity, avMember != null ? avMember.toAVBaseInfo() : null, e);
                    }
                }
            }
        });
    }

    /**
     * 更新标题栏上面的名称
     *
     * @param avNeighborhood 小区的实体类
     */
    public void setTitleByNeighborhood(AVNeighborhood avNeighborhood) {
        // This can be called before the view exists, in which case the title is simply not set;
        // initView calls it once the views are bound.
        if (mTvTitle == null) {
            return;
        }
        if (avNeighborhood != null) {
            // City and name are joined with a dot, so city X and name Y give "X.Y", and the joined
            // text goes through ViewUtils.substring with 32. Without a city only the name is used,
            // unshortened; with no neighborhood the home_page string is shown.
            if (!TextUtils.isEmpty(avNeighborhood.getCityName())) {
                setTitle(ViewUtils.substring(avNeighborhood.getCityName() + "." + avNeighborhood.getName(),
                        32));
            } else {
                setTitle(avNeighborhood.getName());
            }
        } else {
            setTitle(R.string.home_page);
        }
    }

    public void setRightBtn(int icon) {
        // Guarded like setTitleByNeighborhood, because the icon view exists only after the view is
        // created.
        if (mIvPersonCenter != null) {
            mIvPersonCenter.setImageResource(icon);
        }
    }
}
