/*
 * Shows AVGoods as alternating left and right cells with a name, description, price and an image
 * loaded through ImageLoader1. The list handed to the constructor is read directly by position.
 * Padding is computed once as 8dp in pixels, and a ShopCartCacheManager instance is fetched at
 * construction.
 */
package cn.lanberen.smartcommunity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.DisplayUtil;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.cache.ShopCartCacheManager;
import cn.lanberen.smartcommunity.entities.AVGoods;
import cn.lanberen.usercenter.utils.ImageLoader1;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {

    private static final String TAG = GoodsAdapter.class.getSimpleName();
    private List<AVGoods> mList;
    private BaseActivity mContext;
    /**
     * Holds 8dp in pixels, converted once in the constructor, and used as the inner side padding
     * of each cell.
     */
    private int padding;

    private ShopCartCacheManager mCacheManager;

    public GoodsAdapter(BaseActivity context, List<AVGoods> list) {
        super(context);
        mContext = context;
        mList = list;
        padding = DisplayUtil.dip2px(context, 8);
        mCacheManager = ShopCartCacheManager.getInstance(context);
    }


    @Override
    public AVGoods getItem(int position) {
        return mList.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final AVGoods item = getItem(position);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        tvName.setText(item.getName());

        TextView tvDesc = (TextView) holder.getView(R.id.tv_desc);
        tvDesc.setText(item.getDesc());

        TextView tvPrice = (TextView) holder.getView(R.id.tv_price);
        // The price is shown as "¥ " followed by the string form of getPrice, with no rounding or
        // decimal formatting.
        tvPrice.setText("¥ " + item.getPrice());

        ImageView imageView = (ImageView) holder.getView(R.id.iv_icon);
        String imageUrl = item.getImageUrl();
        ImageLoader1.getInstance().displayImage(imageUrl, imageView);

        View divider = holder.getView(R.id.divider);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
        // Only the first item gets a 10dp top margin on its divider. The margins are rewritten in
        // both cases, so a reused holder never keeps the first item's margin.
        if (position == 0) {
            params.setMargins(0, DisplayUtil.dip2px(mContext, 10), 0, 0);
        } else {
            params.setMargins(0, 0, 0, 0);
        }

        // Even positions also pad the right side and odd positions pad the left, so positions 0
        // and 1, 2 and 3, and so on form mirrored pairs.
        if (position % 2 == 0) {//偶数  只画右边的线
            divider.setVisibility(View.VISIBLE);
            holder.getView(R.id.lly_container).setPadding(0, 0, padding, 0);
        } else {//奇数不画线
            divider.setVisibility(View.GONE);
            holder.getView(R.id.lly_container).setPadding(padding, 0, 0, 0);
        }

        TextView tvCount = (TextView) holder.getView(R.id.tv_count);
        ImageView view = (ImageView) holder.getView(R.id.iv_remove);

        item.getObjectId();
        // In this adapter the price is always shown and the count is always hidden.
        tvPrice.setVisibility(View.VISIBLE);
        tvCount.setVisibility(View.GONE);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_goods, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }




}
