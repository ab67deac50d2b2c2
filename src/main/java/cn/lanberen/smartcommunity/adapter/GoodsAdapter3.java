/*
 * Shows a compact goods strip where each row has an icon and a top divider, and the name appears
 * only when the list holds exactly one item. The icon comes from the first size entry's image when
 * that is present, otherwise from the goods' own icon.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.AVGoods;
import cn.lanberen.smartcommunity.entities.GoodsSizes;
import cn.lanberen.usercenter.utils.ImageLoader1;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter3 extends BaseAdapter1<AVGoods> {

    public GoodsAdapter3(Context context, ArrayList<AVGoods> items) {
        super(context, items);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        ImageView ivIcon = holder.getView(R.id.iv_icon);
        TextView tvName = holder.getView(R.id.tv_name);


        // The first row has no divider above it; every later row shows one.
        holder.getView(R.id.top_divider).setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        AVGoods item = getItem(position);
        // Example: with one item the name is shown; with three items every name is hidden.
        tvName.setVisibility(getItemCount() == 1 ? View.VISIBLE : View.GONE);

        String icon = item.getGoodsIcon();
        String name = item.getGoodsName();

        // Example: a size list whose first entry has an empty img keeps the goods icon; a
        // non-empty img replaces it.
        List<GoodsSizes> standardObj = item.getStandardObj();
        if (standardObj != null && standardObj.size() > 0) {
            GoodsSizes goodsSizes = standardObj.get(0);
            if (goodsSizes != null) {
                String img = goodsSizes.getImg();
                if (!TextUtils.isEmpty(img)) {
                    icon = img;
                }
            }
        }


        ImageLoader1.getInstance().displayImage(icon, ivIcon);
        tvName.setText(name);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_goods_3, parent, false));
    }
}
