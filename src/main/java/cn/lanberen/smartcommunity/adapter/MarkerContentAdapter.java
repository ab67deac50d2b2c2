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

        ImageView ivMarkerPic = holder.getView(R.id.iv_marker_pic);
        TextView tvInfo = holder.getView(R.id.tv_info);
        TextView tvTitle = holder.getView(R.id.tv_title);
        TextView tvLevel = holder.getView(R.id.tv_level);
        CharSequence infoDefault = defaultText(tvInfo);
        CharSequence titleDefault = defaultText(tvTitle);
        CharSequence levelDefault = defaultText(tvLevel);

        // Only positions 0 and 1 get fixed content, and only position 1 gets text. Other positions
        // get the layout's original text back, so a recycled view keeps no text from before.
        if (position == 1) {
            tvInfo.setText("时尚这件事，我的美衣大法");
            ViewUtils.setBackgroundResource(ivMarkerPic, R.mipmap.icon_two_beauty);
            tvTitle.setText("时尚达人/巧克力饼干");
            tvLevel.setText("设计师出身");
        } else {
            tvInfo.setText(infoDefault);
            tvTitle.setText(titleDefault);
            tvLevel.setText(levelDefault);
            if (position == 0) {
                ViewUtils.setBackgroundResource(ivMarkerPic,R.mipmap.icon_beauty);
            }
        }
    }

    private static CharSequence defaultText(TextView tv) {
        Object text = tv.getTag(tv.getId());
        if (text == null) {
            text = tv.getText();
            tv.setTag(tv.getId(), text);
        }
        return (CharSequence) text;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_marker_content, parent, false));
    }

}
