/*
 * Shows AVCategory names as one column of centred TextViews built in code, with one row marked
 * selected. mSelectedPosition starts at 0, so the first row is selected until setSelectedPosition
 * moves the mark and redraws every row.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.DisplayUtil;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.AVCategory;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private List<AVCategory> mList;

    private int mSelectedPosition;

    public CategoryAdapter(Context context, List<AVCategory> list) {
        super(context);
        this.mList = list;
    }

    @Override
    public AVCategory getItem(int position) {
        return mList.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The holder's item view is the TextView itself, as built in onCreateViewHolder, so no
        // child lookup is needed.
        TextView textView = (TextView) holder.itemView;
        textView.setText(getItem(position).getName());
        // Selection drives the colour state list set at creation; setting it on every bind keeps a
        // reused view from carrying an old selection.
        holder.itemView.setSelected(position == mSelectedPosition);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        ViewGroup.LayoutParams viewGroup = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(viewGroup);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(mContext.getResources().getColorStateList(R.color.text_color_blue_09c));
        // The dimension is already resolved to pixels, so it is passed as PX to avoid a second
        // unit conversion.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.font_size_42px));
        // 16 dp above and below, converted to pixels for the current screen density.
        textView.setPadding(0, DisplayUtil.dip2px(mContext, 16), 0,DisplayUtil.dip2px(mContext, 16));
        return new ViewHolder(textView);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Any value is stored; one outside the list leaves no row selected.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }
}
