/*
 * Binds store entries into category cells that show only each entry's icon, with extra bottom
 * space after the last cell.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.DisplayUtil;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.LppStoreEntity;
import cn.lanberen.usercenter.utils.ImageLoader1;

import java.util.List;

public class MerchantBigCategoryAdapter extends BaseAdapter1<LppStoreEntity> {

    public MerchantBigCategoryAdapter(Context context, List<LppStoreEntity> list) {
        super(context, list);

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(mLayoutInflater.inflate(R.layout.item_category, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        ImageView imageView = holder.getView(R.id.image_view);
        LinearLayout llyRoot = holder.getView(R.id.lly_root);

        // The icon load is not guarded, so the entry at each bound position must be non-null.
        ImageLoader1.getInstance().displayImage(getItem(position).getIcon(), imageView);

        // Example: with 5 items, position 4 satisfies 4 + 1 == 5 and gets 10 dp of bottom padding,
        // converted to pixels.
        if (getItemCount() == position + 1) {
            llyRoot.setPadding(0, 0, 0, DisplayUtil.dip2px(mContext, 10.0F));
        } else {
            // Other rows reset the padding to zero so a recycled former last cell loses the extra
            // space.
            llyRoot.setPadding(0, 0, 0, 0);
        }


    }
}
