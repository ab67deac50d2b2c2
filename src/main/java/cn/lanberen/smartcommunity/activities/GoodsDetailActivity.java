/*
 * Shows one store item fetched from the cloud by its id. initView reads the id from the launching
 * intent and closes the screen if the id is empty; getData then requests the item and, on success,
 * fills the image banner, name, price and HTML description, and creates the size-choice popup. The
 * first press of add or buy goes through showPopup. Later presses read the chosen size and count
 * from the popup and either ask the cloud to add them to the cart or hand a copy of the item to
 * the order screen. updateShopCart refreshes a badge with the cart's total quantity on each resume
 * and after each successful add.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.GoodsController;
import cn.lanberen.smartcommunity.controller.MerchantController;
import cn.lanberen.smartcommunity.entities.AVGoods;
import cn.lanberen.smartcommunity.entities.AVTrolley;
import cn.lanberen.smartcommunity.entities.GoodsSizes;
import cn.lanberen.smartcommunity.view.ImageHolderView;
import cn.lanberen.smartcommunity.widget.BadgeView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：商品详情
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = GoodsDetailActivity.class
            .getSimpleName();

    /**
     * Intent extra key for the item id; the store id travels under the literal key "store", and
     * initView reads both back with the same keys.
     */
    public static final String EXTRA_GOODS_ID = "objectId";

    /**
     * initView uses these views right after setContentView and does no lookup of its own, so the
     * BindView binding must have filled them by then.
     */
    @BindView(id = R.id.toolbar)
    private Toolbar mToolbar;
    @BindView(id = R.id.load_view)
    private LoadView mLoadView;
    @BindView(id = R.id.app_bar_layout)
    private AppBarLayout mAppBarLayout;
    @BindView(id = R.id.scroll_view)
    private NestedScrollView mScrollView;
    @BindView(id = R.id.iv_person_center)
    private ImageView mIvPersonCenter;
    @BindView(id = R.id.convenient_banner)
    private ConvenientBanner mConvenientBanner;

    @BindView(id = R.id.tv_goods_name)
    private TextView mTvGoodsName;
    @BindView(id = R.id.tv_quantity)
    private TextView mTvQuantity;
    @BindView(id = R.id.tv_good_price)
    private TextView mTvGoodsPrice;
    @BindView(id = R.id.tv_original_price)
    private TextView mTvGoodsOriginalPrice;
    @BindView(id = R.id.web_view)
    private WebView mWebView;

    @BindView(id = R.id.lly_bottom)
    private LinearLayout mLlyBottom;
    @BindView(id = R.id.view_container)
    private View mViewContainer;

    /**
     * Its selected state is switched by the app bar offset listener in initView.
     */
    protected
    @BindView(id = R.id.iv_back)
    ImageView mIvBack;

    /**
     * Created in initView only when an item id is present; updateShopCart hides it or shows the
     * cart total on it.
     */
    private BadgeView mBadgeView;

    private String mGoodId;
    private String mStoreId;//商家Id
    /**
     * Starts as an empty object and is replaced by the fetched item in getData; the popup gets it
     * on every show, and the buy path copies it.
     */
    private AVGoods mGoods = new AVGoods();

    /**
     * Created only after a successful detail request, so it is null before that and after a failed
     * load.
     */
    private ChooseGoodsSizePopupUtils mChooseGoodsSizePopupUtils;
    /**
     * Stays true until showPopup first runs; while it is true, add and buy open the popup instead
     * of acting on a chosen size.
     */
    private boolean isFirstChoose = true; //是否是第一次选择商品规格

    /**
     * Puts the item id under EXTRA_GOODS_ID and the store id under "store", the two keys initView
     * reads back.
     */
    public static void startActivity(Context context, String goodsId, String storeId) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra(EXTRA_GOODS_ID, goodsId);
        intent.putExtra("store", storeId);
        LogUtils.d(TAG, "objectId = " + goodsId + "store Id =" + storeId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);

        // getData must come after initView because it sends mGoodId, which initView reads from the
        // intent.
        findView();
        initView();
        setEvent();
        getData();
    }

    @Override
    public void onBackPressed() {
        // Back first tries to close the size popup; the screen handles back normally only when
        // there is no popup or dismiss returns false.
        if (mChooseGoodsSizePopupUtils == null || !mChooseGoodsSizePopupUtils.dismiss()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts automatic banner turning, which onPause stops; the cart refresh lets a return
        // from the cart screen show the current total.
        mConvenientBanner.startTurning(51000);
        updateShopCart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mConvenientBanner.isTurning()) {
            mConvenientBanner.stopTurning();
        }
    }

    private void findView() {

    }

    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            mGoodId = intent.getStringExtra(EXTRA_GOODS_ID);
            mStoreId = intent.getStringExtra("store");
        }
        // A missing or empty id closes the screen and skips the offset listener and badge setup
        // below.
        if (TextUtils.isEmpty(mGoodId)) {
            finish();
        } else {
            mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    LogUtils.d(TAG, "verticalOffset = " + verticalOffset);
                    // The half-toolbar threshold decides the icon set, e.g. with a 112 px toolbar
                    // any offset of -56 or lower deselects the back icon and shows the plain cart
                    // icon, while -30 selects it and shows the black-background cart icon.
                    if (verticalOffset <= -(mToolbar.getHeight() / 2)) {
                        mIvBack.setSelected(false);
                        mIvPersonCenter.setImageResource(R.mipmap.icon_shopping_cart);
                    } else {
                        mIvPersonCenter.setImageResource(R.mipmap.icon_shopping_cart_black_bg);
                        mIvBack.setSelected(true);
                    }
                }
            });
            // Starts collapsed; the success path in getData expands it once the item is shown.
            mAppBarLayout.setExpanded(false);

            // The badge is attached to the cart container and gets white size-10 text on red;
            // updateShopCart decides its text and visibility.
            mBadgeView = new BadgeView(getContext(), mViewContainer);
            mBadgeView.setTextColor(getResources().getColor(R.color.white));
            mBadgeView.setTextSize(10);
            mBadgeView.setBadgeBackgroundColor(Color.RED);
        }
    }

    private void setEvent() {
        // The cart icon and its container both go to onClick, where either one opens the cart
        // screen.
        ViewUtils.setOnClickListener(this, mIvPersonCenter, mViewContainer);

        // Reload from the error view repeats the whole detail request.
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                getData();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int payCount;
        GoodsSizes checkedGoods;
        switch (v.getId()) {
            case R.id.btn_add:
                if (isFirstChoose) {
                    showPopup();
                } else {
                    //添加到购物车
                    if (mChooseGoodsSizePopupUtils != null) {
                        payCount = mChooseGoodsSizePopupUtils.getPayCount();
                        checkedGoods = mChooseGoodsSizePopupUtils.getCheckedGoods();
                        // A zero count or no chosen size shows the stock message instead of
                        // calling the cloud.
                        if (payCount > 0 && checkedGoods != null) {
                            // The progress dialog shown here is dismissed first in the callback,
                            // on success and failure alike.
                            showDialog(false);
                            GoodsController goodsController = new GoodsController();
                            //访问云端代码，添加购物车
                            goodsController.addToTrolley(mGoodId, payCount, checkedGoods, new FunctionCallback<AVBaseInfo<AVTrolley>>() {
                                @Override
                                public void done(AVBaseInfo<AVTrolley> avTrolleyAVBaseInfo, AVException e) {
                                    dismissDialog();
                                    // On success the popup closes, the chosen size name goes into
                                    // the quantity view, and the badge is refreshed; any other
                                    // outcome gets its toast from LeanCloudUtils using the result
                                    // and the exception.
                                    if (avTrolleyAVBaseInfo != null && avTrolleyAVBaseInfo.isSuccess()) {
                                        mChooseGoodsSizePopupUtils.dismiss();
                                        mTvQuantity.setText(mChooseGoodsSizePopupUtils.getCheckedGoods().getName());
                                        showToast(R.string.add_to_trolley_success);
                                        LogUtils.d(TAG, "hashMap : " + avTrolleyAVBaseInfo.getResult());
                                        updateShopCart();
                                    } else {
                                        LeanCloudUtils.showToast(getContext(), avTrolleyAVBaseInfo, e);
                                    }
                                }
                            });
                        } else {
                            showToast(R.string.stock_num_zero_info);
                        }
                    }
                }
                break;
            case R.id.btn_buy:
                if (isFirstChoose) {
                    showPopup();
                } else {
                    //去结算
                    if (mChooseGoodsSizePopupUtils != null) {
                        payCount = mChooseGoodsSizePopupUtils.getPayCount();
                        checkedGoods = mChooseGoodsSizePopupUtils.getCheckedGoods();
                        if (payCount > 0 && checkedGoods != null) {
                            // The order screen gets a copy of the goods carrying only the chosen
                            // size, plus the count and a flag marking that it came from this
                            // screen. mGoods keeps all sizes for the popup.
                            Parcel parcel = Parcel.obtain();
                            mGoods.writeToParcel(parcel, 0);
                            // The parcel must be rewound to the start before createFromParcel
                            // reads it back; it is recycled once the copy exists.
                            parcel.setDataPosition(0);
                            AVGoods goods = AVGoods.CREATOR.createFromParcel(parcel);
                            parcel.recycle();
                            List<GoodsSizes> goodsSizesList = new ArrayList<GoodsSizes>();
                            goodsSizesList.add(checkedGoods);
                            goods.setStandardObj(goodsSizesList);
                            //将商品加入到订单中
                            Intent intent = new Intent(this, OrderConfirmActivity.class);
                            LogUtils.d(TAG, "mGoods = " + mGoods);
                            intent.putExtra("goods", goods);
                            intent.putExtra("quantity", payCount);
                            intent.putExtra("fromGoods", true);
                            startActivity(intent);
                        } else {
                            showToast(R.string.stock_num_zero_info);
                        }
                    }
                }
                break;
            // Opens the popup whatever the flag, and also clears the flag through showPopup.
            case R.id.lly_goods_size:
                showPopup();
                break;
            case R.id.iv_back:
                finish();
                break;
            // Both the cart icon and the badge container open the cart screen.
            case R.id.iv_person_center:
            case R.id.view_container:
                startActivity(new Intent(this, ShopCartActivity.class));
                break;
        }
    }

    /**
     * Anchors the popup above the bottom bar and passes it the full item. The flag is cleared even
     * when the popup does not exist yet, so the next add or buy press goes to the branch that
     * checks for a popup.
     */
    private void showPopup() {
        if (mChooseGoodsSizePopupUtils != null) {
            mChooseGoodsSizePopupUtils.show(mLlyBottom, Gravity.TOP, 0, 0, mGoods, false);
        }
        isFirstChoose = false;
    }

    public void getData() {
        MerchantController merchantController = new MerchantController();
        // 请求商品详情
        merchantController.getMenuStoreGoodsDetail(mGoodId,
                new FunctionCallback<AVBaseInfo<AVGoods>>() {
                    @Override
                    public void done(AVBaseInfo<AVGoods> avObject, AVException e) {
                        // With no result or a failed result, a network error puts a
                        // NetworkErrorView into the load view, whose reload listener calls getData
                        // again. Any other error shows the message built by LeanCloudUtils. The
                        // return keeps the code below from using a missing result.
                        if (avObject == null || !avObject.isSuccess()) {
                            if (LeanCloudUtils.isNetworkError(e)) { // 网络错误
                                mLoadView.loadComplete(2,
                                        new NetworkErrorView(getContext(), mLoadView),
                                        false);
                            } else { // 服务异常
                                String toast = LeanCloudUtils.getErrorMessage(
                                        getContext(), avObject, e);
                                mLoadView.loadComplete(2, toast);
                            }
                            return;
                        }
                        LogUtils.d(TAG, "avObject " + avObject);
                        mGoods = avObject.getResult();
                        LogUtils.d(TAG, "goods " + mGoods);
                        mGoods.setObjectId(mGoods.getId());
                        List<String> images = new ArrayList<String>();
                        if (mGoods.getCarouselImg() != null) {
                            images.addAll(mGoods.getCarouselImg());
                        }
                        LogUtils.d(TAG, "images.size() " + images.size());
                        // With zero or one carousel image the banner shows only the main image
                        // URL; for example, three carousel images are used as they are, but a
                        // single one is replaced by getImageUrl.
                        if (images.size() <= 1) {
                            LogUtils.d(TAG, "images.size =" + images.size());
                            images = new ArrayList<String>();
                            images.add(mGoods.getImageUrl());
                        }
                        initView(images);
                    }

                    // Hides the loading state, reveals the content and bottom bar, and expands the
                    // app bar, which also fires the offset listener that sets the icons. The
                    // banner then gets one ImageHolderView per page and the two indicator
                    // drawables.
                    private void initView(List<String> images) {
                        mLoadView.loadComplete(1, "");
                        mScrollView.setVisibility(View.VISIBLE);
                        mAppBarLayout.setExpanded(true);
                        mLlyBottom.setVisibility(View.VISIBLE);

                        mConvenientBanner.setPages(new CBViewHolderCreator<ImageHolderView>() {
                                    @Override
                                    public ImageHolderView createHolder() {
                                        return new ImageHolderView();
                                    }
                                }, images).setPageIndicator(new int[]{R.mipmap.icon_indicator, R.mipmap.icon_indicator_focused})
                                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

                        mTvGoodsName.setText(mGoods.getName());
                        mTvGoodsPrice.setText("¥ " + mGoods.getPrice());
                        // ORs in the strike-through flag so any paint flags already set are kept;
                        // the original-price text itself is not set here.
                        mTvGoodsOriginalPrice.setPaintFlags(mTvGoodsOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        String desc = mGoods.getDesc();

                        // The description is loaded as HTML text with no base URL, so relative
                        // links in it have nothing to resolve against.
                        mWebView.loadDataWithBaseURL(null, desc, "text/html", "UTF-8", null);

                        // A new popup is built on each successful load; its dismiss listener
                        // copies the chosen size name into the quantity view.
                        mChooseGoodsSizePopupUtils = new ChooseGoodsSizePopupUtils(getContext());
                        mChooseGoodsSizePopupUtils.setOnDismissListener(new ChooseGoodsSizePopupUtils.OnDismissListener() {
                            @Override
                            public void onDismissListener(GoodsSizes goods) {
                                LogUtils.d(TAG, "= onDismissListener ");
                                mTvQuantity.setText(goods.getName());
                            }
                        });
                    }
                });
    }

    /**
     * Adds up the quantities of all cart entries and shows "99+" above 99, e.g. entries of 40 and
     * 70 give 110, shown as "99+", while 3 and 2 show "5". The badge is hidden first and stays
     * hidden for an empty cart or a total of 0; a failed request leaves it as it was.
     */
    public void updateShopCart() {
        GoodsController goodsController = new GoodsController();
        //访问云端代码，获取自己在购物车中的所有商品
        goodsController.getMyTrolleyList(new FunctionCallback<AVBaseInfo<ArrayList<AVTrolley>>>() {
            @Override
            public void done(AVBaseInfo<ArrayList<AVTrolley>> arrayListAVBaseInfo, AVException e) {
                if (arrayListAVBaseInfo != null && arrayListAVBaseInfo.isSuccess()) {
                    if (arrayListAVBaseInfo.getResult() != null) {
                        mBadgeView.hide();
                        ArrayList<AVTrolley> trolleys = arrayListAVBaseInfo.getResult();
                        if (!trolleys.isEmpty()) {
                            int goodSize = 0;
                            for (AVTrolley avTrolley : trolleys) {
                                goodSize += avTrolley.getQuantity();
                            }

                            String s = goodSize > 99 ? "99+" : String.valueOf(goodSize);
                            if (goodSize > 0) {
                                mBadgeView.setText(String.valueOf(s));
                                mBadgeView.toggle(true);
                            }
                        }


                    }
                }
            }
        });
    }
}
