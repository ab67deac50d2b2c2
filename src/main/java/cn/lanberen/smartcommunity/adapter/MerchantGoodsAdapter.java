/*
 * Binds one product cell: name, price, image, and a struck-through price taken from the first size
 * entry when it has a default price. Margins and the bottom divider depend on the cell's position,
 * and every changeable attribute is reset on each bind because holders are reused.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.DisplayUtil;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.AVGoods;
import cn.lanberen.smartcommunity.entities.GoodsSizes;
import cn.lanberen.usercenter.utils.ImageLoader1;

import java.util.List;

/**
 * 商品Adapter
 */

public class MerchantGoodsAdapter extends BaseAdapter1<AVGoods> {
    private static final String TAG = "MerchantGoodsAdapter";

    public MerchantGoodsAdapter(Context context, List<AVGoods> list) {
        super(context, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(mLayoutInflater.inflate(R.layout.item_item_merchant_list, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        AVGoods item = getItem(position);
        List<GoodsSizes> standardObj = item.getStandardObj();
        TextView tvName = holder.getView(R.id.tv_goods_name);
        ImageView ivLogo = holder.getView(R.id.iv_good_logo);
        TextView tvPrice = holder.getView(R.id.tv_price);
        TextView tvOriginalPrice = holder.getView(R.id.tv_original_price);
        View divider = holder.getView(R.id.divider);
        // The divider is hidden only on the last cell. With 3 items, position 2 gives i = 3, which
        // equals getItemCount().
        int i = position + 1;
        if (i == getItemCount()) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

        RelativeLayout.LayoutParams tvNameParams = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
        RelativeLayout.LayoutParams tvPriceParams = (RelativeLayout.LayoutParams) tvPrice.getLayoutParams();

        // Position 0 gets no left margin on the name or price. Every other position gets 4 dp
        // before the name and 5 dp before the price, and the name keeps 3 dp on its right in both
        // cases.
        if (position == 0) {
            tvNameParams.setMargins(0, 0, DisplayUtil.dip2px(mContext, 3), 0);
            tvName.setLayoutParams(tvNameParams);

            tvPriceParams.setMargins(0, 0, 0, 0);
            tvPrice.setLayoutParams(tvPriceParams);
        } else {
            tvNameParams.setMargins(DisplayUtil.dip2px(mContext, 4), 0, DisplayUtil.dip2px(mContext, 3), 0);
            tvName.setLayoutParams(tvNameParams);

            tvPriceParams.setMargins(DisplayUtil.dip2px(mContext, 5), 0, 0, 0);
            tvPrice.setLayoutParams(tvPriceParams);
        }

        tvName.setText(item.getName());
        tvPrice.setText("¥ " + item.getPrice());

        // Strike-through and text are cleared first, so a reused holder does not keep the previous
        // product's original price when this product has none.
        tvOriginalPrice.setPaintFlags(tvOriginalPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        tvOriginalPrice.setText("");
        // A null or empty standardObj throws here. The exception is logged and the original price
        // is left empty.
        try {
            String defaultPrice = standardObj.get(0).getDefaultPrice();

            // An empty default price leaves the field blank and unstruck.
            if (!TextUtils.isEmpty(defaultPrice)) {
                tvOriginalPrice.setPaintFlags(tvOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvOriginalPrice.setText("¥ " + defaultPrice);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "e =" + e.getMessage());
        }

        // The image URL goes to the shared ImageLoader1 instance.
        ImageLoader1.getInstance().displayImage(item.getImageUrl(), ivLogo);
    }
}
