/*
 * Shows one merchant's page: it loads the merchant whose id came in the launching intent, fills
 * the header, banner and grouped goods list, and keeps a cart badge in step with the trolley.
 * onCreate runs initView, then setEvent, then getData; the getData callback stores mMerchantEntity
 * and hands it to setMerchantData, so the handlers that read the merchant depend on that load
 * having succeeded. Tapping a goods's add button stores it in mGoods and opens the size popup
 * above mLlyBottom. The btn_buy and btn_add cases of onClick then read the popup's count and
 * checked size. onResume restarts the banner and recounts the trolley for the badge.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.fragment.DefaultConfirmFragment;
import cn.lanberen.lib.utils.DisplayUtil;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.lib.view.FullyLinearLayoutManager;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.MerchantGoodsListAdapter;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.GoodsController;
import cn.lanberen.smartcommunity.controller.MerchantController;
import cn.lanberen.smartcommunity.entities.AVGoods;
import cn.lanberen.smartcommunity.entities.AVTrolley;
import cn.lanberen.smartcommunity.entities.GoodsSizes;
import cn.lanberen.smartcommunity.entities.MerchantEntity;
import cn.lanberen.smartcommunity.utils.CommonUtils;
import cn.lanberen.smartcommunity.view.ImageHolderView;
import cn.lanberen.smartcommunity.view.SpacesItemDecoration;
import cn.lanberen.smartcommunity.widget.BadgeView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;

import java.util.ArrayList;
import java.util.List;

public class MerchantActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = MerchantActivity.class.getSimpleName();
    public static final String KEY_STORE = "store";

    @BindView(id = R.id.scroll_view)
    private NestedScrollView mScrollView;
    @BindView(id = R.id.load_view)
    private LoadView mLoadView;

    @BindView(id = R.id.tv_goods_name)
    TextView mTvMerchantName;
    @BindView(id = R.id.tv_merchant_information)
    TextView mTvMerchantInfo;
    @BindView(id = R.id.tv_location_content)
    TextView mTvLocationContent;
    @BindView(id = R.id.tv_time)
    TextView mTvTime;
    @BindView(id = R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @BindView(id = R.id.convenient_banner)
    private ConvenientBanner mConvenientBanner;
    @BindView(id = R.id.iv_phone_call)
    protected ImageView mIvSerTel;
    @BindView(id = R.id.lly_bottom)
    private LinearLayout mLlyBottom;
    @BindView(id = R.id.app_bar_layout)
    private AppBarLayout mAppBarLayout;
    @BindView(id = R.id.toolbar)
    private Toolbar mToolbar;
    @BindView(id = R.id.tv_source)
    TextView mTvSourceArea;
    @BindView(id = R.id.iv_source)
    protected ImageView mIvSourceArea;
    @BindView(id = R.id.lly_my_goods)
    private LinearLayout mLlyMyGoods;
    @BindView(id = R.id.tv_my_product)
    TextView mTvMyProduct;
    @BindView(id = R.id.lly_look_more)
    LinearLayout mLlyLookMore;
    @BindView(id = R.id.tv_aboutUsSomething)
    TextView mTvAboutUsSomething;


    @BindView(id = R.id.iv_back)
    protected ImageView mIvBack;
    @BindView(id = R.id.iv_person_center)
    private ImageView mIvPersonCenter;
    @BindView(id = R.id.view_container)
    private View mViewContainer;

    /**
     * Hangs on mViewContainer and shows the summed trolley quantity; updateShopCart sets it.
     */
    private BadgeView mBadgeView;
    private MerchantEntity mMerchantEntity;
    private MerchantGoodsListAdapter mMerchantAdapter;
    private ChooseGoodsSizePopupUtils mChooseGoodsSizePopupUtils;
    /**
     * Goods picked by the adapter's add click; the btn_buy and btn_add branches act on it, so they
     * rely on that click having come first.
     */
    private AVGoods mGoods;
    private String mMerchantId;
    /**
     * Extra key written by startActivity and read back in initView to get mMerchantId.
     */
    public static final String MERCHANT = "merchant";
    /**
     * Starts at 1 and is replaced by the merchant's goods show type on load; setMerchantData
     * treats 2 as one layout and every other value as the other.
     */
    private int mType = 1;
    private int mCurrentPosition = 0;

    /**
     * Puts storeId under MERCHANT; a null id is kept and later passed unchanged to the detail
     * request in getData.
     */
    public static void startActivity(Context context,
                                     String storeId) {
        Intent intent = new Intent(context, MerchantActivity.class);
        intent.putExtra(MERCHANT, storeId);
        context.startActivity(intent);
    }

    /**
     * initView must come first: it reads mMerchantId and builds the popup and badge that setEvent
     * and getData's callbacks use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant);
        initView();
        setEvent();
        getData();

    }

    /**
     * The banner pages every 5000 ms while the screen is visible; the badge is recounted on every
     * resume, including the first, so changes made in the cart screen show on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mConvenientBanner.startTurning(5000);
        updateShopCart();
    }

    /**
     * Stops the banner so it does not page while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mConvenientBanner.stopTurning();
    }

    @Override
    public void onBackPressed() {
        // When dismiss() returns true the back press is spent closing the popup and the bottom bar
        // is hidden with it; otherwise back leaves the screen.
        if (!mChooseGoodsSizePopupUtils.dismiss()) {
            super.onBackPressed();
        } else {
            mLlyBottom.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化view
     */
    private void initView() {

        Intent intent = getIntent();
        if (intent != null) {
            // Without the extra, mMerchantId stays null.
            mMerchantId = intent.getStringExtra(MERCHANT);
        }

        mChooseGoodsSizePopupUtils = new ChooseGoodsSizePopupUtils(getContext());

        // The badge is styled once here: white 10-size text on a red background.
        mBadgeView = new BadgeView(getContext(), mViewContainer);
        mBadgeView.setTextColor(getResources().getColor(R.color.white));
        mBadgeView.setTextSize(10);
        mBadgeView.setBadgeBackgroundColor(Color.RED);
    }

    /**
     * 设置事件
     */
    private void setEvent() {

        // The four "more" views all open the goods list, the cart icon and its container open the
        // cart, and the phone icon starts the call dialog.
        ViewUtils.setOnClickListener(this, findViewById(R.id.tv_more), findViewById(R.id.iv_arrow_right),
                findViewById(R.id.tv_look_more), findViewById(R.id.iv_arrow), mIvPersonCenter, mIvSourceArea, mViewContainer, mIvSerTel);

        // The load view's reload action simply runs the whole merchant request again.
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                getData();
            }
        });

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and grows negative while collapsing;
                // with a 112 px toolbar the switch happens at -56, after which the back icon is
                // unselected and the plain cart icon shown.
                if (verticalOffset <= (-mToolbar.getHeight() / 2)) {
                    mIvBack.setSelected(false);
                    mIvPersonCenter.setImageResource(R.mipmap.icon_shopping_cart);
                } else {
                    mIvPersonCenter.setImageResource(R.mipmap.icon_shopping_cart_black_bg);
                    mIvBack.setSelected(true);
                }
            }
        });

        // The bar starts collapsed; getData expands it only after a successful load.
        mAppBarLayout.setExpanded(false);

        mChooseGoodsSizePopupUtils.setOnDismissListener(new ChooseGoodsSizePopupUtils.OnDismissListener() {
            @Override
            public void onDismissListener(GoodsSizes goods) {
                // Any dismissal of the popup also hides the bottom bar, so the two never drift
                // apart.
                mLlyBottom.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 响应事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more:
            case R.id.iv_arrow_right:
            case R.id.tv_look_more:
            case R.id.iv_arrow:
                Intent intent1 = new Intent(getContext(), GoodsListActivity.class);
                // Passes the loaded merchant's id under "store_id".
                intent1.putExtra("store_id", mMerchantEntity.getId());
                startActivity(intent1);
                break;
            case R.id.btn_buy:
                final int payCount1 = mChooseGoodsSizePopupUtils.getPayCount();
                GoodsSizes checkedGoods1 = mChooseGoodsSizePopupUtils.getCheckedGoods();
                // Buying needs a positive count and a checked size; otherwise only a toast is
                // shown.
                if (payCount1 <= 0 || checkedGoods1 == null) {
                    showToast(R.string.stock_num_zero_info);
                } else {
                    // The single checked size becomes mGoods's whole standard list before mGoods
                    // is sent, with the count and fromGoods=true, to order confirmation.
                    List<GoodsSizes> goodsSizesList = new ArrayList<GoodsSizes>();
                    goodsSizesList.add(checkedGoods1);
                    mGoods.setStandardObj(goodsSizesList);
                    Intent intent = new Intent(this, OrderConfirmActivity.class);
                    LogUtils.d(TAG, "mGoods = " + mGoods);
                    intent.putExtra("goods", mGoods);
                    intent.putExtra("quantity", payCount1);
                    intent.putExtra("fromGoods", true);
                    startActivity(intent);
                }
                break;
            case R.id.btn_add:
                if (mChooseGoodsSizePopupUtils != null) {
                    int payCount2 = mChooseGoodsSizePopupUtils.getPayCount();
                    GoodsSizes checkedGoods2 = mChooseGoodsSizePopupUtils.getCheckedGoods();
                    if (payCount2 <= 0 || checkedGoods2 == null) {
                        showToast(R.string.stock_num_zero_info);
                    } else {
                        // The progress dialog is dismissed first in the callback, on success and
                        // failure alike.
                        showDialog(false);
                        GoodsController goodsController = new GoodsController();
                        goodsController.addToTrolley(mGoods.getId(), payCount2, checkedGoods2, new FunctionCallback<AVBaseInfo<AVTrolley>>() {
                            @Override
                            public void done(AVBaseInfo<AVTrolley> info, AVException e) {
                                dismissDialog();
                                // On success the popup and bar close and the badge is recounted;
                                // on failure info and e go to LeanCloudUtils for the toast.
                                if (info != null && info.isSuccess()) {
                                    mChooseGoodsSizePopupUtils.dismiss();
                                    mLlyBottom.setVisibility(View.GONE);
                                    showToast(R.string.add_to_trolley_success);
                                    LogUtils.d(TAG, "hashMap : " + info.getResult());
                                    updateShopCart();
                                } else {
                                    LeanCloudUtils.showToast(getContext(), info, e);
                                }
                            }
                        });
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_person_center:
            case R.id.view_container:
                Intent it = new Intent(getContext(), ShopCartActivity.class);
                startActivity(it);
                break;
            case R.id.iv_phone_call:
                final DefaultConfirmFragment defaultConfirmFragment = new DefaultConfirmFragment();
                final String phone = mMerchantEntity.getServiceTel();
                // The dialog text is the call prompt with the service number appended; only the
                // right button dials, after dismissing the dialog.
                defaultConfirmFragment.setText("温馨提示", getString(R.string.call_merchant) + phone, getString(R.string.cancel), getString(R.string.call_phone));
                defaultConfirmFragment.show(getSupportFragmentManager(), "call_phone_fragment");
                defaultConfirmFragment.setOnClickListener(new DefaultConfirmFragment.OnClickListener() {
                    @Override
                    public void onLeftClick() {
                        defaultConfirmFragment.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        defaultConfirmFragment.dismiss();
                        CommonUtils.startCallActivity(getContext(), phone);
                    }
                });
                break;
        }
    }

    /**
     * 网络请求
     */
    public void getData() {
        // Requests the merchant by mMerchantId and ends in one of three states: views filled on
        // success, a NetworkErrorView on a network error, or the error message from LeanCloudUtils
        // otherwise.
        MerchantController controller = new MerchantController();
        controller.getMenuStoreDetailGrouping(mMerchantId, new FunctionCallback<AVBaseInfo<MerchantEntity>>() {
            @Override
            public void done(AVBaseInfo<MerchantEntity> info, AVException e) {
                if (info != null && info.isSuccess()) {
                    mScrollView.setVisibility(View.VISIBLE);
                    // The scroll view is shown and the bar expanded only here; loadComplete gets 1
                    // on success and 2 in both failure branches.
                    mAppBarLayout.setExpanded(true);
                    // 加载完成
                    mLoadView.loadComplete(1, "");
                    mMerchantEntity = info.getResult();
                    mType = mMerchantEntity.getGoodsShowType();
                    final List<String> images = mMerchantEntity.getCarouselImg();
                    // Banner pages are set only for a non-empty image list; with none the banner
                    // keeps whatever it had.
                    if (images != null && images.size() > 0) {
                        mConvenientBanner.setPages(new CBViewHolderCreator<ImageHolderView>() {
                            @Override
                            public ImageHolderView createHolder() {
                                return new ImageHolderView();
                            }
                        }, images)
                                .setPageIndicator(new int[]{R.mipmap.icon_indicator, R.mipmap.icon_indicator_focused})
                                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                    }
                    // Shop hours, when present, overwrite the open-close pair because they are
                    // written second; with open "08:00", close "22:00" and no shop hours the text
                    // ends in "08:00-22:00".
                    if (!TextUtils.isEmpty(mMerchantEntity.getOpenTime()) && !TextUtils.isEmpty(mMerchantEntity.getCloseTime())) {
                        mTvTime.setText("营业时间：" + mMerchantEntity.getOpenTime() + "-" + mMerchantEntity.getCloseTime());
                    }
                    if (!TextUtils.isEmpty(mMerchantEntity.getShopHours())) {
                        mTvTime.setText("营业时间：" + mMerchantEntity.getShopHours());
                    }
                    mTvMerchantName.setText(mMerchantEntity.getName());
                    LogUtils.d(TAG, "mMerchantEntity.getAddress() = " + mMerchantEntity.getAddress());
                    mTvLocationContent.setText(mMerchantEntity.getAddress());
                    // The remark is prefixed with two full-width spaces as a first-line indent.
                    mTvMerchantInfo.setText("　　" + mMerchantEntity.getRemark());

                    // With no service number the phone icon and its divider are hidden; otherwise
                    // they stay as laid out.
                    if (TextUtils.isEmpty(mMerchantEntity.getServiceTel())) {
                        findViewById(R.id.vertical_divider).setVisibility(View.GONE);
                        mIvSerTel.setVisibility(View.GONE);
                    }
                    LogUtils.d(TAG, "getOrigin = " + mMerchantEntity.getOrigin());
                    // The origin text and icon are shown only when an origin is set.
                    if (!TextUtils.isEmpty(mMerchantEntity.getOrigin())) {
                        mTvSourceArea.setText("原产地：" + mMerchantEntity.getOrigin());
                        mIvSourceArea.setVisibility(View.VISIBLE);
                        mTvSourceArea.setVisibility(View.VISIBLE);
                    }

                    setMerchantData(mType);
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
     * Builds the goods adapter from the merchant's groups and picks the page layout by type.
     */
    private void setMerchantData(int type) {
        mMerchantAdapter = new MerchantGoodsListAdapter(getContext(), mMerchantEntity.getGroups(), type);
        // Type 2 hides the product heading and look-more row, left-aligns the about text and uses
        // the full-height linear manager; any other type hides the my-goods block and spaces items
        // by 10 dp converted to pixels.
        if (type == 2) {
            mTvMyProduct.setVisibility(View.GONE);
            mLlyLookMore.setVisibility(View.GONE);
            mTvAboutUsSomething.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mRecyclerView.setLayoutManager(new FullyLinearLayoutManager(getContext()));
        } else {
            mLlyMyGoods.setVisibility(View.GONE);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            int spacing = DisplayUtil.dip2px(getContext(), 10);
            mRecyclerView.addItemDecoration(new SpacesItemDecoration(0, spacing));
        }

        // The list does not scroll on its own; it moves with the outer scroll view.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mMerchantAdapter);
        mMerchantAdapter.setOnGoodsClickListener(new MerchantGoodsListAdapter.OnGoodsClickListener() {
            @Override
            public void onAddClickListener(String objectId) {
                LogUtils.d(TAG, "objectId = " + objectId);
                // Tapping a goods opens its detail page with the goods id and this merchant's id.
                GoodsDetailActivity.startActivity(getContext(), objectId, mMerchantEntity.getId());
            }
        });
        mMerchantAdapter.setOnClickListener(new MerchantGoodsListAdapter.OnAddClickListener() {
            @Override
            public void onAddClickListener(AVGoods goods) {
                // Shows the bottom bar first so the popup has an anchor.
                mGoods = goods;
                mLlyBottom.setVisibility(View.VISIBLE);
                mChooseGoodsSizePopupUtils.show(mLlyBottom, Gravity.TOP, 0, 0, mGoods, true);
            }
        });

    }

    /**
     * Sums getQuantity over every trolley entry and shows the total on the badge, capped as "99+";
     * for quantities 60 and 45 the sum 105 shows "99+", for 3 and 2 it shows "5".
     */
    public void updateShopCart() {
        GoodsController goodsController = new GoodsController();
        goodsController.getMyTrolleyList(new FunctionCallback<AVBaseInfo<ArrayList<AVTrolley>>>() {
            @Override
            public void done(AVBaseInfo<ArrayList<AVTrolley>> baseInfo, AVException e) {
                if (baseInfo != null && baseInfo.isSuccess()
                        && baseInfo.getResult() != null) {
                    // The badge is hidden first, so the toggle below starts from hidden; an empty
                    // trolley or a zero sum leaves it hidden, while a failed request leaves it
                    // untouched.
                    mBadgeView.hide();
                    final ArrayList<AVTrolley> result = baseInfo.getResult();
                    if (!result.isEmpty()) {
                        int goodSize = 0;
                        for (AVTrolley avTrolley : result) {
                            goodSize += avTrolley.getQuantity();
                        }
                        String s = goodSize > 99 ? "99+" : String.valueOf(goodSize);
                        if (goodSize > 0) {
                            mBadgeView.setText(String.valueOf(s));
                            mBadgeView.toggle();
                        }
                    }
                }
            }
        });
    }

}
