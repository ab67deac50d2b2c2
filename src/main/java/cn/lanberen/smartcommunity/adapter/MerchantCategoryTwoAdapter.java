/*
 * Shows the second-level category list and puts a tick on the row whose name equals a stored name,
 * but only while a selection flag is set. MerchantCategoryAdapter owns its contents. It reads
 * getParentPosition, clears the list, adds a placeholder, calls setSelected, appends results with
 * addAll and finally calls setSelectedPosition, which triggers the refresh.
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

import java.util.List;

/**
 * 分类2Adapter(分类：产品，服务等)
 */

public class MerchantCategoryTwoAdapter extends BaseAdapter1<LppStoreEntity> {
    private static final String TAG = "MerchantCategoryTwoAdapter";

    /**
     * Index of the last bound row that matched; it is updated only while binding.
     */
    private int mSelectedPosition;
    /**
     * Name compared with each row's name; it is empty until setSelectedPosition is called.
     */
    private String mSelectedPositionName = "";
    /**
     * Defaults to 0; the first-level adapter compares it with the position of the row whose load
     * just returned.
     */
    private int mParentPosition = 0;
    /**
     * Gates the tick. setSelected does not refresh by itself, so a change shows only on the next
     * notify.
     */
    private boolean isSelected = true;


    public MerchantCategoryTwoAdapter(Context context, List<LppStoreEntity> list) {
        super(context, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(mLayoutInflater.inflate(R.layout.item_goods_category_class_two, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView tvName = holder.getView(R.id.tv_name);
        ImageView ivTick = holder.getView(R.id.iv_arrow_right);
        LppStoreEntity item = mList.get(position);
        tvName.setText(item.getName());
        LogUtils.d(TAG,"position " + position + " = " + (TextUtils.equals(item.getName(), mSelectedPositionName)&&isSelected)  + ",item.getName()=" + mSelectedPositionName);
        // Both conditions must hold. Two rows with the same name are both ticked, and
        // mSelectedPosition keeps the one bound later.
        if(TextUtils.equals(item.getName(), mSelectedPositionName)&&isSelected){
            ivTick.setVisibility(View.VISIBLE);
            mSelectedPosition = position;
        } else{
            ivTick.setVisibility(View.GONE);
        }
    }

    /**
     * Called after the list and flag are in place, so a single refresh shows the final tick.
     */
    public void setSelectedPosition(String name) {
        this.mSelectedPositionName = name;
        notifyDataSetChanged();
    }

    @Override
    public boolean addAll(List list) {
        boolean isList = false;
        if (list == null || list.size() == 0) {
            return isList;
        }
        if (mList == null) {
            mList = list;
            isList = true;
            notifyDataSetChanged();
        } else {
            mList.addAll(list);
            notifyDataSetChanged();
        }
        return isList;
    }

    public List<LppStoreEntity> getList() {
        return mList;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getParentPosition() {
        return mParentPosition;
    }

    public void setParentPosition(int parentPosition) {
        this.mParentPosition = parentPosition;
    }
}
