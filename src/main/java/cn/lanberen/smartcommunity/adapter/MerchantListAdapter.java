/*
 * Shows one row per merchant with name, intro, logo and a three-column grid of that merchant's
 * goods through MerchantGoodsAdapter. Tapping a goods cell opens GoodsDetailActivity with the
 * goods id and the merchant id.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.GoodsDetailActivity;
import cn.lanberen.smartcommunity.entities.LppStoreEntity;
import cn.lanberen.smartcommunity.entities.MerchantEntity;
import cn.lanberen.usercenter.utils.ImageLoader1;

import java.util.List;

public class MerchantListAdapter extends BaseAdapter1<MerchantEntity> {
    private static final String TAG = "MerchantListAdapter";
    private LppStoreEntity mStore;

    public MerchantListAdapter(Context context, List<MerchantEntity> list) {
        super(context, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(mLayoutInflater.inflate(R.layout.item_merchant_list, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        TextView tvName = holder.getView(R.id.tv_goods_name);
        ImageView ivLogo = holder.getView(R.id.iv_merchant_logo);
        TextView tvInfo = holder.getView(R.id.tv_merchant_information);
        final MerchantEntity item = getItem(position);
        tvName.setText(item.getName());
        tvInfo.setText(item.getIntro());
        ImageLoader1.getInstance().displayImage(item.getLogo(), ivLogo);

        RecyclerView recyclerView = holder.getView(R.id.recycler_view);
        // A three-column grid manager is set again on each bind.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));

        // Each bind builds a new inner adapter over the merchant's own goods list.
        MerchantGoodsAdapter merchantGoodsAdapter = new MerchantGoodsAdapter(mContext, item.getGoodsList());
        recyclerView.setAdapter(merchantGoodsAdapter);
        merchantGoodsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder vh, int position) {
                // The position comes from the inner grid, so it indexes the goods list of the
                // captured merchant item, not the outer list.
                String objectId = item.getGoodsList().get(position).getId();
                LogUtils.d(TAG, "getObjectId = " + objectId + " , position =" + position);
                // The goods id is passed first, then the merchant id.
                GoodsDetailActivity.startActivity(mContext, objectId,item.getId());
            }
        });
    }
}
