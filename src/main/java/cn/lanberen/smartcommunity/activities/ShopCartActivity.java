/*
 * Lists the user's cart items from the server. The user can tick items, change quantities and
 * delete items; the screen shows a server-computed total for ticked items and sends them to order
 * confirmation. The adapter holds the items and their ticked state, and each change, load and
 * deletion calls getTotal to refresh the total and the settlement button. Goods ids passed to
 * startActivity decide which items start ticked after a load. When confirmation returns OK, those
 * ids are dropped and the cart is loaded again.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.fragment.DefaultConfirmFragment;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.NumberUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.TrolleyAdapter;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.cache.ShopCartCacheManager;
import cn.lanberen.smartcommunity.controller.GoodsController;
import cn.lanberen.smartcommunity.entities.AVTrolley;
import cn.lanberen.smartcommunity.entities.BaseInfo;
import cn.lanberen.smartcommunity.utils.CommonUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;

/**
 * 购物车: 勾选商品结算, 数量增减, 删除
 */
public class ShopCartActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ShopCartActivity.class.getSimpleName();
    public static final String KEY_GOODS_IDS = "goods_ids";
    private static final int REQUEST_ORDER_CONFIRM = 1;

    private RecyclerView mRecyclerView;
    private LoadView mLoadView;
    private TextView mTvTotal;
    private TextView mTvSettlement;
    private TrolleyAdapter mTrolleyAdapter;
    private GoodsController mGoodsController = new GoodsController();
    /**
     * 再次购买的商品, 加载后默认勾选
     */
    private ArrayList<String> mGoodsIds;

    /**
     * goodsIds may be null; loaded items then keep the ticked state the server returned.
     */
    public static void startActivity(Context context, ArrayList<String> goodsIds) {
        Intent intent = new Intent(context, ShopCartActivity.class);
        intent.putStringArrayListExtra(KEY_GOODS_IDS, goodsIds);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_cart);
        initAppBarLayout();
        setTitle(R.string.shop_cart);
        setTextViewVisibility();
        mTextView1.setText(R.string.shop_cart_delete);
        mTextView1.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLoadView = (LoadView) findViewById(R.id.load_view);
        mTvTotal = (TextView) findViewById(R.id.tv_total);
        mTvSettlement = (TextView) findViewById(R.id.tv_settlement);
        mTvSettlement.setOnClickListener(this);
        mGoodsIds = getIntent().getStringArrayListExtra(KEY_GOODS_IDS);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mTrolleyAdapter = new TrolleyAdapter(this, new ArrayList<AVTrolley>());
        mTrolleyAdapter.setOnItemChangeListener(new TrolleyAdapter.OnItemChangeListener() {
            @Override
            public void onChange() {
                getTotal();
            }
        });
        mTrolleyAdapter.setOnItemDeleteListener(new TrolleyAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDeleteListener(int position) {
                // Wraps the single item in a list so one item and many items go through the same
                // confirm-and-delete path.
                ArrayList<AVTrolley> trolleys = new ArrayList<>();
                trolleys.add(mTrolleyAdapter.getItem(position));
                delete(trolleys);
            }
        });
        mRecyclerView.setAdapter(mTrolleyAdapter);
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                getData();
            }
        });
        getData();
    }

    private void getData() {
        mLoadView.startLoading();
        mGoodsController.getMyTrolleyList(new FunctionCallback<AVBaseInfo<ArrayList<AVTrolley>>>() {
            @Override
            public void done(AVBaseInfo<ArrayList<AVTrolley>> info, AVException e) {
                if (info != null && info.isSuccess()) {
                    // A null result is treated as an empty cart.
                    ArrayList<AVTrolley> trolleys = info.getResult() == null ? new ArrayList<AVTrolley>() : info.getResult();
                    LogUtils.d(TAG, "trolleys " + trolleys.size());
                    // Each item is ticked only when its goods id is listed, so unlisted items get
                    // unticked; ids [g1] over items g1 and g2 ticks g1 and clears g2.
                    if (mGoodsIds != null) {
                        for (AVTrolley trolley : trolleys) {
                            trolley.setIsChecked(mGoodsIds.contains(trolley.getGoodId()));
                        }
                    }
                    // Clearing first stops a reload from appending the same items again.
                    mTrolleyAdapter.clear();
                    mTrolleyAdapter.addAll(trolleys);
                    // An empty cart reuses state 2 with the empty-cart text as its message.
                    mLoadView.loadComplete(trolleys.isEmpty() ? 2 : 1, getString(R.string.shop_cart_empty));
                    getTotal();
                } else {
                    mLoadView.loadComplete(2, LeanCloudUtils.getErrorMessage(getContext(), info, e));
                }
            }
        });
    }

    /**
     * 勾选商品的合计由服务器计算
     */
    private void getTotal() {
        final ArrayList<AVTrolley> checked = mTrolleyAdapter.getAllCheck();
        // The settlement button is enabled only while at least one item is ticked.
        mTvSettlement.setEnabled(!checked.isEmpty());
        if (checked.isEmpty()) {
            // No request is made when nothing is ticked; the total reads 0.0.
            mTvTotal.setText(getString(R.string.shop_cart_total, "0.0"));
            return;
        }
        mGoodsController.getOrderTotalByGoods(checked, new FunctionCallback<BaseInfo>() {
            @Override
            public void done(BaseInfo info, AVException e) {
                // The result must be a Number; anything else is reported as an error and the old
                // total stays on screen.
                if (info != null && info.isSuccess() && info.getResult() instanceof Number) {
                    double total = NumberUtils.formatDouble(((Number) info.getResult()).doubleValue());
                    mTvTotal.setText(getString(R.string.shop_cart_total, String.valueOf(total)));
                } else {
                    CommonUtils.showException(getContext(), info, e);
                }
            }
        });
    }

    private void delete(final ArrayList<AVTrolley> trolleys) {
        // Nothing is deleted until the dialog's right button is pressed; the left button only
        // closes it.
        final DefaultConfirmFragment confirm = showDeleteDialog();
        confirm.setOnClickListener(new DefaultConfirmFragment.OnClickListener() {
            @Override
            public void onLeftClick() {
                confirm.dismiss();
            }

            @Override
            public void onRightClick() {
                confirm.dismiss();
                // The server deletes by the cart records' object ids, not by goods ids.
                ArrayList<String> ids = new ArrayList<>();
                for (AVTrolley trolley : trolleys) {
                    ids.add(trolley.getObjectId());
                }
                showDialog();
                mGoodsController.deleteFromTrolley(ids, new FunctionCallback<AVBaseInfo<AVTrolley>>() {
                    @Override
                    public void done(AVBaseInfo<AVTrolley> info, AVException e) {
                        dismissDialog();
                        if (info != null && info.isSuccess()) {
                            // The adapter list and the cached cart entries, keyed by goods id,
                            // change only after the server confirms the deletion.
                            mTrolleyAdapter.removeAll(trolleys);
                            for (AVTrolley trolley : trolleys) {
                                ShopCartCacheManager.getInstance(getContext()).removeTrolleyByGoodsId(trolley.getGoodId());
                            }
                            getTotal();
                        } else {
                            LeanCloudUtils.showToast(getContext(), info, e);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view1:
                // With nothing ticked the delete action does nothing.
                if (!mTrolleyAdapter.getAllCheck().isEmpty()) {
                    delete(mTrolleyAdapter.getAllCheck());
                }
                break;
            case R.id.tv_settlement:
                ArrayList<AVTrolley> checked = mTrolleyAdapter.getAllCheck();
                if (!checked.isEmpty()) {
                    Intent intent = new Intent(this, OrderConfirmActivity.class);
                    // Only ticked items go to the confirm screen, as parcelables under the key
                    // "list".
                    intent.putParcelableArrayListExtra("list", checked);
                    intent.putExtra("fromGoods", false);
                    startActivityForResult(intent, REQUEST_ORDER_CONFIRM);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 下单后已结算的商品不再在购物车中
        if (requestCode == REQUEST_ORDER_CONFIRM && resultCode == RESULT_OK) {
            // Clearing mGoodsIds stops the reload from ticking items again by the old ids.
            mGoodsIds = null;
            getData();
        }
    }
}
