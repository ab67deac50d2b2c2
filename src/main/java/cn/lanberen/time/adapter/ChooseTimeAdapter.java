/*
 * Feeds a RecyclerView an effectively endless list of time labels: the reported count is
 * Integer.MAX_VALUE and each position wraps onto the label array with a modulo, so scrolling keeps
 * repeating the same labels. One position at a time is drawn as selected, and the setter redraws
 * every row when it moves.
 */
package cn.lanberen.time.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;

/**
 * Description:选择日期adapter
 */

public class ChooseTimeAdapter extends BaseAdapter {
    private static final String TAG = "ChooseTimeAdapter";
    private String[] mTimes;
    /**
     * Starts at 1, so the second row is selected before any caller sets it.
     */
    private int mSelectedPosition=1;

    public ChooseTimeAdapter(Context context, String[] times) {
        super(context);
        mTimes = times;
    }


    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_choose_time, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0||position==1) {
            return 1;
        }
        if(position==getItemCount()-1){
            return 2;
        }
        return super.getItemViewType(position);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView tvTime=(TextView)holder.getView(R.id.tv_time);
        // Wraps the position onto the array: with three labels, position 4 shows mTimes[1]. The
        // array must be non-empty, since a modulo by zero throws ArithmeticException.
        tvTime.setText(mTimes[position%mTimes.length]);
        LogUtils.d(TAG, "position = " + position+",,  "+mSelectedPosition);
        tvTime.setSelected(position==mSelectedPosition);
        holder.itemView.setTag(position);
    }
    @Override
    public Object getItem(int position) {
        return position;
    }


}
