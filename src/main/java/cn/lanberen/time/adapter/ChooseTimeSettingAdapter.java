/*
 * Shows a list of reminder-mode names with a single check mark: each row takes its name from
 * BaseAdapter1's item list, and only the row whose position equals selectPos has its check icon
 * selected.
 */
package cn.lanberen.time.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.smartcommunity.R;

import java.util.List;

/**
 * Description:设置提醒模式 adapter
 */

public class ChooseTimeSettingAdapter extends BaseAdapter1<String> {
    private static final String TAG = "ChooseTimeSettingAdapter";

    /**
     * Defaults to 0, so the first row is checked until setSelect is called.
     */
    private int selectPos=0;

    public ChooseTimeSettingAdapter(Context mContext, List<String> mItems) {
        super(mContext, mItems);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(mLayoutInflater.inflate(R.layout.item_time_message_time_set, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String item=getItem(position);
        TextView tvName=(TextView)holder.getView(R.id.tv_name);
        ImageView ivCheck=(ImageView)holder.getView(R.id.iv_check);

        tvName.setText(item);
        ivCheck.setSelected(selectPos==position);

    }

    public void setSelect(int position){
        this.selectPos=position;
        // Rebinds every row so the old row loses its check and the new one gains it.
        notifyDataSetChanged();
    }
}
