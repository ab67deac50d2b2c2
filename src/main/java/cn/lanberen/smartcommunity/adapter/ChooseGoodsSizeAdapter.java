/*
 * Lists GoodsSizes rows inflated from item_choose_good_size, with the list held by the base class.
 * It keeps a selected index that starts at 0. It also keeps a list of ChooseGoodsSizeItemAdapter
 * instances that starts empty and is exposed through getChooseItemAdapters.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.GoodsSizes;

import java.util.ArrayList;
import java.util.List;

public class ChooseGoodsSizeAdapter extends BaseAdapter1<GoodsSizes> {

    private static final String TAG = "ChooseGoodsSizeAdapter";
    private int mSelectedPosition = 0;
    /**
     * The getter returns this same list object, so additions made by callers are kept here.
     */
    private List<ChooseGoodsSizeItemAdapter> mChooseItemAdapters = new ArrayList<>();

    public ChooseGoodsSizeAdapter(Context context, List<GoodsSizes> list) {
        super(context, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_choose_good_size, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        TextView view = (TextView) holder.getView(R.id.tv_size_name);
    }

    /**
     * Stores the index and redraws every row.
     */
    public void setSelectedPosition(int position) {
        this.mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public List<ChooseGoodsSizeItemAdapter> getChooseItemAdapters() {
        return mChooseItemAdapters;
    }

}
