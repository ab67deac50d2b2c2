/*
 * Binds a fixed list of trolley entries; each row shows the name, the price with a "¥" prefix and
 * the quantity with an "x" prefix. The constructor keeps the list passed in by reference, and a
 * null list is treated as empty.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.AVTrolley;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter1 {

    private ArrayList<AVTrolley> mList;

    public OrderAdapter(Context context, ArrayList<AVTrolley> list) {
        super(context);
        mList = list;
    }

    @Override
    public AVTrolley getItem(int position) {
        return mList.get(position);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        TextView tvPrice = (TextView) holder.getView(R.id.tv_price);
        TextView tvCount = (TextView) holder.getView(R.id.tv_count);
        AVTrolley trolley = getItem(position);
        tvName.setText(trolley.getName());
        // Price and quantity are concatenated as they are, with no number formatting beyond the
        // prefix.
        tvPrice.setText("¥" + trolley.getPrice());
        tvCount.setText("x" + trolley.getQuantity());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_order_1, parent, false));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }


}
