/*
 * Shows GoodsSizes names as rows, hiding any row whose name is empty, with one row marked selected
 * by an index that starts at 0.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.GoodsSizes;

import java.util.List;

public class ChooseGoodsSizeItemAdapter extends BaseAdapter1<GoodsSizes> {
    private int mSelectedPosition = 0;

    public ChooseGoodsSizeItemAdapter(Context context, List<GoodsSizes> list) {
        super(context, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view1 = mLayoutInflater.inflate(R.layout.item_item_choose_good_size, parent, false);
        ViewHolder viewHolder = new ViewHolder(view1);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        // Reads the base class's list directly, so position must be within it.
        String name = mList.get(position).getName();
        // A null or empty name hides both the text and the whole row. The other branch makes both
        // visible again, because a reused view may have been hidden for an earlier row.
        if (TextUtils.isEmpty(name)) {
            tvName.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.GONE);
        } else {
            tvName.setText(name);
            tvName.setVisibility(View.VISIBLE);
            holder.itemView.setVisibility(View.VISIBLE);
        }
        // Applied whether or not the row is visible.
        tvName.setSelected(mSelectedPosition == position);
    }

    /**
     * Redraws every row so both the old and the new selection update.
     */
    public void setSelectedPosition(int position) {
        this.mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }
}
