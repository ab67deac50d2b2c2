/*
 * Lists CountryEntity names in the same row layout as CountryAdapter1, but flat. The heading is
 * always hidden and the name gets a left padding of activity_horizontal_margin in its place.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.CountryEntity;

import java.util.List;

public class DistrictAdapter extends BaseAdapter1<CountryEntity> {
    public DistrictAdapter(Context context, List<CountryEntity> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CountryEntity entity = getItem(position);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        tvName.setText(entity.getName());

        // The heading is hidden unconditionally, so there is no grouping by letter. The padding
        // call also sets the name's top, right and bottom padding to zero.
        tvTitle.setVisibility(View.GONE);
        tvName.setPadding(mContext.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin), 0, 0, 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(mLayoutInflater.inflate(R.layout.item_country1, parent, false));
        return holder;
    }
}
