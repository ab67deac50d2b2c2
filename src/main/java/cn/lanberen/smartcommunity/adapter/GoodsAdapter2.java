/*
 * Binds a goods list into rows where the user raises or lowers a quantity for each item, and
 * reports the running total to the owning GoodsList1Activity. Each plus or minus tap changes the
 * item's count in place, refreshes that row's count text, then recomputes the total over the whole
 * list with getAmount and passes it to setAmount. getGoods later collects the items with a
 * non-zero count from the same list, so the quantities chosen on screen live in the list objects
 * themselves.
 */
package cn.lanberen.smartcommunity.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.GoodsList1Activity;
import cn.lanberen.smartcommunity.entities.AVGoods;
import cn.lanberen.usercenter.utils.ImageLoader1;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter2 extends BaseAdapter1<AVGoods> {

    /**
     * Kept as the concrete activity type so the click handlers can push the new total to it.
     */
    private GoodsList1Activity mActivity;

    public GoodsAdapter2(GoodsList1Activity context, List<AVGoods> list) {
        super(context, list);
        mActivity = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        TextView tvName = holder.getView(R.id.tv_name);
        TextView view = holder.getView(R.id.tv_remark);
        TextView tvPrice = holder.getView(R.id.tv_price);
        ImageView ivIcon = holder.getView(R.id.iv_icon);

        final TextView tvCount = holder.getView(R.id.tv_count);

        // The listeners below capture this item, so each rebind attaches fresh listeners to the
        // recycled buttons for the current row.
        final AVGoods item = getItem(position);

        holder.getView(R.id.iv_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts stop at zero on removal; getAmount and getGoods also skip zero counts.
                if (item.getCount() > 0) {
                    item.setCount(item.getCount() - 1);
                    tvCount.setText(item.getCount() + "");
                    mActivity.setAmount(getAmount());
                }
            }
        });
        holder.getView(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setCount(item.getCount() + 1);
                tvCount.setText(item.getCount() + "");
                mActivity.setAmount(getAmount());
            }
        });

        tvName.setText(item.getName());
        view.setText(item.getRemark());

        tvPrice.setText("￥" + item.getPrice());
        tvCount.setText(item.getCount() + "");

        String imageUrl = item.getImageUrl();
        // Cleared first so a recycled row with no image URL shows no picture instead of the
        // previous row's.
        ivIcon.setImageBitmap(null);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader1.getInstance().displayImage(imageUrl, ivIcon);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_goods_2, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Returns the same item objects whose count is above zero, in list order; a null list yields
     * an empty result.
     */
    public ArrayList<AVGoods> getGoods() {
        ArrayList<AVGoods> goods = new ArrayList<>();
        if (mList != null) {
            for (AVGoods good : mList) {
                if (good.getCount() > 0)
                    goods.add(good);
            }
        }
        return goods;
    }

    /**
     * Sums price times count for every item with a positive count, e.g. 12.5 × 2 plus 3.0 × 0
     * gives 25.0.
     */
    public double getAmount() {
        double amount = 0;
        if (mList != null) {
            for (AVGoods good : mList) {
                if (good.getCount() > 0) amount += good.getPrice() * good.getCount();
            }
        }
        return amount;
    }
}
