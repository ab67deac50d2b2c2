/*
 * Shows the user's orders. Each row carries the order number, date, total, goods count, status and
 * a nested list of its goods, plus one action button whose label, style and behaviour follow the
 * order's status code. The button's MyOnClickListener reads the status at tap time. It either
 * opens payment or calls GoodsController to confirm receipt, cancel or delete the order, and on
 * success it edits the shared order list and calls notifyDataSetChanged. OrderFragment supplies
 * the progress dialog and toasts around each server call, and mType decides whether confirmed or
 * cancelled orders leave the list or stay with their new status.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.fragment.DefaultConfirmFragment;
import cn.lanberen.lib.utils.DateUtils;
import cn.lanberen.lib.utils.LibCommonUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.PayActivity;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.GoodsController;
import cn.lanberen.smartcommunity.entities.AVGmOrderItem;
import cn.lanberen.smartcommunity.entities.AVGoods;
import cn.lanberen.smartcommunity.entities.GoodsSizes;
import cn.lanberen.smartcommunity.fragment.OrderFragment;
import cn.lanberen.smartcommunity.utils.CommonUtils;
import cn.lanberen.lib.view.FullyLinearLayoutManager;
import cn.lanberen.usercenter.utils.ImageLoader1;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;

public class MyOrderAdapter extends BaseAdapter1 {


    /**
     * The adapter's own order list; getItem, getItemCount and the click handlers all read and
     * change this list rather than one held by the base class.
     */
    private ArrayList<AVGmOrderItem> mList;
    private OrderFragment mOrderFragment;
    /**
     * After a successful confirm or cancel, a value of -1 keeps the order in the list with its new
     * status; any other value removes it.
     */
    private int mType;

    public MyOrderAdapter(OrderFragment fragment, Context context, int type, ArrayList<AVGmOrderItem> result) {
        super(context);
        mList = result;
        mOrderFragment = fragment;
        mType = type;
    }

    @Override
    public AVGmOrderItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        TextView tvPay = (TextView) holder.getView(R.id.tv_pay);
        TextView tvFeedback = (TextView) holder.getView(R.id.tv_feedback);
        TextView mTvOrderNo = (TextView) holder.getView(R.id.tv_order_id);
        TextView mTvOrderDate = (TextView) holder.getView(R.id.tv_order_date);
        TextView mTvOrderTotal = (TextView) holder.getView(R.id.tv_amount);
        TextView mTvGoodsCount = (TextView) holder.getView(R.id.tv_goods_count);
        TextView mTvOrderStatus = (TextView) holder.getView(R.id.tv_order_status);

        // The feedback button is only visible for status 4, and a tap on it just shows the
        // wait_developing message.
        holder.getView(R.id.tv_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOrderFragment.showToast(R.string.wait_developing);
            }
        });

        AVGmOrderItem order = getItem(position);

        mTvOrderDate.setText(DateUtils.formatDate(order.getCreatedAt(), "yyyy/MM/dd HH:mm:ss"));
        mTvOrderNo.setText("订单号:" + order.getOrderNo());
        mTvOrderTotal.setText("金额:¥" + LibCommonUtils.formatDouble(order.getOrderTotal()));
        mTvGoodsCount.setText("共" + order.getGoodsCount() + "件商品");
        mTvOrderStatus.setText("状态;" + CommonUtils.getOrderStatus(mContext, order.getStatus()));
        final ArrayList<AVGoods> items = order.getItems();
        int status = order.getStatus();
        // Status 4 gets a gray outlined action button with dark text and a visible feedback
        // button; every other status gets the green style with white text.
        tvFeedback.setVisibility(status == 4 ? View.VISIBLE : View.GONE);
        tvPay.setTextColor(status == 4 ? mContext.getResources().getColor(R.color.black_4d) : mContext.getResources().getColor(R.color.white));
        tvPay.setBackgroundResource(status == 4 ? R.drawable.stroke_gray_c_4_bg : R.drawable.stroke_green_a6bd41_4_bg);
        // A new listener holding this order is set on each bind, so a recycled view acts on the
        // order it currently shows.
        tvPay.setOnClickListener(new MyOnClickListener(order));
        // Labels per status: 1 is pay, 2 is cancel order, 3 is confirm receipt, and 4, 5 and 8 are
        // delete order. These match the branches in MyOnClickListener.onClick. Status 7 hides the
        // button below.
        if (status == 1) {
            tvPay.setText("去付款");
        } else if (status == 3) {
            tvPay.setText("确认收货");
        } else if (status == 4) {
            tvPay.setText("删除订单");
        } else if (status == 5) {
            tvPay.setText("删除订单");
        } else if (status == 2) {
            tvPay.setText("取消订单");
        } else if (status == 8) {
            tvPay.setText("删除订单");
        }
        if (status == 7) {
            tvPay.setVisibility(View.GONE);
        } else {
            tvPay.setVisibility(View.VISIBLE);
        }

        RecyclerView mRecyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
        // A fresh GoodsAdapter is made on each bind. A tap on any goods row is reported to this
        // adapter's item listener as a tap on the whole order, with the outer holder and position.
        GoodsAdapter adapter = new GoodsAdapter(mContext, items);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder v, int pos) {
                mOnItemClickListener.onItemClick(holder, position);
            }
        });
        mRecyclerView.setAdapter(adapter);
        // Nested scrolling is turned off so the goods list moves with the outer list instead of
        // scrolling on its own.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(new FullyLinearLayoutManager(mContext));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }


    /**
     * Handles the action button for one order. The status is read again on every tap, so once a
     * successful call sets a new status, the next tap follows the new branch.
     */
    class MyOnClickListener implements View.OnClickListener {

        private AVGmOrderItem mOrderStatus;

        public MyOnClickListener(AVGmOrderItem status) {
            mOrderStatus = status;
        }

        @Override
        public void onClick(View v) {
            if (mOrderStatus.getStatus() == 1) {
                PayActivity.startActivity(mContext, mOrderStatus);
            } else if (mOrderStatus.getStatus() == 3) {// 确认收货
                // The progress dialog is shown before the server call and dismissed first thing in
                // the callback, on success or failure alike.
                mOrderFragment.showDialog();
                new GoodsController().confirmReceive(mOrderStatus.getOrderId(), new FunctionCallback<AVBaseInfo>() {
                    @Override
                    public void done(AVBaseInfo baseInfo, AVException e) {
                        mOrderFragment.dismissDialog();
                        // Success needs a non-null result whose isSuccess is true. Otherwise only
                        // a failure toast is shown and the list is left untouched.
                        if (baseInfo != null && baseInfo.isSuccess()) {
                            // With mType -1 the order stays and rebinds as status 4, with the
                            // delete label and gray style; with any other mType it is removed. Its
                            // status is set to 4 either way.
                            if (mType != -1) {
                                mList.remove(mOrderStatus);
                            }
                            mOrderStatus.setStatus(4);
                            notifyDataSetChanged();
                        } else {
                            mOrderFragment.showToast("确认收货失败");
                        }
                    }
                });
            } else if (mOrderStatus.getStatus() == 5 || mOrderStatus.getStatus() == 8 || mOrderStatus.getStatus() == 4) {
                // 删除订单
                final DefaultConfirmFragment fragment = ((BaseActivity) mOrderFragment.getContext()).showDeleteDialog();
                // The confirmation dialog requires the fragment's context to be a BaseActivity.
                // Its left button only closes the dialog; the right button closes it and sends the
                // delete request.
                fragment.setOnClickListener(new DefaultConfirmFragment.OnClickListener() {
                    @Override
                    public void onLeftClick() {
                        fragment.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        fragment.dismiss();
                        mOrderFragment.showDialog();
                        new GoodsController().deleteOrder(mOrderStatus.getOrderId(), new FunctionCallback<AVBaseInfo>() {
                            @Override
                            public void done(AVBaseInfo baseInfo, AVException e) {
                                mOrderFragment.dismissDialog();
                                if (baseInfo != null && baseInfo.isSuccess()) {
                                    // A deleted order is removed from the list whatever mType is.
                                    mList.remove(mOrderStatus);
                                    notifyDataSetChanged();
                                } else {
                                    mOrderFragment.showToast("删除订单失败");
                                }
                            }
                        });
                    }
                });
            } else if (mOrderStatus.getStatus() == 2) {// 取消订单
                // Cancel follows the confirm pattern: on success the order gets status 8, so when
                // mType is -1 the row stays and shows the delete label.
                mOrderFragment.showDialog();
                new GoodsController().cancelOrder(mOrderStatus.getOrderId(), new FunctionCallback<AVBaseInfo>() {
                    @Override
                    public void done(AVBaseInfo baseInfo, AVException e) {
                        mOrderFragment.dismissDialog();
                        if (baseInfo != null && baseInfo.isSuccess()) {
                            if (mType != -1) {
                                mList.remove(mOrderStatus);
                            }
                            mOrderStatus.setStatus(8);
                            notifyDataSetChanged();
                        } else {
                            mOrderFragment.showToast("取消订单失败");
                        }
                    }
                });
            }
        }
    }


    /**
     * Binds the goods of one order: name, price, quantity and an image. It is static, so it keeps
     * no reference to the outer adapter, and it reads the goods list passed in by the order row.
     */
    public static class GoodsAdapter extends BaseAdapter1 {

        private ArrayList<AVGoods> mItems;

        public GoodsAdapter(Context context, ArrayList<AVGoods> items) {
            super(context);
            mItems = items;
        }

        @Override
        public AVGoods getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            TextView tvName = (TextView) holder.getView(R.id.tv_name);
            TextView tvPrice = (TextView) holder.getView(R.id.tv_price);
            TextView tvCount = (TextView) holder.getView(R.id.tv_count);
            ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
            AVGoods goods = getItem(position);

            tvName.setText(goods.getGoodsName());
            // The price is turned into text by appending it to an empty string, with no formatting
            // or currency sign.
            tvPrice.setText(goods.getPrice() + "");
            tvCount.setText("数量：" + goods.getQuantity());
            try {
                // Uses the first size entry's image. If this lookup throws a NullPointerException
                // or finds no entry, the goods icon is shown instead.
                GoodsSizes goodsSizes = (GoodsSizes) goods.getStandardObj().get(0);
                ImageLoader1.getInstance().displayImage(goodsSizes.getImg(), ivIcon);
            } catch (NullPointerException e) {
                ImageLoader1.getInstance().displayImage(goods.getGoodsIcon(), ivIcon);
            } catch (IndexOutOfBoundsException e) {
                ImageLoader1.getInstance().displayImage(goods.getGoodsIcon(), ivIcon);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mLayoutInflater.inflate(R.layout.item_goods_1, parent, false));
        }

        @Override
        public int getItemCount() {
            // A null goods list counts as empty.
            return mItems == null ? 0 : mItems.size();
        }
    }


}
