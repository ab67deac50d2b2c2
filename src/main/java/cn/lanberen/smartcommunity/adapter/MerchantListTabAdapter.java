/*
 * Shows horizontal tab labels, underlines the selected one and points its arrow up. The arrow can
 * be forced back down through changeState without clearing the selection.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.smartcommunity.R;

import java.util.List;

/**
 * Tab菜单
 */

public class MerchantListTabAdapter extends BaseAdapter1<String> {
    /**
     * -1 means no tab is selected, so every tab shows no underline and a down arrow.
     */
    private int mSelectedPosition = -1;
    /**
     * When false, every arrow points down regardless of selection, while the underline still
     * follows mSelectedPosition.
     */
    private boolean mState;

    public MerchantListTabAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(mLayoutInflater.inflate(R.layout.tab_menu, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView tvName = holder.getView(R.id.tv_tab_name);
        View selectView = holder.getView(R.id.select_View);
        ImageView ivArrow = holder.getView(R.id.iv_arrow);
        tvName.setText(mList.get(position));

        if (mSelectedPosition == position) {
            selectView.setVisibility(View.VISIBLE);
            ivArrow.setImageResource(R.mipmap.icon_arrow_up);
        } else {
            selectView.setVisibility(View.INVISIBLE);
            ivArrow.setImageResource(R.mipmap.icon_arrow_down);
        }

        // Runs after the selection branch, so it overrides the up arrow it may have set.
        if (!mState) {
            ivArrow.setImageResource(R.mipmap.icon_arrow_down);
        }
    }

    /**
     * Selecting also sets the state to true, so the chosen tab's arrow points up until
     * changeState(false).
     */
    public void setSelectedPosition(int selectedPosition) {
        this.mSelectedPosition = selectedPosition;
        mState = true;
        notifyDataSetChanged();
    }

    /**
     * For example, after setSelectedPosition(1) then changeState(false), tab 1 keeps its underline
     * but its arrow points down.
     */
    public void changeState(boolean state) {
        this.mState = state;
        notifyDataSetChanged();

    }


    public List<String> getList(){
        return mList;
    }
}
