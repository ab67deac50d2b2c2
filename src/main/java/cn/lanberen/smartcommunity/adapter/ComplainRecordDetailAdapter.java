/*
 * Shows a list of image URLs, each loaded into iv_pic through ImageLoader1 in a row from
 * item_complaint_record_detail. A selected position starting at 1 can be set and read without any
 * redraw. View types 1 and 2 are reported for the first two and last positions, while
 * onCreateViewHolder inflates the same layout for any type.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.usercenter.utils.ImageLoader1;

import java.util.List;

public class ComplainRecordDetailAdapter extends BaseAdapter1 {
    private List<String> mImageUrls;
    private int mSelectedPosition = 1;

    public ComplainRecordDetailAdapter(Context context, List<String> list) {
        super(context);
        this.mImageUrls = list;
    }

    @Override
    public String getItem(int position) {
        // Positions map straight to list indexes, since there are no spacer rows.
        return mImageUrls.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ImageView imageView = (ImageView) holder.getView(R.id.iv_pic);
        ImageLoader1.getInstance().displayImage(getItem(position), imageView);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.item_complaint_record_detail, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 URLs, positions 0 and 1 report type 1, position 3 type 2 and position 2 the base
        // type. With 2 URLs, position 1 is both second and last and the first test wins, giving 1.
        if (position == 0 || position == 1) {
            return 1;
        } else if (position == getItemCount() - 1) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Stored without a redraw.
     */
    public void setSelectedPosition(int position) {
        this.mSelectedPosition = position;
    }

    @Override
    public int getItemCount() {
        // mImageUrls must be non-null, since size() is called on it directly.
        if(mImageUrls.size() == 0)
            return 0;
        return mImageUrls.size();
    }


}
