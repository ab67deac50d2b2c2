/*
 * Shows the names of AVCountry items and narrows them by substring. The constructor keeps the full
 * list and then either shows it unchanged or runs filter at once. filter rebuilds the shown list
 * from the full list and refreshes the view. getItem, getItemCount and binding all read only the
 * shown list.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.AVCountry;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends BaseAdapter1 {

    private List<AVCountry> mList;
    /**
     * Either the very same list object as mList, when there is no filter text, or a new list
     * holding only the matches.
     */
    private List<AVCountry> mShowList;
    private String mFilterContent;

    public CountryAdapter(Context context, List<AVCountry> list, String filterContent) {
        super(context);
        mList = list;
        mFilterContent = filterContent;

        if (TextUtils.isEmpty(filterContent)) {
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
        ViewHolder holder = new ViewHolder(mLayoutInflater.inflate(R.layout.item_country, parent, false));
        return holder;
    }

    @Override
    public int getItemCount() {
        return mShowList == null ? 0 : mShowList.size();
    }


    /**
     * Keeps, in their original order, the countries whose name contains conditionText, and an
     * empty text matches every name. For example, "an" over [Japan, Chile, Canada] keeps Japan and
     * Canada. When mList is null, nothing changes, not even mFilterContent.
     */
    public void filter(String conditionText) {

        if (mList != null) {
            mFilterContent = conditionText;

            mShowList = new ArrayList<>();
            for (AVCountry country : mList) {
                if (country.getName().contains(conditionText)) {
                    mShowList.add(country);
                }
            }
            notifyDataSetChanged();
        }
    }
}
