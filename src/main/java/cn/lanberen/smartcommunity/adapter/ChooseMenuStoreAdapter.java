/*
 * Lists LppStoreEntity names as a menu with one selected row, mClassifySelected, which starts at
 * 0. Each bind of the selected row passes its position to an optional OnGetMenuDataListener.
 * setClassifySelected redraws all rows, which leads to that call again.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.LppStoreEntity;

import java.util.List;

public class ChooseMenuStoreAdapter extends BaseAdapter1<LppStoreEntity> {

    private OnGetMenuDataListener mOnGetMenuDataListener;
    private int mClassifySelected = 0;
    public ChooseMenuStoreAdapter(Context context, List<LppStoreEntity>listLpp){
        super(context,listLpp);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        TextView tv = (TextView) holder.getView(R.id.tv_name);
        tv.setText(getItem(position).getName());
        // The listener fires on every bind of the selected row, not only when the selection
        // changes. A scroll or redraw can therefore report the same position more than once.
        if (mClassifySelected  == position) {
            tv.setSelected(true);
            if(mOnGetMenuDataListener != null){
                mOnGetMenuDataListener.onGetMenuDataListener(position);

            }
        }else{
            tv.setSelected(false);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_choose_lpp_store_classify, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Receives the selected row's position from onBindViewHolder.
     */
    public interface OnGetMenuDataListener {
        void onGetMenuDataListener(int postion);
    }
    public void setOnGetMenuDataListener(OnGetMenuDataListener listener) {
        this.mOnGetMenuDataListener = listener;
    }



    /**
     * Null is ignored; otherwise the entity is appended and every row redraws.
     */
    public void add(LppStoreEntity lppStoreEntity){
        if(lppStoreEntity !=null){
            mList.add(lppStoreEntity);
            notifyDataSetChanged();
        }
    }

    public int getClassifySelected() {
        return mClassifySelected;
    }
    /**
     * Redraws every row. When the selected row is bound again, the listener receives its position.
     */
    public void setClassifySelected(int classifySelected) {
        this.mClassifySelected = classifySelected;
        notifyDataSetChanged();
    }

}
