/*
 * Lists goods groups; each row holds a title and a nested two-column grid of that group's goods,
 * built with MerchantAdapter. Clicks inside a grid are turned into either the clicked AVGoods or
 * its id and passed to the outer listeners set on this adapter. A group with no goods hides its
 * whole row.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.DisplayUtil;
import cn.lanberen.lib.view.FullyGridLayoutManager;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.AVGoods;
import cn.lanberen.smartcommunity.entities.GoodGroupsEntity;
import cn.lanberen.smartcommunity.view.SpacesItemDecorationGrid;

import java.util.List;

/**
 * 商品Adapter(包含商品间距，假如含有两行商品，重叠的部分添加间距)
 */

public class MerchantGoodsListAdapter extends BaseAdapter1<GoodGroupsEntity> {
    private static final String TAG = "MerchantAdapter";

    public static final int TYPE_BIG = 1;   //大图
    public static final int TYPE_SMALL = 2; //小图

    private int mType;
    /**
     * Receives the whole AVGoods when the add action in a nested grid is clicked; it may be null,
     * in which case clicks are ignored.
     */
    private OnAddClickListener mOnClickListener;
    /**
     * Receives the goods id when a nested grid item is clicked; it may be null.
     */
    private OnGoodsClickListener mOnGoodsClickListener;

    public MerchantGoodsListAdapter(Context context, List<GoodGroupsEntity> list, int type) {
        super(context, list);
        mType = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(mLayoutInflater.inflate(R.layout.item_merchant_goods_list, parent, false));
        RecyclerView recyclerView = holder.getView(R.id.recycler_view);
        // The spacing decoration is added once per holder here; adding it during bind would stack
        // another copy each time the holder is reused.
        recyclerView.addItemDecoration(new SpacesItemDecorationGrid(DisplayUtil.dip2px(mContext, 8), DisplayUtil.dip2px(mContext, 4), 2));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        GoodGroupsEntity item = getItem(position);
        final TextView tvName = holder.getView(R.id.tv_name);
        tvName.setText(item.getName());

        RecyclerView recyclerView = holder.getView(R.id.recycler_view);
        // A new two-column layout manager is set on every bind. Nested scrolling is turned off so
        // the inner grid does not run its own nested scrolling inside the outer list.
        recyclerView.setLayoutManager(new FullyGridLayoutManager(mContext, 2));
        recyclerView.setNestedScrollingEnabled(false);

        // A null or empty goods list hides both the row and its title.
        if (item.getGoodsList() == null || item.getGoodsList().isEmpty()) {
            holder.itemView.setVisibility(View.GONE);
            tvName.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
            // A fresh inner adapter is created per bind; the listeners below capture it, so a
            // click position indexes this group's goods.
            final MerchantAdapter merchantGoodsAdapter = new MerchantAdapter(mContext, item.getGoodsList());
            recyclerView.setAdapter(merchantGoodsAdapter);
            merchantGoodsAdapter.setOnClickListener(new MerchantAdapter.OnAddClickListener() {
                @Override
                public void onAddClickListener(int position) {
                    if (mOnClickListener != null) {
                        // The position is resolved to the AVGoods before forwarding.
                        mOnClickListener.onAddClickListener(merchantGoodsAdapter.getItem(position));
                    }
                }
            });

            merchantGoodsAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(ViewHolder vh, int position) {
                    if (mOnGoodsClickListener != null) {
                        // Only the id of the clicked goods is forwarded.
                        mOnGoodsClickListener.onAddClickListener(merchantGoodsAdapter.getItem(position).getId());
                    }
                }
            });

        }
    }

    public void setOnClickListener(OnAddClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public void setOnGoodsClickListener(OnGoodsClickListener onGoodsClickListener) {
        this.mOnGoodsClickListener = onGoodsClickListener;
    }

    /**
     * Its single method receives the id of the clicked goods.
     */
    public interface OnGoodsClickListener {
        void onAddClickListener(String id);
    }

    /**
     * Its single method receives the AVGoods whose add action was clicked.
     */
    public interface OnAddClickListener {
        void onAddClickListener(AVGoods goods);
    }
}
