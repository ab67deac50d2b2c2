/*
 * Displays AVCountry names between blank Space rows used as padding: two 40 dp spacers at the top
 * and one 100 dp spacer at the bottom. Adapter positions therefore run two ahead of list indexes.
 * getItemCount, getItemViewType, getItem and onBindViewHolder all rely on that layout. The
 * selected position is an adapter position, starting at 1, and setSelectedPosition changes it
 * without a redraw.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.DisplayUtil;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.AVCountry;

import java.util.List;

public class ChooseCountryAdapter extends BaseAdapter1 {
    private List<AVCountry> mCountries;
    /**
     * An adapter position, not a list index; 1 is the second top spacer, so no country row shows
     * as selected until it is changed.
     */
    private int mSelectedPosition = 1;

    public ChooseCountryAdapter(Context context, List<AVCountry> list) {
        super(context);
        this.mCountries = list;
    }

    @Override
    public AVCountry getItem(int position) {
        if (position == 0 || position == 1 || position == getItemCount() - 1) { // 需要过滤水平占位辅助方式  0, 1, last
            return null;
        }
        // Spacer offset: adapter position 2 maps to list index 0.
        return mCountries.get(position - 2);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (position == 0 || position == 1 || position == getItemCount() - 1) {// 需要过滤水平占位辅助方式  0, 1, last
        } else {
            TextView textView = (TextView) holder.getView(R.id.tv_name);
            textView.setText(getItem(position).getName());
            textView.setSelected(mSelectedPosition == position);
        }
        // Every row is tagged, spacers included, so its position can be read back from the view.
        holder.itemView.setTag(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        // Types 1 (top spacers) and 2 (bottom spacer) get empty Space views with no tv_name, which
        // is why binding skips those positions.
        if (viewType == 1) {
            Space space = new Space(mContext);
            space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, 40)));
            viewHolder = new ViewHolder(space);
        } else if (viewType == 2) {
            Space space = new Space(mContext);
            space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, 100)));
            viewHolder = new ViewHolder(space);
        } else {
            View view = mLayoutInflater.inflate(R.layout.item_choose_country, parent, false);
            viewHolder = new ViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == 1) {
            return 1;
        } else if (position == getItemCount() - 1) {
            return 2;
        }
        // Country rows take the base type, which has to differ from 1 and 2 for them to get the
        // inflated layout.
        return super.getItemViewType(position);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * No notifyDataSetChanged here, so the caller has to refresh the rows before the change shows.
     */
    public void setSelectedPosition(int position) {
        this.mSelectedPosition = position;
    }

    @Override
    public int getItemCount() {
        // An empty list shows no spacers either. Otherwise three rows are added: with 5 countries
        // there are 8 positions, spacers at 0, 1 and 7 and countries at 2 to 6.
        if(mCountries == null || mCountries.size() == 0)
            return 0;
        return mCountries.size() + 3;
    }


}
