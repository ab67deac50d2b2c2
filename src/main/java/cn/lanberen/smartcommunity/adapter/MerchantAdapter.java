/*
 * Shows a merchant's goods in one of two row layouts, chosen once for the whole adapter by the
 * type passed to the constructor: a large card with name, remark and price, or a small row with
 * price, struck-out original price and an add button. Taps on the small row's add button are
 * forwarded by position to the listener set through setOnClickListener. The type from
 * getItemViewType picks the layout in onCreateViewHolder and the branch in onBindViewHolder, so
 * the two must stay in step.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.AVGoods;
import cn.lanberen.smartcommunity.entities.GoodsSizes;
import cn.lanberen.usercenter.utils.ImageLoader1;

import java.util.List;

public class MerchantAdapter extends BaseAdapter1<AVGoods> {
    private static final String TAG = "MerchantAdapter";
    public static final int TYPE_BIG = 1;
    public static final int TYPE_SMALL = 2;
    /**
     * Stays 0 when the two-argument constructor is used, which getItemViewType treats as
     * TYPE_SMALL.
     */
    private int mType;

    private OnAddClickListener mOnClickListener;

    public MerchantAdapter(Context context, List<AVGoods> list, int type) {
        this(context, list);
        this.mType = type;
    }

    public MerchantAdapter(Context context, List<AVGoods> list) {
        super(context, list);

    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type; any value other than TYPE_BIG, such as 0 or 5, falls
        // back to TYPE_SMALL.
        return mType == TYPE_BIG ? TYPE_BIG : TYPE_SMALL;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        if (viewType == TYPE_BIG) {
            holder = new ViewHolder(mLayoutInflater.inflate(R.layout.item_merchant_type_big, parent, false));
        } else {
            holder = new ViewHolder(mLayoutInflater.inflate(R.layout.item_merchant_type_small, parent, false));
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        AVGoods item = getItem(position);
        // The holder's type came from getItemViewType, so this picks the branch that matches the
        // inflated layout.
        if (holder.getItemViewType() == TYPE_BIG) {
            TextView tvName;
            ImageView ivLogo;
            TextView tvGoodInfo;
            TextView tvOriginalPrice;
            TextView tvPrice;
            tvName = holder.getView(R.id.tv_name);
            tvGoodInfo = holder.getView(R.id.tv_good_info);
            ivLogo = holder.getView(R.id.iv_goods_pic);
            tvOriginalPrice = holder.getView(R.id.tv_original_price);
            tvPrice = holder.getView(R.id.tv_good_price);
            // Strike-through is added to the paint's existing flags rather than replacing them.
            tvOriginalPrice.getPaint().setFlags(tvOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvName.setText(item.getName());
            // Example: a price of 9.9 shows as "¥ 9.9".
            tvPrice.setText("¥ " + item.getPrice());
            // An empty or null remark is replaced by four spaces rather than left blank.
            if(TextUtils.isEmpty(item.getRemark())){
                tvGoodInfo.setText("    ");
            }else{
                tvGoodInfo.setText(""+item.getRemark());
            }



            ImageLoader1.getInstance().displayImage(item.getImageUrl(), ivLogo);
        } else if (holder.getItemViewType() == TYPE_SMALL) {
            LogUtils.d(TAG, "TYPE_SMALL =2");
            TextView tvName;
            ImageView ivLogo;
            ImageView ivAddGoods;
            TextView tvOriginalPrice;
            TextView tvGoodPrice;
            tvName = holder.getView(R.id.tv_name);
            tvOriginalPrice = holder.getView(R.id.tv_original_price);
            tvGoodPrice = holder.getView(R.id.tv_good_price);
            ivLogo = holder.getView(R.id.iv_goods_pic);
            ivAddGoods = holder.getView(R.id.iv_add_goods);

            tvGoodPrice.setText("¥ " + item.getPrice());
            ImageLoader1.getInstance().displayImage(item.getImageUrl(), ivLogo);
            tvName.setText(item.getName());

            // The listener is replaced on each bind, so it reports the position this row was last
            // bound to.
            ivAddGoods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onAddClickListener(position);
                    }
                }
            });

            // A null or empty size list throws inside the try and is only logged. The original
            // price is then left blank.
            List<GoodsSizes> standardObj = item.getStandardObj();
            // Cleared before the lookup so a recycled row keeps no original price from an earlier
            // item.
            tvOriginalPrice.setText("");
            try {
                String defaultPrice = standardObj.get(0).getDefaultPrice();
                if (!TextUtils.isEmpty(defaultPrice)) {
                    // The strike flag is only ever OR-ed in and never removed; blank text shows
                    // nothing either way.
                    tvOriginalPrice.getPaint().setFlags(tvOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    tvOriginalPrice.setText("¥ " + defaultPrice);
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "e =" + e.getMessage());
            }
        }
    }

    /**
     * Receives the adapter position of a small row whose add button was tapped.
     */
    public interface OnAddClickListener {
        void onAddClickListener(int position);
    }

    /**
     * Passing null stops add taps from being reported, since the click handler checks for null.
     */
    public void setOnClickListener(OnAddClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
}
