/*
 * Lists category names and marks one row as selected through the row view's selected state,
 * keeping its own category list. setSelectedPosition stores the index and rebinds every row, so
 * the old row is cleared and the new one marked in one pass.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.AVCategory;

import java.util.List;

public class SecondCategoryAdapter extends BaseAdapter {
    private List<AVCategory> mList;
    /**
     * Starts at 0, so the first row shows as selected until setSelectedPosition is called; an
     * index outside the list marks no row.
     */
    private int mSelectedPosition;

    public SecondCategoryAdapter(Context context, List<AVCategory> datas) {
        super(context);
        mList = datas;
    }

    @Override
    public AVCategory getItem(int position) {
        // Binding reaches this only for positions below getItemCount, which is 0 for a null list,
        // so a null list is never indexed during binding.
        return mList.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        tvName.setText(getItem(position).getName());
        // Set on every bind, so a reused row picks up the right selected state.
        holder.itemView.setSelected(position == mSelectedPosition);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_second_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mList == null? 0:mList.size();
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }
}
