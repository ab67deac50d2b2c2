/*
 * Lists the goods of one order in a collapsible list: with more than three goods it shows the
 * first three plus a show-more row, and once expanded it shows every good followed by a collapse
 * row. One flag, showAll, drives both getItemCount and getItemViewType. The two extra rows' clicks
 * flip that flag and call notifyDataSetChanged, so the count and the types are recomputed
 * together. Every row uses the same layout, and onBindViewHolder picks which of three sections is
 * visible from the view type.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.NumberUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.AVGoods;
import cn.lanberen.smartcommunity.entities.GoodsSizes;
import cn.lanberen.usercenter.utils.ImageLoader1;

import java.util.List;

public class OrderGoodAdapter extends BaseAdapter1<AVGoods> {
    /**
     * View types from getItemViewType; all three share one layout and only choose which section
     * onBindViewHolder shows.
     */
    private static final int ITEM_CONTENT = 1;
    private static final int ITEM_SHOW_MORE = 2;
    private static final int ITEM_CLOSE_MORE = 3;

    /**
     * Starts false (collapsed) and changes only through the show-more and collapse clicks.
     */
    private boolean showAll;

    public OrderGoodAdapter(Context context, List<AVGoods> datas) {
        super(context, datas);
    }

    @Override
    public int getItemCount() {
        // Example: 5 goods collapsed give 4 rows (3 goods plus show-more), and expanded give 6
        // rows (5 goods plus collapse). With 3 or fewer goods the count equals the list size in
        // both states, so no extra row appears.
        int count = 0;
        if (mList != null) {
            count = mList.size();
            if (showAll) {
                if (count > 3) {
                    count += 1;
                }
            } else {
                if (count > 3) {
                    count = 4;
                }
            }
        }
        return count;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final View rlyContent = holder.getView(R.id.rly_content);
        final View llyShowMore = holder.getView(R.id.lly_show_more);
        final View ivArrow = holder.getView(R.id.lly_arrow);


        // The type depends on both position and showAll, so it changes only after a flag change
        // has been followed by a rebind.
        int type = getItemViewType(position);
        rlyContent.setVisibility(ITEM_CONTENT == type ? View.VISIBLE : View.GONE);
        llyShowMore.setVisibility(ITEM_SHOW_MORE == type ? View.VISIBLE : View.GONE);
        ivArrow.setVisibility(ITEM_CLOSE_MORE == type ? View.VISIBLE : View.GONE);

        View view = holder.getView(R.id.divider);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The last row's divider runs full width and the others are inset on both sides; both
        // branches set the margins because holders are reused across positions.
        if (position == getItemCount() - 1) {
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            int margin = mContext.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
            layoutParams.setMargins(margin, 0, margin, 0);
        }
        view.setLayoutParams(layoutParams);


        if (ITEM_CONTENT == type) {
            // Content rows are positions 0 to 2 when collapsed, or every position except the last
            // when expanded, so the position is always a valid list index here.
            AVGoods goods = getItem(position);
            ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
            TextView tvGoodsName = (TextView) holder.getView(R.id.tv_goods_name);
            TextView tvGoodSize = (TextView) holder.getView(R.id.tv_goods_size);
            TextView tvGoodsNum = (TextView) holder.getView(R.id.tv_goods_num);
            TextView tvAmount = (TextView) holder.getView(R.id.tv_amount);

            String icon = goods.getGoodsIcon();
            String goodsName = goods.getGoodsName();
            List<GoodsSizes> standardObj = goods.getStandardObj();
            double amount = goods.getPrice();
            String size = goods.getUnit();
            // A non-empty image or name on the first size entry replaces the good's icon or unit,
            // but the entry's price replaces the good's price whenever the entry is non-null, even
            // if its other fields are empty.
            if (standardObj != null && standardObj.size() > 0) {
                GoodsSizes goodsSizes = standardObj.get(0);
                if (goodsSizes != null) {
                    if (!TextUtils.isEmpty(goodsSizes.getImg())) {
                        icon = goodsSizes.getImg();
                    }
                    if (!TextUtils.isEmpty(goodsSizes.getName())) {
                        size = goodsSizes.getName();
                    }
                    amount = goodsSizes.getPrice();
                }
            }
            ImageLoader1.getInstance().displayImage(icon, ivIcon);
            tvGoodsName.setText(goodsName);
            tvGoodsNum.setText("数量" + goods.getQuantity());
            tvGoodSize.setText(size);
            tvAmount.setText("￥" + NumberUtils.formatDouble(amount));
        } else {
            // Reached for show-more and collapse rows, which exist only with more than three
            // goods; with 5 goods the text reports 2 more.
            if (mList != null) {
                TextView tvMore = (TextView) holder.getView(R.id.tv_more);
                tvMore.setText("还有" + (mList.size() - 3) + "件");
            }
        }

        // Both listeners are attached on every bind whatever the type; in rows of the other types
        // those views are hidden, so they cannot be tapped.
        llyShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding does not change the data, only the row count and the row types.
                showAll = true;
                notifyDataSetChanged();
            }
        });


        ivArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAll = false;
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_order_goods, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 2 are always content. Collapsed, the count caps at 4, so only position 3
        // exists beyond them and it is show-more. Expanded, only the final position is the
        // collapse row.
        int type = ITEM_CONTENT;
        if (position >= 3) {
            if (showAll) {
                if (position == getItemCount() - 1) {
                    type = ITEM_CLOSE_MORE;
                }
            } else {
                type = ITEM_SHOW_MORE;
            }
        }
        return type;
    }
}
