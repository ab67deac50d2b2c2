/*
 * Shows AVCountry entries by name, optionally narrowed to those whose name contains a filter
 * string. mList keeps the full list and mShowList holds what is displayed. The constructor and
 * filter() decide which entries go into mShowList, and getItem, getItemCount and binding read only
 * mShowList.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.AVCountry;

import java.util.ArrayList;
import java.util.List;

public class BuildingAdapter extends BaseAdapter1 {
    private List<AVCountry> mShowList;
    private List<AVCountry> mList;
    private String mFilterContent;

    public BuildingAdapter(Context context, List<AVCountry> list, String filterContent) {
        super(context);
        this.mList = list;
        this.mFilterContent = filterContent;
        // An empty or null filter shows the caller's list object itself rather than a copy;
        // otherwise filter() builds a narrowed list.
        if ( TextUtils.isEmpty(filterContent)) {
            mShowList = list;
        } else {
            filter(filterContent);
        }
    }

    @Override
    public AVCountry getItem(int position) {
        return mShowList.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        tvName.setText(getItem(position).getName());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_country, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // mShowList stays null when the constructor was given a null list, so the count is 0
        // instead of throwing.
        if(mShowList == null)
            return 0;
        return mShowList.size();
    }

    /**
     * Rebuilds mShowList from mList with every entry whose name contains content,
     * case-sensitively, then redraws. For example "ta" keeps "Beta" but not "Alpha", and an empty
     * string keeps every entry. A null mList changes nothing, mFilterContent included.
     */
    public void filter(String content) {
        if (mList != null) {
            mFilterContent = content;
            mShowList = new ArrayList<>();
            for(AVCountry avCountry : mList) {
                if (avCountry.getName().contains(content)) {
                    mShowList.add(avCountry);
                }
            }
            notifyDataSetChanged();
        }
    }


}
