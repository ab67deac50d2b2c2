/*
 * Fills marker-profile rows from the row position alone; the list's entries are never read while
 * binding, and only positions 0 and 1 get built-in pictures.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.MarkerContentEntity;

import java.util.List;

public class MarkerContentAdapter extends BaseAdapter1<MarkerContentEntity> {

    public MarkerContentAdapter(Context context, List<MarkerContentEntity> list) {
        super(context, list);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // All four views are fetched on every bind because each branch below writes to the text
        // views.
        ImageView ivMarkerPic = holder.getView(R.id.iv_marker_pic);
        TextView tvInfo = holder.getView(R.id.tv_info);
        TextView tvTitle = holder.getView(R.id.tv_title);
        TextView tvLevel = holder.getView(R.id.tv_level);

        // Only positions 0 and 1 get fixed content, and only position 1 gets text. Other positions
        // are cleared, as the layout leaves them, so a recycled view keeps no text from before.
        if (position == 1) {
            tvInfo.setText("时尚这件事，我的美衣大法");
            ViewUtils.setBackgroundResource(ivMarkerPic, R.mipmap.icon_two_beauty);
            tvTitle.setText("时尚达人/巧克力饼干");
            tvLevel.setText("设计师出身");
        } else {
            tvInfo.setText(null);
            tvTitle.setText(null);
            tvLevel.setText(null);
            // Positions past 1 get no background call, so a recycled view keeps whatever picture
            // it showed before.
            if (position == 0) {
                ViewUtils.setBackgroundResource(ivMarkerPic,R.mipmap.icon_beauty);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout, whatever viewType is.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_marker_content, parent, false));
    }

}
