/*
 * Base RecyclerView adapter that builds a layout inflater from the given context. While binding,
 * it attaches a click handler to each row that reports that row's position to one registered
 * listener. Subclasses supply view creation, item count and getItem. Setting the listener rebinds
 * every row so that rows already on screen get the handler.
 */
package cn.lanberen.lib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

/**
 * @desc 基本适配器
 */

public abstract class BaseAdapter extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener;

    public BaseAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        //注意，这里的点击事件没有交给子类，由父类处理
        if (mOnItemClickListener != null) {
            // Rows bound while no listener is set get no handler at all, which is why
            // setOnItemClickListener forces a full rebind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at click time because the listener can be replaced with null
                    // after the row was bound.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    public abstract Object getItem(int position);

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        //当在为适配器设置点击事件时，通知数据源发生改变
        notifyDataSetChanged();
    }
}
