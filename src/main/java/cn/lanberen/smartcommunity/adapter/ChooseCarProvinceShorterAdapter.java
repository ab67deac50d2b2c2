/*
 * Shows a fixed array of short strings as rows from item_guest_car_province_shorter, with at most
 * one marked selected. mSelectedPosition starts at -1, so nothing is selected until
 * setSelectedPosition is called. checkAdpterPosition is separate state that this class only stores
 * and returns.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.smartcommunity.R;

public class ChooseCarProvinceShorterAdapter extends BaseAdapter {
    private String[] mList;
    private int checkAdpterPosition;
    public static final int CHECK_ONE = 0;
    public static final int CHECK_TWO = 1;
    public static final int CHECK_THREE = 2;
    public static final int CHECK_FOUR = 3;
    /**
     * -1 matches no row index, so the first bind shows no selection.
     */
    private int mSelectedPosition = -1;

    public ChooseCarProvinceShorterAdapter(Context context, String[] list) {
        super(context);
        this.mList = list;
    }

    @Override
    public String getItem(int position) {
        return mList[position];
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        tvName.setText(getItem(position));
        // Reset on every bind so a recycled view does not keep another row's selected state.
        tvName.setSelected(position == mSelectedPosition);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guest_car_province_shorter, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        if(mList == null)
            return 0;
        // A null array counts as empty.
        return mList.length;
    }

    /**
     * Redraws every row so both the old and the new selected rows update.
     */
    public void setSelectedPosition(int position) {
        this.mSelectedPosition = position;
        notifyDataSetChanged();
    }
    public int getCheckAdpterPosition() {
        return checkAdpterPosition;
    }

    public void setCheckAdpterPosition(int checkPosition) {
        this.checkAdpterPosition = checkPosition;
    }


}
