/*
 * Builds and shows one reusable popup for choosing a specification of a goods item and a purchase
 * count. show() refills the shared adapter with the goods' specifications, or with a single entry
 * built from the goods' own quality, stock, image and price. On the first call only, it inflates
 * the view and wires its listeners; later calls reuse them and show the window again. Tapping an
 * item updates the picture and price and limits the count to that item's stock. The add and remove
 * buttons move mPayCount within its limits, and the close icon and blank area pass the selected
 * specification to OnDismissListener before dismissing.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.DisplayUtil;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.ChooseGoodsSizeItemAdapter;
import cn.lanberen.smartcommunity.entities.AVGoods;
import cn.lanberen.smartcommunity.entities.GoodsSizes;
import cn.lanberen.usercenter.utils.ImageLoader1;

import java.util.ArrayList;

/**
 * 描述：选择货物规格的弹出层工具类
 */
public class ChooseGoodsSizePopupUtils {
    private static final String TAG = "ChooseGoodsSizePopupUtils";
    private PopupWindow mChooseSizePopupWindow;
    private ChooseGoodsSizeItemAdapter mChooseGoodSizeAdapter;
    private RecyclerView mRecyclerView;
    private TextView mTvCount;
    /**
     * Kept across show calls. Limited to the selected specification's stock, so it becomes 0 when
     * that stock is 0.
     */
    private int mPayCount = 1;
    private Context mContext;
    private ImageView mIvGoodsPicture;
    private TextView mTvGoodsPrice;
    /**
     * Also set through setOnDismissListener.
     */
    public OnDismissListener mOnDismissListener;
    private TextView mTvGoodsName;

    public ChooseGoodsSizePopupUtils(Context context) {
        mContext = context;
        // One adapter for the object's lifetime. Each show call replaces its items, and the
        // RecyclerView keeps using this same instance.
        mChooseGoodSizeAdapter = new ChooseGoodsSizeItemAdapter(getContext(), new ArrayList<GoodsSizes>());
    }

    public void show(View rootView, int gravity, int x, int y, AVGoods avGoods, boolean isFromNew) {

        // A null goods returns before the adapter or the window is touched, so the previous
        // contents stay.
        if (avGoods == null) {
            LogUtils.d(TAG, "AVGoods 对象为空");
            return;
        }

        String quality = avGoods.getQuality();//获取货物的品质

        // Cleared first so specifications from previously shown goods do not remain.
        mChooseGoodSizeAdapter.clear();
        try {
            // With no specification list, a single entry at index 0 carries the goods-level stock,
            // image and price. Its name is set only when quality is non-empty.
            if (avGoods.getStandardObj() == null || avGoods.getStandardObj().isEmpty()) {//向后台获取的货物规格数据有问题，手动给规格赋值
                GoodsSizes goodsSizes = new GoodsSizes();
                if (!TextUtils.isEmpty(quality)) {
                    goodsSizes.setName(quality);
                }
                goodsSizes.setStockNum(avGoods.getStockNum());
                goodsSizes.setImg(avGoods.getImageUrl());
                goodsSizes.setPrice(avGoods.getPrice());
                mChooseGoodSizeAdapter.add(goodsSizes, 0);
            } else {
                mChooseGoodSizeAdapter.addAll(avGoods.getStandardObj());
            }
        } catch (Exception e) {//向后台获取的货物规格数据有问题，手动给规格赋值
            GoodsSizes goodsSizes = new GoodsSizes();
            if (!TextUtils.isEmpty(quality)) {
                goodsSizes.setName(quality);
            }
            goodsSizes.setStockNum(avGoods.getStockNum());
            goodsSizes.setImg(avGoods.getImageUrl());
            goodsSizes.setPrice(avGoods.getPrice());
            mChooseGoodSizeAdapter.add(goodsSizes, 0);
        }
        LogUtils.d(TAG, "goodsSizeList =" + mChooseGoodSizeAdapter.getData() + ",size= " + mChooseGoodSizeAdapter.getItemCount());

        // The view, click listeners and window are built only on the first call. Later calls reuse
        // them.
        if (mChooseSizePopupWindow == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_choose_good_size, null);
            mIvGoodsPicture = (ImageView) view.findViewById(R.id.iv_good_logo);
            mTvGoodsPrice = (TextView) view.findViewById(R.id.tv_good_price);
            mTvGoodsName = (TextView) view.findViewById(R.id.tv_goods_name);
            mTvCount = (TextView) view.findViewById(R.id.tv_count);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mChooseGoodSizeAdapter);
            mChooseGoodSizeAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
                @Override
                public void onItemClick(ViewHolder holder, int position) {
                    // Selecting first keeps getSelectedPosition in line with the clicked item. The
                    // add button, the close handler and getCheckedGoods all read that position.
                    mChooseGoodSizeAdapter.setSelectedPosition(position);
                    GoodsSizes goodsSizes = mChooseGoodSizeAdapter.getItem(position);
                    buildGoodsView(goodsSizes, mIvGoodsPicture, mTvGoodsPrice);
                    // Only lowers the count, never raises it. For example, count 5 on an item with
                    // stock 3 becomes 3, and count 2 stays 2.
                    mPayCount = mPayCount > goodsSizes.getStockNum() ? goodsSizes.getStockNum() : mPayCount;
                    mTvCount.setText("" + mPayCount);
                }
            });

            // On the first build the popup shows item 0's picture and price and limits the count
            // to its stock.
            if (mChooseGoodSizeAdapter.getItemCount() > 0) {
                GoodsSizes goodsSizes = mChooseGoodSizeAdapter.getItem(0);
                buildGoodsView(goodsSizes, mIvGoodsPicture, mTvGoodsPrice);
                mPayCount = mPayCount > goodsSizes.getStockNum() ? goodsSizes.getStockNum() : mPayCount;
                mTvCount.setText("" + mPayCount);
            }
            // Listeners are attached only here, once. They read the fields at click time, so they
            // follow later refills of the adapter.
            setPopupOnClickListener(view.findViewById(R.id.iv_exit_right), mTvCount, view.findViewById(R.id.btn_add), view.findViewById(R.id.btn_remove), view.findViewById(R.id.lly_space));
            int screenHeight = ViewUtils.getWindowHeight(getContext());
            int topHeight = DisplayUtil.dip2px(getContext(), 87);
            // Window height minus 87dp leaves the top strip uncovered. If 87dp converts to 261px,
            // a 1920px window gives a 1659px popup.
            int height = screenHeight - topHeight;
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            mChooseSizePopupWindow = new PopupWindow(view, width, height);
            mChooseSizePopupWindow.showAtLocation(rootView, gravity, x, y);
        } else if (!mChooseSizePopupWindow.isShowing()) {

            // Without isFromNew, the earlier selection and count are kept even though the items
            // were just replaced.
            if (isFromNew) {//重新选择时恢复到第一个规格
                try {
                    mChooseGoodSizeAdapter.setSelectedPosition(0);
                    GoodsSizes goodsSizes = mChooseGoodSizeAdapter.getItem(0);
                    buildGoodsView(goodsSizes, mIvGoodsPicture, mTvGoodsPrice);
                    mPayCount = 1;//恢复默认数量
                    mPayCount = mPayCount > goodsSizes.getStockNum() ? goodsSizes.getStockNum() : mPayCount;
                } catch (Exception e) {
                    // Reached when item 0 cannot be read, such as with an empty list. The count
                    // shown then is 0.
                    mPayCount=0;
                }
                mTvCount.setText("" + mPayCount);
            }
            mChooseSizePopupWindow.showAtLocation(rootView, gravity, x, y);
        }
        // one popup serves several goods (MerchantActivity): the name follows the goods shown
        mTvGoodsName.setText(avGoods.getName());
    }

    private void buildGoodsView(GoodsSizes goodsSizes, ImageView finalIvGoodsPicture, TextView finalTvGoodsPrice) {
        ImageLoader1.getInstance().displayImage(goodsSizes.getImg(), finalIvGoodsPicture);
        // Only the picture and price follow the specification. The name is set in show from the
        // goods.
        finalTvGoodsPrice.setText("¥ " + goodsSizes.getPrice());
    }

    /**
     * Returns true only when the window existed, was visible and was closed by this call. Closing
     * here does not call OnDismissListener.
     */
    public boolean dismiss() {
        boolean dismiss = false;
        if (mChooseSizePopupWindow != null && mChooseSizePopupWindow.isShowing()) {
            mChooseSizePopupWindow.dismiss();
            dismiss = true;
        }
        return dismiss;
    }

    private Context getContext() {
        return mContext;
    }

    private void setPopupOnClickListener(View ivExitPopup, final TextView tvCount, View tvAdd,
                                         View tvRemove, View lly_space) {
        View.OnClickListener popupDis = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no items the window just closes. Otherwise the listener receives the
                // selected specification while the window is still showing, and the window closes
                // afterwards.
                if (mChooseSizePopupWindow != null && mChooseSizePopupWindow.isShowing()) {
                    if (mChooseGoodSizeAdapter.getItemCount() == 0) {
                        mChooseSizePopupWindow.dismiss();
                    } else {
                        int selectedPosition = mChooseGoodSizeAdapter.getSelectedPosition();
                        GoodsSizes goodsSizes = mChooseGoodSizeAdapter.getItem(selectedPosition);

                        if (mOnDismissListener != null) {
                            mOnDismissListener.onDismissListener(goodsSizes);
                        }
                        mChooseSizePopupWindow.dismiss();
                    }
                }
            }
        };

        ivExitPopup.setOnClickListener(popupDis);
        lly_space.setOnClickListener(popupDis);

        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays 0 if the selected item cannot be read, so the count cannot rise, and a
                // positive count is pulled down to 0.
                int stockNum = 0;
                try {
                    GoodsSizes goodsSizes = mChooseGoodSizeAdapter.getItem(mChooseGoodSizeAdapter.getSelectedPosition());
                    //最大数量跟当前规格的库存数比较，而不是当前货物的总库存
                    stockNum = goodsSizes.getStockNum();
                } catch (Exception e) {
                    LogUtils.w(TAG, "tvAdd", e);
                }
                // Example with stock 3: taps move the count 1→2→3 and then stop. A count of 5 left
                // from another specification drops straight to 3.
                if (mPayCount < stockNum) {
                    mPayCount += 1;
                    tvCount.setText(mPayCount + "");
                } else if (mPayCount > stockNum) {
                    mPayCount = stockNum;
                    tvCount.setText(mPayCount + "");
                }
            }
        });

        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remove button stops at 1. A count already limited to 0 stays 0.
                if (mPayCount > 1) {
                    mPayCount -= 1;
                    tvCount.setText(mPayCount + "");
                }
            }
        });
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * 获取选中的货物规格
     */
    public GoodsSizes getCheckedGoods() {
        // Returns null when the selected position cannot be read.
        GoodsSizes goodsSizes = null;
        try {
            goodsSizes = mChooseGoodSizeAdapter.getItem(mChooseGoodSizeAdapter.getSelectedPosition());
        } catch (Exception e) {

        }
        return goodsSizes;
    }

    /**
     * The count as last set, which may be 0.
     */
    public int getPayCount() {
        return mPayCount;
    }

    public interface OnDismissListener {
        /**
         * Called with the specification selected when the close icon or the blank area is tapped.
         */
        void onDismissListener(GoodsSizes goodsSizes);
    }

}
