/*
 * Shows LppStoreEntity rows with a name, an icon and an add button. A tap on add passes the row's
 * bound position to an optional OnAddStoreListener. removeAll drops a batch of stores from the
 * base class's list and redraws.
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
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.LppStoreEntity;
import cn.lanberen.usercenter.utils.ImageLoader1;

import java.util.List;

public class ChooseThreeLevelStoreAdapter extends BaseAdapter1<LppStoreEntity> {
    private final static String TAG = ChooseThreeLevelStoreAdapter.class.getSimpleName();

    public ChooseThreeLevelStoreAdapter(Context context, List<LppStoreEntity> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
        TextView tvBtnAdd = (TextView) holder.getView(R.id.tv_btn_add);
        // Name and icon are filled only for a non-null item.
        if (getItem(position) != null) {
            LppStoreEntity avMenu = getItem(position);
            tvName.setText(avMenu.getName());

            // An empty icon URL clears the image with resource 0 so a recycled row does not keep
            // an old icon.
            if (!TextUtils.isEmpty(avMenu.getIcon())) {
                ImageLoader1.getInstance()
                        .displayImage(avMenu.getIcon(), ivIcon);
            } else {
                ivIcon.setImageResource(0);
            }
        }

        // The click listener is replaced on every bind and reports the position captured at that
        // bind.
        tvBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while no listener is set.
                if (mOnAddStoreListener != null) {
                    mOnAddStoreListener.onAddStoreListener(position);
                }

            }
        });


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_lpp_store_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public interface OnAddStoreListener {
        void onAddStoreListener(int position);
    }

    private OnAddStoreListener mOnAddStoreListener;

    public void setOnAddStoreListener(OnAddStoreListener listener) {
        this.mOnAddStoreListener = listener;
    }

    /**
     * Null or empty input only logs and returns. Otherwise every element of mList that equals one
     * in stores is removed, by the entities' equals, and all rows redraw. A null mList leaves
     * nothing to do.
     */
    public void removeAll(List<LppStoreEntity> stores) {
        if (stores == null || stores.isEmpty()) {
            LogUtils.d(TAG, "removeAll  list  is empty");
            return;
        }
        if (mList != null) {
            mList.removeAll(stores);
            notifyDataSetChanged();

            LogUtils.d(TAG, "removeAll notifyDataSetChanged");
        }
    }
}
