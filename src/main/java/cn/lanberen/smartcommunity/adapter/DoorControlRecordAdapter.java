/*
 * Shows door-opening records, one row per AVDoorControlRecord, with who opened the door, which
 * gate, when and how. Each value is copied as is into its TextView.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.AVDoorControlRecord;

import java.util.List;

public class DoorControlRecordAdapter extends BaseAdapter1<AVDoorControlRecord> {

    public DoorControlRecordAdapter(Context context, List<AVDoorControlRecord> list) {
        super(context, list);
    }

    /**
     * Reads the inherited mList field directly by position.
     */
    @Override
    public AVDoorControlRecord getItem(int position) {
        return mList.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView tvOpenName = (TextView) holder.getView(R.id.tv_open_lock_name);
        TextView tvType = (TextView) holder.getView(R.id.tv_door_address);
        TextView tvTime = (TextView) holder.getView(R.id.tv_open_lock_time);
        TextView tvOpenType = (TextView) holder.getView(R.id.tv_open_lock_type);

        AVDoorControlRecord entity = getItem(position);
        tvOpenName.setText(entity.getOpenUserName());
        // The gate text is written only when the record has a non-empty gate name. Otherwise the
        // view keeps whatever text it already holds.
        if (!TextUtils.isEmpty(entity.getGateName())) {
            tvType.setText(entity.getGateName());
        }
        tvTime.setText(entity.getOpenTime());
        // Opener name, time and open type are written on every bind, whether or not they are
        // empty.
        tvOpenType.setText(entity.getOpenType());

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(mLayoutInflater.inflate(R.layout.item_open_lock_record, parent, false));
        return holder;
    }
}
