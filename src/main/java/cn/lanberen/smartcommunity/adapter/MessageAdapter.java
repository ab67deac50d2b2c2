/*
 * Shows message rows with title, summary, a type label and a time that is written as hour and
 * minute for messages after the start of today, and as a full date otherwise. Divider margins and
 * the top divider depend on the row's position.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.DateUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.MessageEntity;
import cn.lanberen.smartcommunity.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 消息Adapter
 */

public class MessageAdapter extends BaseAdapter1<MessageEntity> {
    public MessageAdapter(Context context, ArrayList<MessageEntity> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MessageEntity item = getItem(position);

        TextView tvTitle = holder.getView(R.id.tv_tile);
        TextView tvContent = holder.getView(R.id.tv_content);
        TextView tvDate = holder.getView(R.id.tv_date);
        TextView tvMessageType = holder.getView(R.id.tv_message_type);

        tvTitle.setText(item.getTitle());
        tvContent.setText(item.getBreviary());

        // The start of today is built by zeroing the hour, minute and second of the current time.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);

        long toDayTime = today.getTimeInMillis();
        long thingTime = item.getTime();
        // A message at 09:30 today is later than the start of today and shows "09:30"; one from
        // yesterday shows its yyyy-MM-dd date.
        if (thingTime > toDayTime) {
            tvDate.setText(DateUtils.formatDate(item.getTime(), "HH:mm"));
        }else{
            tvDate.setText(DateUtils.formatDate(item.getTime(), "yyyy-MM-dd"));
        }

        View divider = holder.getView(R.id.divider);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
        // The last row's divider runs full width; every other divider is indented by
        // activity_horizontal_margin.
        if (getItemCount() - 1 == position) {
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            layoutParams.setMargins(mContext.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin), 0, 0, 0);
        }

        divider.setLayoutParams(layoutParams);

        // Label text and background both come from CommonUtils, keyed by the message type.
        tvMessageType.setText(CommonUtils.getMessageType(mContext, item.getType()));
        tvMessageType.setBackgroundResource(CommonUtils.getMessageBackground(item.getType()));

        // Only the first row shows the top divider.
        holder.getView(R.id.top_divider).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_message, parent, false));
    }
}
