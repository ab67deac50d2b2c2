/*
 * Shows one card per order with store name, status text, goods count, total and a horizontal
 * nested list of that order's goods, plus an action button. Whether the button shows depends on
 * the status and, for some statuses, on the store id; setButton then sets its label and style.
 * Clicks on the seller area or the button reach the listener only when it implements this
 * adapter's OnItemClickListener sub-interface. A click on any nested good is reported as a click
 * on the whole order card.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.NumberUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.AVGmOrderItem;
import cn.lanberen.smartcommunity.utils.CommonUtils;

import java.util.List;

public class OrderItemAdapter extends BaseAdapter1<AVGmOrderItem> {

    public OrderItemAdapter(Context context, List<AVGmOrderItem> datas) {
        super(context, datas);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        TextView tvSeller = (TextView) holder.getView(R.id.tv_seller);
        RelativeLayout rlySeller = (RelativeLayout) holder.getView(R.id.rly_seller);
        TextView tvOrderStatus = (TextView) holder.getView(R.id.tv_order_status);

        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
        // A new layout manager and nested adapter are made on each bind, so a reused card shows
        // only the current order's goods.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        TextView tvGoodsNum = (TextView) holder.getView(R.id.tv_goods_num);
        TextView tvRealAmount = (TextView) holder.getView(R.id.tv_real_amount);
        Button button = (Button) holder.getView(R.id.button);
        RelativeLayout rlyButton = (RelativeLayout) holder.getView(R.id.rly_button);

        AVGmOrderItem item = getItem(position);
        tvSeller.setText(item.getStoreName());

        int status = item.getStatus();
        // Statuses 2 and 7 never show the button; 4 and 8 show it only when the order has a
        // non-empty store id; every other status shows it.
        if (status == 2 || status == 7) {
            rlyButton.setVisibility(View.GONE);
        } else {
            if (status == 8 || status == 4) {
                if (TextUtils.isEmpty(item.getStoreId())) {
                    rlyButton.setVisibility(View.GONE);
                } else {
                    setButton(status, button);
                    rlyButton.setVisibility(View.VISIBLE);
                }
            } else {
                setButton(status, button);
                rlyButton.setVisibility(View.VISIBLE);
            }
        }
        // The status label comes from CommonUtils by status code; the goods count and total are
        // formatted around fixed text.
        tvOrderStatus.setText(CommonUtils.getOrderStatus(mContext, status));
        tvGoodsNum.setText("共" + item.getGoodsCount() + "件商品");
        tvRealAmount.setText("￥" + NumberUtils.formatDouble(item.getOrderTotal()));

        GoodsAdapter3 goodsAdapter3 = new GoodsAdapter3(mContext, item.getItems());
        recyclerView.setAdapter(goodsAdapter3);
        setEvent(rlySeller, button, holder, position);

        // The nested listener is attached only if a listener is already set at bind time. It
        // passes the outer holder and position rather than the tapped good's, so the receiver sees
        // a click on the order.
        if (mOnItemClickListener != null) {
            goodsAdapter3.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
                @Override
                public void onItemClick(ViewHolder h, int p) {
                    mOnItemClickListener.onItemClick(holder, position);
                }
            });
        }
    }

    /**
     * The listeners are always attached but check the listener's type on each click, so a plain
     * BaseAdapter1 listener leaves the seller area and button inert.
     */
    private void setEvent(RelativeLayout rlySeller, Button button, final ViewHolder holder, final int position) {
        rlySeller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener instanceof OnItemClickListener) {
                    ((OnItemClickListener) mOnItemClickListener).onClickSeller(holder, position);
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener instanceof OnItemClickListener) {
                    ((OnItemClickListener) mOnItemClickListener).onClickButton(holder, position);
                }
            }
        });
    }

    /**
     * Status 1 gets a filled green background with white text; 3, 4 and 8 get an outlined green
     * background with green text. For any other status the button's text and style are left as
     * they were.
     */
    private void setButton(int status, Button button) {
        switch (status) {
            case 1:
                button.setText("去付款");
                button.setTextColor(Color.WHITE);
                button.setBackgroundResource(R.drawable.solid_green_a6bd41_3_bg);
                break;
            case 3:
                button.setText("确认收货");
                button.setTextColor(mContext.getResources().getColor(R.color.green_a6bd41));
                button.setBackgroundResource(R.drawable.stroke_green_a6bd41_3_bg);
                break;
            case 4:
            case 8:
                button.setText("再次购买");
                button.setTextColor(mContext.getResources().getColor(R.color.green_a6bd41));
                button.setBackgroundResource(R.drawable.stroke_green_a6bd41_3_bg);
                break;
            default:
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_order_item, parent, false));
    }

    /**
     * The seller and button callbacks are delivered only to an implementation of this interface,
     * because setEvent checks for it with instanceof.
     */
    public interface OnItemClickListener extends BaseAdapter1.OnItemClickListener {
        void onClickSeller(ViewHolder holder, int position);
        void onClickButton(ViewHolder holder, int position);
    }
}
