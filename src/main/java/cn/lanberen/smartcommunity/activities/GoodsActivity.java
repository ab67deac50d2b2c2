/*
 * Shows one product's detail, loaded through GoodsController by the id from the "objectId" extra:
 * an image pager with an indicator, the name, price, stock with unit, quality, and an HTML
 * description in a WebView. If the load fails, the error is shown and the screen closes. A
 * quantity counter feeds two paths. Buying passes the goods, quantity and "store" extra to
 * OrderConfirmActivity. Adding to the cart calls addToTrolley with the first size option. A lazily
 * built popup offers entries for orders and favourites.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.CircleIndicator;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.ImagePagerAdapter;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.GoodsController;
import cn.lanberen.smartcommunity.entities.AVGoods;
import cn.lanberen.smartcommunity.entities.AVStore;
import cn.lanberen.smartcommunity.entities.AVTrolley;
import cn.lanberen.smartcommunity.entities.BaseInfo;
import cn.lanberen.smartcommunity.entities.GoodsSizes;
import cn.lanberen.smartcommunity.utils.CommonUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.List;

public class GoodsActivity extends BaseActivity {

    private static final String TAG = GoodsActivity.class.getSimpleName();
    private CircleIndicator mCircleIndicator;
    private ViewPager mViewPager;

    private TextView mTvName;
    private TextView mTvPrice;
    private TextView mTvStockNum;
    private TextView mTvCount;
    private TextView mTvQuantity;
    private WebView mWebView;
    private NestedScrollView mScrollView;

    private GoodsController mController;
    private String mGoodId;
    /**
     * Quantity chosen by the user. It starts at 1, the remove button never takes it below 1, and
     * the add button raises it only while it is under the stock count.
     */
    private int mCount = 1;
    /**
     * An empty placeholder, so the counter and buttons have an object to read before the detail
     * arrives; getData replaces it.
     */
    private AVGoods mGoods = new AVGoods();
    private PopupWindow mPopupWindow;
    /**
     * Passed on unchanged to OrderConfirmActivity when buying.
     */
    private AVStore mAVStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        // Created before getData, which uses it.
        mController = new GoodsController();
        initAppBarLayout();
        // initView only touches base-class views, so it can run before findView; getData must
        // follow initData, which supplies the goods id.
        initView();
        findView();
        initData();
        getData();
    }

    private void initView() {
        setTitle("在线商城");
        mIvMessage.setImageResource(R.mipmap.icon_shop_cart);
        mIvPersonCenter.setImageResource(R.mipmap.icon_more);
    }

    private void findView() {
        mCircleIndicator = (CircleIndicator) findViewById(R.id.circle_indicator);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mTvStockNum = (TextView) findViewById(R.id.tv_stock_num);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mTvQuantity = (TextView) findViewById(R.id.tv_quantity);
        mWebView = (WebView) findViewById(R.id.web_view);
        mScrollView = (NestedScrollView) findViewById(R.id.scroll_view);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mGoodId = intent.getStringExtra("objectId");
            // If the intent lacks these extras, getStringExtra and getParcelableExtra return null
            // and the detail request is sent with a null id.
            mAVStore = intent.getParcelableExtra("store");
        }
    }

    private void getData() {
        mController.getGoodsDetail(mGoodId, new FunctionCallback<BaseInfo<AVGoods>>() {
            @Override
            public void done(BaseInfo<AVGoods> avObject, AVException e) {
                if (avObject != null && avObject.isSuccess()) {
                    LogUtils.d(TAG, "avObject " + avObject);
                    LogUtils.d(TAG, "goods " + mGoods);
                    // This replaces the placeholder, so from here on the counter's limit is the
                    // real stock count.
                    mGoods = avObject.getResult();
                    List<String> images = mGoods.getImageUrls();
                    mViewPager.setAdapter(new ImagePagerAdapter(getContext(), images));
                    mCircleIndicator.setViewPager(mViewPager);

                    mTvName.setText(mGoods.getName());
                    mTvPrice.setText("¥" + mGoods.getPrice());
                    mTvStockNum.setText(mGoods.getStockNum() + mGoods.getUnit());
                    mTvQuantity.setText(mGoods.getQuality());
                    String desc = mGoods.getDesc();
                    // With a null base URL, the description loads as inline HTML decoded as UTF-8.
                    mWebView.loadDataWithBaseURL(null, desc, "text/html", "UTF-8", null);
                } else {
                    // Any failure, a null result included, shows the error and then closes the
                    // screen.
                    CommonUtils.showException(getContext(), avObject, e);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_remove:
                if (mCount > 1) {
                    mCount--;
                    mTvCount.setText(mCount + "");
                }
                break;
            case R.id.tv_add:
                // The stock count is the upper bound. With stock 3, the counter goes 1, 2, 3, and
                // further taps do nothing.
                if (mCount < mGoods.getStockNum()) {
                    mCount++;
                    mTvCount.setText(mCount + "");
                }
                break;
            case R.id.btn_buy:
                if (mCount > 0) {
                    Intent intent = new Intent(this, OrderConfirmActivity.class);
                    // This is the goods loaded in getData, or the empty placeholder if the tap
                    // comes before the load finishes.
                    intent.putExtra("goods", mGoods);
                    intent.putExtra("quantity", mCount);
                    intent.putExtra("fromGoods", true);
                    intent.putExtra("store", mAVStore);
                    startActivity(intent);
                }
                break;
            case R.id.btn_add:
                // Adding to the cart needs at least one size option, and only the first entry of
                // getStandardObj is sent, cast to GoodsSizes.
                if (mCount > 0 && mGoods.getStandardObj() != null && mGoods.getStandardObj().size() > 0) {
                    showDialog(false);
                    new GoodsController().addToTrolley(mGoodId, mCount, (GoodsSizes) mGoods.getStandardObj().get(0), new FunctionCallback<AVBaseInfo<AVTrolley>>() {
                        @Override
                        public void done(AVBaseInfo<AVTrolley> ret, AVException avException) {
                            // The dialog from showDialog(false) closes before the result is
                            // handled.
                            dismissDialog();
                            // A failure is logged and shown to the user; success is only logged.
                            if (avException != null) {
                                LogUtils.d(TAG, avException.toString(), avException);
                                LeanCloudUtils.showToast(getContext(), ret, avException);
                            } else {
                                LogUtils.d(TAG, "hashMap : " + ret.getResult());
                            }
                        }
                    });
                }
                break;
            case R.id.iv_message:
                // initView gave this icon the shop-cart image, so it opens the shopping cart.
                startActivity(new Intent(this, ShopCartActivity.class));
                break;
            case R.id.iv_person_center:
                // initView gave this icon the "more" image; it toggles the popup.
                showMore();
                break;
            case R.id.lly_my_order:
                startActivity(new Intent(this, OrderListActivity.class));
                // The popup is hidden after the new screen is started.
                dismissMore();
                break;
            case R.id.lly_favourite:
                startActivity(new Intent(this, FavouriteActivity.class));
                dismissMore();
                break;
        }
    }

    private void showMore() {
        // The popup is inflated once and reused. Each call toggles it: it hides if showing,
        // otherwise it drops below the app bar.
        if (mPopupWindow == null) {
            View layout = getLayoutInflater().inflate(R.layout.popup_malls, null);
            mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            mPopupWindow.showAsDropDown(mAppBarLayout);
        }
    }

    private void dismissMore() {
        // Does nothing when the popup was never built or is already hidden.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

}
