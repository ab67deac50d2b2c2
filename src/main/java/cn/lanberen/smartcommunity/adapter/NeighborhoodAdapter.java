/*
 * Shows neighborhood names in a list that can be narrowed by a substring of the name. mList keeps
 * every item and mShowList holds the visible rows; getItem and getItemCount read only mShowList.
 * filter rebuilds mShowList from mList and refreshes the view.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;

import java.util.ArrayList;
import java.util.List;

public class NeighborhoodAdapter extends BaseAdapter1 {

    private String mFilterContent;

    private List<AVNeighborhood> mList;
    private List<AVNeighborhood> mShowList;


    public NeighborhoodAdapter(Context context, List<AVNeighborhood> list, String filterContent) {
        super(context, list);
        mList = list;
        mFilterContent = filterContent;
        // A null or empty filter shows the given list itself rather than a copy; any other filter
        // builds a separate list of matches.
        if (TextUtils.isEmpty(mFilterContent)) {
            mShowList = list;
        } else {
            filter(filterContent);
        }
    }

    @Override
    public AVNeighborhood getItem(int position) {
        return mShowList.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView tv = (TextView) holder.getView(R.id.tv_name);
        AVNeighborhood country = getItem(position);
        tv.setText(country.getName());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(mLayoutInflater.inflate(R.layout.item_country, parent, false));
        return holder;
    }

    @Override
    public int getItemCount() {
        return mShowList == null ? 0 : mShowList.size();
    }

    /**
     * Keeps items whose name contains the text, matched case-sensitively: "Park" keeps "Green
     * Park" but not "green park". filterContent and every name must be non-null, since
     * String.contains is used.
     */
    public void filter(String filterContent) {
        mFilterContent = filterContent;
        mShowList = new ArrayList<>();
        for (AVNeighborhood country : mList) {
            if (country.getName().contains(filterContent)) {
                mShowList.add(country);
            }
        }
        notifyDataSetChanged();
    }
}
