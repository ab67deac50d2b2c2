/*
 * Binds shopping-cart entries to rows grouped into runs of adjacent items that share a merchant
 * id. Each run gets a store header on its first row and a spacer after its last row. Each row's
 * check mark and each header's check mark mirror the AVTrolley item's checked and head-checked
 * flags. Tapping either one rewrites those flags across the run and then rebinds the whole list
 * with notifyDataSetChanged. The plus and minus buttons send the new quantity through
 * GoodsController and show the host activity's dialog while waiting; the item and its count text
 * change only when the result reports success. Callers read the selection with getAllCheck and
 * hear about changes through the two listener interfaces.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.GoodsController;
import cn.lanberen.smartcommunity.entities.AVTrolley;
import cn.lanberen.smartcommunity.entities.GoodsSizes;
import cn.lanberen.usercenter.utils.ImageLoader1;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;

/**
 * 购物车Adapter
 */

public class TrolleyAdapter extends BaseAdapter1<AVTrolley> {

    private static final String TAG = TrolleyAdapter.class.getSimpleName();

    /**
     * Notified after any check-state change and after a successful quantity change on a checked
     * row; it is invoked directly, so setOnItemChangeListener must be called before rows can be
     * tapped.
     */
    private OnItemChangeListener mListener;
    /**
     * Receives the bound position when minus is tapped at quantity 1; the adapter itself neither
     * contacts the server nor removes the item in that case.
     */
    private OnItemDeleteListener mOnItemDeleteListener;

    public TrolleyAdapter(Context context, ArrayList<AVTrolley> list) {
        super(context, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_trolley, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        final ImageView ivCheck = ((ImageView) holder.getView(R.id.iv_check));
        LinearLayout llyHeader = ((LinearLayout) holder.getView(R.id.lly_header));
        final ImageView ivIcon = ((ImageView) holder.getView(R.id.iv_icon));
        ImageView ivOutOfStock = ((ImageView) holder.getView(R.id.iv_out_of_stock));
        ImageView ivStoreCheck = ((ImageView) holder.getView(R.id.iv_store_check));
        final TextView tvName = ((TextView) holder.getView(R.id.tv_name));
        final TextView tvPrice = ((TextView) holder.getView(R.id.tv_price));
        final TextView tvStandard = ((TextView) holder.getView(R.id.tv_standard));
        TextView tvStoreName = ((TextView) holder.getView(R.id.tv_store_name));
        Space space = ((Space) holder.getView(R.id.space));
        final TextView tvCount = ((TextView) holder.getView(R.id.tv_count));

        final AVTrolley trolley = getItem(position);
        ivCheck.setSelected(trolley.isChecked());
        tvName.setText(trolley.getName());
        final RelativeLayout rlyTrolley = (RelativeLayout) holder.getView(R.id.rly_trolley);
        //是否显示默认图标
        boolean isDefault = true;
        //先判断有没有规格
        if (trolley.getStandardObj() != null && !trolley.getStandardObj().isEmpty()) {
            // Only the first size in the list is shown, and its price replaces the item price.
            // isDefault turns false only when that size has a name. A nameless size therefore
            // falls through to the block below, which puts back the item's own price and icon. For
            // example, sizes [{name "", price 5, img set}] end up showing the item price and item
            // icon, not 5 and the size image.
            GoodsSizes goodsSizes = trolley.getStandardObj().get(0);
            tvPrice.setText("\u00A5" + goodsSizes.getPrice());
            tvCount.setText("" + trolley.getQuantity());
            if (!TextUtils.isEmpty(goodsSizes.getName())) {
                isDefault = false;
                //默认规格
                tvStandard.setText(goodsSizes.getName());
                tvStandard.setVisibility(View.VISIBLE);
            } else {
                tvStandard.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(goodsSizes.getImg())) {
                ImageLoader1.getInstance().displayImage(goodsSizes.getImg(), ivIcon);
            } else if (!isDefault) {
                ImageLoader1.getInstance().displayImage(trolley.getIcon(), ivIcon);
            }
        }
        //默认图标
        if (isDefault) {
            tvPrice.setText("\u00A5" + trolley.getPrice());
            tvCount.setText("" + trolley.getQuantity());
            ImageLoader1.getInstance().displayImage(trolley.getIcon(), ivIcon);
            tvStandard.setVisibility(View.GONE);
        }
        // Out-of-stock rows are reset to unchecked on every bind and hide their check mark, so
        // getAllCheck skips them after a rebind. The row's selected state switches its appearance.
        if (trolley.getGoodsStatusOutOfStock()) {
            rlyTrolley.setSelected(true);
            ivCheck.setVisibility(View.INVISIBLE);
            trolley.setIsChecked(false);
            ivOutOfStock.setVisibility(View.VISIBLE);
        } else {
            rlyTrolley.setSelected(false);
            ivCheck.setVisibility(View.VISIBLE);
            ivOutOfStock.setVisibility(View.INVISIBLE);
        }

        // Every row sets this flag, but only the run's first row shows the header, so that row's
        // head-checked flag is the one that is visible.
        ivStoreCheck.setSelected(trolley.isHeadChecked());


        holder.getView(R.id.iv_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is computed before any request. At 1 or more the server is
                // updated. At exactly 0 (the stored count was 1) deletion is handed to the delete
                // listener with no request. For example, a count of 3 sends 2, and a count of 1
                // calls onItemDeleteListener(position).
                final int quantity = trolley.getQuantity() - 1;
                if (quantity >= 1) {
                    showDialog();
                    GoodsController controller = new GoodsController();
                    controller.updateQuantity(trolley.getObjectId(), quantity,
                            new FunctionCallback<AVBaseInfo<AVTrolley>>() {
                                @Override
                                public void done(AVBaseInfo<AVTrolley> result,
                                                 AVException e) {
                                    dismissDialog();
                                    LogUtils.d(TAG, "result " + result);
                                    LogUtils.d(TAG, "e " + e);
                                    if (result != null && result.isSuccess()) {
                                        // The local count changes only after the server reports
                                        // success, and the listener fires only when the row is
                                        // checked.
                                        trolley.setQuantity(quantity);
                                        tvCount.setText("" + trolley.getQuantity());
                                        if (ivCheck.isSelected()) {
                                            mListener.onChange();
                                        }
                                    } else {
                                        LeanCloudUtils.showToast(mContext, result, e);
                                    }
                                }
                            });
                } else if (quantity == 0) {
                    // position is the value captured when the row was bound, so it is only
                    // meaningful while the list has not changed since then.
                    mOnItemDeleteListener.onItemDeleteListener(position);
                }
            }
        });

        holder.getView(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
                GoodsController controller = new GoodsController();
                // The server receives the stored quantity plus one. On success the local value is
                // incremented again from the stored quantity, not set to the value that was sent.
                controller.updateQuantity(trolley.getObjectId(), trolley.getQuantity() + 1,
                        new FunctionCallback<AVBaseInfo<AVTrolley>>() {
                            @Override
                            public void done(AVBaseInfo<AVTrolley> result,
                                             AVException e) {
                                LogUtils.d(TAG, "result " + result);
                                LogUtils.d(TAG, "e " + e);
                                dismissDialog();
                                if (result != null && result.isSuccess()) {
                                    trolley.setQuantity(trolley.getQuantity() + 1);
                                    tvCount.setText("" + trolley.getQuantity());
                                    if (ivCheck.isSelected()) {
                                        mListener.onChange();
                                    }
                                } else {
                                    LeanCloudUtils.showToast(mContext, result, e);
                                }
                            }
                        });
            }
        });

        rlyTrolley.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = !trolley.isChecked();
                trolley.setIsChecked(isChecked);
                ivCheck.setSelected(isChecked);
                if (isChecked) {
                    // The scan finds this merchant's contiguous run, counts its checked rows and
                    // remembers the run's first index; it stops at the first foreign row after the
                    // run. For example, with a run at positions 4 to 6 of getGroupCount 3 and rows
                    // 4 and 6 checked, tapping 5 gives count 3, so row 4, which carries the
                    // visible header, becomes head-checked.
                    int count = 0;
                    boolean flag = false;
                    int firstPosition = 0;
                    for (int i = 0; i < getItemCount(); i++) {
                        AVTrolley item = getItem(i);
                        if (TextUtils.equals(trolley.getMerchantId(), item.getMerchantId())) {
                            if (item.isChecked()) {
                                count++;
                            }
                            if (!flag) {
                                firstPosition = i;
                            }
                            flag = true;
                        } else {
                            if (flag) {
                                break;
                            }
                        }
                    }
                    LogUtils.d(TAG, "count = " + count + ", GroupCount = " + trolley.getGroupCount());
                    if (count == trolley.getGroupCount()) {
                        getItem(firstPosition).setHeadChecked(true);
                        trolley.setHeadChecked(true);
                    } else {
                        trolley.setHeadChecked(false);
                    }
                    notifyDataSetChanged();
                } else {
                    // Unchecking any row clears the head flag on every row of its run, so the
                    // header check mark turns off.
                    boolean flag = false;
                    for (int i = 0; i < getItemCount(); i++) {
                        AVTrolley item = getItem(i);
                        if (TextUtils.equals(trolley.getMerchantId(), item.getMerchantId())) {
                            flag = true;
                            item.setHeadChecked(false);
                        } else {
                            if (flag) {
                                break;
                            }
                        }
                    }
                    notifyDataSetChanged();
                }
                mListener.onChange();
            }
        });
        llyHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = !trolley.isHeadChecked();
                // The header is visible only on the first row of a run, so starting at this
                // position covers exactly that merchant's rows. Out-of-stock rows are left
                // unchecked.
                for (int i = position; i < getItemCount(); i++) {
                    AVTrolley item = getItem(i);
                    LogUtils.d(TAG, "item = " + item);
                    if (TextUtils.equals(trolley.getMerchantId(), item.getMerchantId())) {
                        item.setIsChecked(isChecked && !item.getGoodsStatusOutOfStock());
                        item.setHeadChecked(isChecked);
                    } else {
                        break;
                    }
                }
                mListener.onChange();
                notifyDataSetChanged();
            }
        });

        // A header appears on position 0 and wherever the merchant id differs from the previous
        // row; the store name is only written when the header is shown.
        if (position == 0) {
            llyHeader.setVisibility(View.VISIBLE);
            tvStoreName.setText(trolley.getMerchantName());
        } else {
            if (TextUtils.equals(trolley.getMerchantId(), getItem(position - 1).getMerchantId())) {
                llyHeader.setVisibility(View.GONE);
            } else {
                tvStoreName.setText(trolley.getMerchantName());
                llyHeader.setVisibility(View.VISIBLE);
            }
        }
        // The spacer marks the last row of a run, meaning either the end of the list or a
        // different merchant next. The left operand of || is tested first, so getItem(position +
        // 1) is never read past the end.
        if (position + 1 == getItemCount() || !TextUtils.equals(trolley.getMerchantId(), getItem(position + 1).getMerchantId())) {
            space.setVisibility(View.VISIBLE);
        } else {
            space.setVisibility(View.GONE);
        }
    }

    /**
     * mContext is cast to BaseActivity, so the adapter must be built with a BaseActivity context
     * or both dialog helpers throw ClassCastException.
     */
    public void showDialog() {
        ((BaseActivity) mContext).showDialog();
    }

    public void dismissDialog() {
        ((BaseActivity) mContext).dismissDialog();
    }

    /**
     * Returns the checked items in list order as a new list; removing from it does not touch the
     * adapter.
     */
    public ArrayList<AVTrolley> getAllCheck() {
        ArrayList<AVTrolley> trolleys = new ArrayList<>();
        for (AVTrolley trolley : mList) {
            if (trolley.isChecked()) {
                trolleys.add(trolley);
            }
        }
        return trolleys;
    }

    public void removeAll(ArrayList<AVTrolley> trolleys) {
        // Matching uses equals on AVTrolley; a full refresh follows because positions shift.
        mList.removeAll(trolleys);
        notifyDataSetChanged();
    }


    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.mListener = listener;
    }

    public interface OnItemChangeListener {
        void onChange();
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        this.mOnItemDeleteListener = listener;
    }

    public interface OnItemDeleteListener {
        void onItemDeleteListener(int position);
    }
}
