/*
 * Shows LppStoreEntity rows with a name and an icon. While the base class reports sorting, each
 * row shows a delete button and long-press drag is on; swipe stays off. Delete hands the row's
 * current position to the base class's onItemDismiss, guarded so this button never takes the count
 * below one. add appends to the base class's mList.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.ToastUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.LppStoreEntity;
import cn.lanberen.usercenter.utils.ImageLoader1;

import java.util.List;

public class ChooseLppStoreAdapter1 extends BaseAdapter1<LppStoreEntity> {

    private static final String TAG = ChooseLppStoreAdapter1.class.getSimpleName();

    public ChooseLppStoreAdapter1(Context context, List<LppStoreEntity> list) {
        super(context, list);
        // Logs the identity hash so log lines from different instances can be told apart.
        LogUtils.d(TAG, "onMove " + this.hashCode());
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
        ImageView ivDelete = (ImageView) holder.getView(R.id.iv_delete);
        LppStoreEntity store = getItem(position);
        // Text and icon are cleared for empty values so a recycled view does not show the previous
        // store's data.
        if (!TextUtils.isEmpty(store.getName())) {
            tvName.setText(store.getName());
        } else {
            tvName.setText(null);
        }
        if (!TextUtils.isEmpty(store.getIcon())) {
            ImageLoader1.getInstance()
                    .displayImage(store.getIcon(), ivIcon);
        } else {
            // Resource 0 removes any image from the view.
            ivIcon.setImageResource(0);
        }

        // Follows isSorting at bind time, so a change of mode shows only after the rows are
        // rebound.
        ivDelete.setVisibility(isSorting() ? View.VISIBLE : View.GONE);
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With one row or fewer, a toast is shown and nothing is dismissed.
                if(getItemCount() <= 1){
                    ToastUtils.show(mContext,"最少保留1个哦");
                }else{
                    LogUtils.d(TAG, "position = " + position);
                    // The row's current position, which a drag may have changed since binding.
                    onItemDismiss(holder.getLayoutPosition());
                    // Redraws every row after the dismiss.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_cheese_lpp_store, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return isSorting();
    }


    /**
     * Null is ignored; otherwise the store is appended and every row redraws.
     */
    public void add(LppStoreEntity lppStore) {

        if (lppStore != null) {
            mList.add(lppStore);
            notifyDataSetChanged();
        }
    }
}
