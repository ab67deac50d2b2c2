/*
 * Binds store entries into a list of icon-and-name cells, loading each icon through ImageLoader1.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.LppStoreEntity;
import cn.lanberen.usercenter.utils.ImageLoader1;

import java.util.List;

public class LppStoreMenuAdapter extends BaseAdapter1<LppStoreEntity> {

    public LppStoreMenuAdapter(Context context, List<LppStoreEntity> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);


        ImageView ivIcon = holder.getView(R.id.iv_icon);
        TextView tvName = holder.getView(R.id.tv_name);

        // Clearing the image first means a recycled cell never shows the previous entry's icon,
        // even when the current entry is null.
        ivIcon.setImageBitmap(null);
        // A null entry skips both the name and the image load, leaving the name text as it was.
        if(getItem(position)!=null){
            tvName.setText(getItem(position).getName());
            ImageLoader1.getInstance().displayImage(getItem(position).getIcon(), ivIcon);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_lpp_store, parent, false));
    }

}
