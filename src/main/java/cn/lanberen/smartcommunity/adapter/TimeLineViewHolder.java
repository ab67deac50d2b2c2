/*
 * Holds one row of a step timeline with a label, an image and a marker drawn with connecting
 * lines. The constructor adjusts the row once from the item code it receives, and setData fills
 * the label, image and marker on each bind. Because the code-based changes happen only at
 * construction, a holder keeps them for its whole life.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.lib.utils.DisplayUtil;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.StepLineModel;
import cn.lanberen.smartcommunity.widget.TimeLineMarker;

public class TimeLineViewHolder extends RecyclerView.ViewHolder {
    private TextView mName;
    private ImageView mImageView;
    private TimeLineMarker mMarker;

    public TimeLineViewHolder(View itemView, int item, Context mContext) {
        super(itemView);
        mName = (TextView) itemView.findViewById(R.id.item_time_line_txt);
        mImageView = (ImageView) itemView.findViewById(R.id.item_device_add_img);
        mMarker = (TimeLineMarker) itemView.findViewById(R.id.item_time_line_mark);
        // Code 16 removes both lines, 4 removes the begin line, 3 enlarges the image to 176 by 150
        // dp, and 8 removes the end line and hides the image. Any other code leaves the row as
        // inflated.
        if (item == 16) {
            mMarker.setBeginLine(null);
            mMarker.setEndLine(null);
        } else if (item == 4) {
            mMarker.setBeginLine(null);
        } else if (item == 3) {
            ViewGroup.LayoutParams param = mImageView.getLayoutParams();
            param.width = DisplayUtil.dip2px(mContext, 176);
            param.height = DisplayUtil.dip2px(mContext, 150);
            mImageView.setLayoutParams(param);
        } else if (item == 8) {
            mMarker.setEndLine(null);
            mImageView.setVisibility(View.GONE);
        }
    }

    public void setData(StepLineModel model) {
        mName.setText(model.getName());
        // A resource id of 0 skips setting the image, so the view keeps whatever image it already
        // has.
        if (model.getImageResouce() != 0) {
            mImageView.setImageResource(model.getImageResouce());
        }
        mMarker.setMarkerDrawable(model.getMarkDrawable());
    }


}
