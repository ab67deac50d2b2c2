/*
 * Lists AVRepair records; each row shows the record's type text and open time from
 * item_complaint_record, with the list held by the base class.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.AVRepair;

import java.util.List;

public class ComplaintRecordAdapter extends BaseAdapter1<AVRepair>{

    public ComplaintRecordAdapter(Context context, List<AVRepair> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView tvRecordName = (TextView) holder.getView(R.id.tv_record_name);
        TextView tvTime = (TextView) holder.getView(R.id.tv_record_time);

        AVRepair item = getItem(position);
        // Appending an empty string turns a null type string into the text "null" instead of
        // passing null to setText.
        tvRecordName.setText(item.getTypeString() + "" );
        tvTime.setText(item.getOpenTime());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached, leaving attachment to
        // the list.
        ViewHolder viewHolder = new ViewHolder(mLayoutInflater.inflate(R.layout.item_complaint_record, parent, false));
        return viewHolder;
    }
}
