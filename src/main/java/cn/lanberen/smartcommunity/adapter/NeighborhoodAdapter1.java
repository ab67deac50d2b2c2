/*
 * Shows neighborhoods under first-letter section headers, with a filter that matches either the
 * name or the first letter. As in NeighborhoodAdapter, mList keeps every item and mShowList the
 * visible ones. getItem, getItemCount and the header logic all read mShowList, and filter rebuilds
 * it and refreshes the view.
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
import cn.lanberen.smartcommunity.entities.AVNeighborhood;

import java.util.ArrayList;
import java.util.List;

public class NeighborhoodAdapter1 extends BaseAdapter1<AVNeighborhood> {

    private String mFilterContent;

    private List<AVNeighborhood> mList;
    private List<AVNeighborhood> mShowList;


    public NeighborhoodAdapter1(Context context, ArrayList<AVNeighborhood> result, String filterContent) {
        super(context, result);
        mList = result;
        mFilterContent = filterContent;
        if (TextUtils.isEmpty(mFilterContent)) {
            // An empty or null filter shows the given list itself; otherwise filter builds a
            // separate list of matches.
            mShowList = result;
        } else {
            filter(filterContent);
        }
    }


    @Override
    public AVNeighborhood getItem(int position) {
        return mShowList.get(position);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_country1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        AVNeighborhood item = getItem(position);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        tvName.setText(item.getName());

        String firstLetter = item.getFirstLetter();
        // A header is shown on the first row and wherever the first letter differs from the
        // previous visible row, so letters A, A, B give headers at positions 0 and 2. The grouping
        // only comes out right when mShowList is ordered by first letter, and getFirstLetter must
        // not return null here.
        if (position == 0) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(firstLetter);
        } else {
            if (firstLetter.equals(getItem(position - 1).getFirstLetter())) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(firstLetter);
                tvTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mShowList == null ? 0 : mShowList.size();
    }

    public void filter(String filterContent) {
        mFilterContent = filterContent;
        mShowList = new ArrayList<>();
        for (AVNeighborhood country : mList) {
            // An item is kept if its name contains the text or its first letter equals the text
            // exactly. For example, "B" keeps every item filed under B plus any name that contains
            // "B".
            if (country.getName().contains(filterContent) || filterContent.equals(country.getFirstLetter())) {
                mShowList.add(country);
            }
        }
        notifyDataSetChanged();
    }
}
