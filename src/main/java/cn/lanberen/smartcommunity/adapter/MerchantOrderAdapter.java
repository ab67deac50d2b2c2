/*
 * List adapter for the merchant sort options. Each row shows one option string, and only the row
 * at mSelectedPosition shows the check icon. Callers change the selection through
 * setSelectedPosition, which redraws the whole list.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.smartcommunity.R;

import java.util.List;

/**
 * 商家排序方式, 选中的一项打勾
 */
public class MerchantOrderAdapter extends BaseAdapter1<String> {
    /**
     * Starts at 0, so the first option is checked before any selection is made.
     */
    private int mSelectedPosition;

    public MerchantOrderAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the goods-category row layout; its right-arrow image serves as the check mark.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_goods_category_class_two, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView tvName = holder.getView(R.id.tv_name);
        ImageView ivYes = holder.getView(R.id.iv_arrow_right);
        tvName.setText(mList.get(position));
        ivYes.setVisibility(position == mSelectedPosition ? View.VISIBLE : View.GONE);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.mSelectedPosition = selectedPosition;
        // A full refresh is needed because both the previously checked row and the new one change.
        notifyDataSetChanged();
    }
}
