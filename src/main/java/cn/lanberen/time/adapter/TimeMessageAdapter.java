/*
 * Builds rows for a list of reminder records held by BaseAdapter1 as strings, inflating the record
 * row layout for each one and filling its target-name and time text views.
 */
package cn.lanberen.time.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.smartcommunity.R;

import java.util.List;

/**
 * Description:我提醒的内容 adapter
 */

public class TimeMessageAdapter extends BaseAdapter1<String> {
    private static final String TAG = "TimeMessageAdapter";

    public TimeMessageAdapter(Context mContext, List<String> mItems) {
        super(mContext, mItems);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row gets the parent's layout
        // params while the RecyclerView itself attaches it.
        ViewHolder holder = new ViewHolder(mLayoutInflater.inflate(R.layout.item_time_message_record, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String item=getItem(position);
        TextView tvTargetName=(TextView)holder.getView(R.id.tv_target_name);
        TextView tvTime=(TextView)holder.getView(R.id.tv_time);

        tvTargetName.setText("我的电视");
        tvTime.setText("2016-9-14 14:20");

    }
}
