/*
 * Lists one store's items so the user can start an order. The launching intent supplies the store
 * and a neighborhood with its rooms. The header shows the current user's name and phone and the
 * chosen room, and getData loads the store's items into a GoodsAdapter2 list. Tapping the location
 * opens a room picker only when there are at least two rooms, and settlement passes the adapter's
 * goods and the store id to the order screen. Any activity result of RESULT_OK closes this screen.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.utils.LibCommonUtils;
import cn.lanberen.lib.utils.NumberUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.GoodsAdapter2;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.GoodsController;
import cn.lanberen.smartcommunity.entities.AVGoods;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;
import cn.lanberen.smartcommunity.entities.AVRoom;
import cn.lanberen.smartcommunity.entities.LppStoreEntity;
import cn.lanberen.smartcommunity.fragment.SimpleEditTextFragment4;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;

public class GoodsList1Activity extends BaseActivity {
    public static final String KEY_NEIGHBORHOOD = "neighborhood";
    private static final String KEY_LPP_STORE = "lpp_store";//商家

    private TextView mTvName;
    private TextView mTvPhoneNumber;
    private TextView mTvLocationContent;
    private RecyclerView mRecyclerView;

    private LppStoreEntity mLppStore;
    private AVNeighborhood mNeighborhood;
    private GoodsAdapter2 mGoodsAdapter;
    private TextView mTvAmount;
    /**
     * Index of the chosen room in the neighborhood's room list; 0 until the picker confirms
     * another room.
     */
    private int check;

    private LoadView mLoadView;

    public static void startActivity(Context context, LppStoreEntity lppStore, AVNeighborhood neighborhood) {
        Intent intent = new Intent(context, GoodsList1Activity.class);
        intent.putExtra(KEY_LPP_STORE, lppStore);
        intent.putExtra(KEY_NEIGHBORHOOD, neighborhood);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list1);

        // findView must run before initView and getData, which write to the views. finish in
        // initData does not stop onCreate, so the later steps check the store and neighborhood for
        // null themselves.
        initAppBarLayout();
        findView();
        initData();
        initView();
        getData();
    }

    private void findView() {
        mLoadView = (LoadView) findViewById(R.id.load_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);
        mTvLocationContent = (TextView) findViewById(R.id.tv_location_content);
        mTvAmount = (TextView) findViewById(R.id.tv_amount);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mLppStore = intent.getParcelableExtra(KEY_LPP_STORE);
            mNeighborhood = intent.getParcelableExtra(KEY_NEIGHBORHOOD);
        }
        // If either extra is missing the screen closes.
        if (mLppStore == null || mNeighborhood == null) {
            finish();
        }
    }

    private void initView() {
        if (mLppStore != null) {
            setTitle(mLppStore.getName());
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        AVCustomUser customUser = AVCustomUser.getCustomUser();
        if (customUser != null) {
            String realName = customUser.getRealName();
            // Falls back to the nickname when the real name is empty.
            if (TextUtils.isEmpty(realName)) {
                realName = customUser.getNickName();
            }
            mTvName.setText(realName);
            mTvPhoneNumber.setText(LibCommonUtils.mobileFourHide(customUser
                    .getMobilePhoneNumber()));
        }
        // Shows the room at index check, which is 0 at startup; with fewer than two rooms the
        // arrow is hidden because the picker will not open.
        if (mNeighborhood != null && mNeighborhood.getRoomList().size() > 0) {
            AVRoom avRoom = (AVRoom) mNeighborhood.getRoomList().get(check);
            mTvLocationContent.setText(avRoom.getText());
        }
        if (mNeighborhood == null || mNeighborhood.getRoomList().size() < 2) {
            findViewById(R.id.iv_arrow_right).setVisibility(View.GONE);
        }

    }

    private void getData() {
        if (mLppStore != null) {
            GoodsController goodsController = new GoodsController();
            //访问云端代码，获取商品列表数据
            goodsController.getGoodsListByStoreId(mLppStore.getStoreId(), new FunctionCallback<AVBaseInfo<ArrayList<AVGoods>>>() {
                @Override
                public void done(AVBaseInfo<ArrayList<AVGoods>> arrayListAVBaseInfo, AVException e) {
                    // On success the load view finishes and a new adapter is built from the
                    // fetched list. Failures are handled as in the detail screen: a network error
                    // shows a NetworkErrorView, and any other error shows LeanCloudUtils' message.
                    if (arrayListAVBaseInfo != null && arrayListAVBaseInfo.isSuccess()) {
                        mLoadView.loadComplete(1, null);
                        mGoodsAdapter = new GoodsAdapter2(GoodsList1Activity.this, arrayListAVBaseInfo.getResult());
                        mRecyclerView.setAdapter(mGoodsAdapter);
                    } else {
                        if (LeanCloudUtils.isNetworkError(e)) { // 网络错误
                            mLoadView.loadComplete(2,
                                    new NetworkErrorView(getContext(), mLoadView), false);
                        } else {
                            String toast = LeanCloudUtils.getErrorMessage(
                                    getContext(), arrayListAVBaseInfo, e);
                            mLoadView.loadComplete(2, toast);
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onViewClick(final View view) {
        switch (view.getId()) {
            case R.id.tv_location_content:
                // With fewer than two rooms the click is consumed without opening the picker.
                if (mNeighborhood.getRoomList().size() < 2) {
                    return true;
                }
                // The picker opens on the current room index.
                final SimpleEditTextFragment4 fragment4 = SimpleEditTextFragment4.getInstance(mNeighborhood
                        .getRoomList(), check);
                fragment4.setOnClickListener(new SimpleEditTextFragment4.OnClickListener() {
                    @Override
                    public void onConfirmClick(int check) {//确定后更新UI
                        AVRoom avRoom = (AVRoom) mNeighborhood.getRoomList().get(check);
                        mTvLocationContent.setText(avRoom.getText());
                        GoodsList1Activity.this.check = check;
                        fragment4.dismiss();
                    }

                    @Override
                    public void onCancelClick(int check) {
                        fragment4.dismiss();
                    }
                });
                fragment4.show(getSupportFragmentManager(), "ChooseAddress");
                break;
            case R.id.btn_settlement:
                // 商品列表尚未加载时按未选择商品处理
                ArrayList<AVGoods> goods = mGoodsAdapter != null ? mGoodsAdapter.getGoods() : new ArrayList<AVGoods>();
                // An empty selection shows a prompt and starts no order.
                if (goods.size() == 0) {
                    showToast("请选择商品");
                    return true;
                }
                OrderConfirmActivity.startActivity(getContext(),
                        mLppStore.getStoreId(), goods);
                break;
            default:
                // Other ids return false, so they are not handled here; true marks the click as
                // consumed.
                return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Shows the amount, formatted by NumberUtils, after a yuan sign.
     */
    public void setAmount(double amount) {
        mTvAmount.setText("￥" + NumberUtils.formatDouble(amount));
    }
}
