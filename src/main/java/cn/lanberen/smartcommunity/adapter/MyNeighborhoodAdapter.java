/*
 * Lists the user's neighborhoods as cards, followed by one footer row for adding another, using
 * the base adapter's list. getItemCount adds the footer slot and getItemViewType marks the last
 * position as the footer; onCreateViewHolder and onBindViewHolder then pick the card or footer
 * layout from that type. Two fields drive each card's corner icon and what a tap does: the
 * delete-mode flag and the main neighborhood's objectId. Both setters call notifyDataSetChanged,
 * so every visible row is rebound. Card taps go to an OnNeighborhoodClickListener, while detail
 * and add taps start Activities for result on the hosting Activity.
 */
package cn.lanberen.smartcommunity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.ToastUtils;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.ChooseCityActivity;
import cn.lanberen.smartcommunity.activities.ChooseNeighborhoodActivity;
import cn.lanberen.smartcommunity.activities.NeighborhoodActivity;
import cn.lanberen.smartcommunity.activities.NeighborhoodDetailActivity;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;

import java.util.List;

public class MyNeighborhoodAdapter extends BaseAdapter1<AVNeighborhood> {
    private String TAG = NeighborhoodAdapter.class.getSimpleName();

    /**
     * When true, every card shows the delete icon, and a tap on the icon area asks the listener to
     * delete instead of switching.
     */
    private boolean isDeleteState = false;

    public static final int NORMAL = 0;

    public static final int END = 1;

    /**
     * objectId of the main neighborhood; each item's objectId is compared with it while binding.
     */
    private String mainVillage;

    /**
     * Number of footer rows after the data; getItemCount and getItemViewType both rely on it being
     * one.
     */
    private int bottom = 1;

    /**
     * Callbacks for taps on a card's icon area. changeNeighborhood fires for a non-main card
     * outside delete mode, and deleteNeighborhood fires in delete mode with the bound adapter
     * position.
     */
    public interface OnNeighborhoodClickListener {
        void changeNeighborhood(String objectId);
        void deleteNeighborhood(String objectId, int position);
    }

    private OnNeighborhoodClickListener mOnNeighborhoodClickListener;

    public void setOnNeighborhoodClickListener(OnNeighborhoodClickListener onNeighborhoodClickListener) {
        mOnNeighborhoodClickListener = onNeighborhoodClickListener;
    }

    public MyNeighborhoodAdapter(Context context, List<AVNeighborhood> list) {
        super(context, list);
    }

    @Override
    public AVNeighborhood getItem(final int position) {
        return mList.get(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        if (holder.getItemViewType() == NORMAL) {
            final AVNeighborhood item = getItem(position);
            LogUtils.d(TAG, position + "," + "==equals=" + item.equals(mainVillage));
            // The main flag is recomputed on every bind, so after setMainVillage the next rebind
            // moves the check icon to the new item. TextUtils.equals also copes with a null
            // mainVillage.
            if (TextUtils.equals(item.getObjectId(), mainVillage)) {
                item.setIsMainVillage(true);
            } else {
                item.setIsMainVillage(false);
            }
            TextView peopleNumber = (TextView) holder.getView(R.id.tv_people_number);
            peopleNumber.setText("" + item.getPeople());
            TextView itemTitle = (TextView) holder.getView(R.id.title);
            itemTitle.setText(item.getName());
            TextView itemAddressValue = (TextView) holder.getView(R.id.tv_village_address_value);
            itemAddressValue.setText(item.getAddress());
            ImageView neighborhoodimg = (ImageView) holder.getView(R.id.neighborhood_img);

            // Every card gets the same default background image.
            ViewUtils.setBackgroundResource(neighborhoodimg, R.mipmap.neighborhood_default_bg);

            final ImageView stateImageView = (ImageView) holder.getView(R.id.icon_common_img);
            // Delete mode takes priority over the main marker. Outside delete mode only the main
            // card shows the check icon; other cards clear the image and stay INVISIBLE, so the
            // layout keeps the icon's space.
            if (isDeleteState) {
                stateImageView.setVisibility(View.VISIBLE);
                stateImageView.setImageResource(R.mipmap.icon_village_delete);
            } else {
                if (item.isMainVillage()) {
                    stateImageView.setImageResource(R.mipmap.icon_village_check);
                    stateImageView.setVisibility(View.VISIBLE);
                } else {
                    stateImageView.setImageResource(0);
                    stateImageView.setVisibility(View.INVISIBLE);
                }
            }

            holder.getView(R.id.villag_img_relayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete flag is read when the tap happens, while item and position are
                    // the ones captured at bind time.
                    if (isDeleteState) {
                        if (mOnNeighborhoodClickListener != null) {
                            mOnNeighborhoodClickListener.deleteNeighborhood(item.getObjectId(), position);
                        }
                    } else {
                        if (!item.isMainVillage()) {
                            if (mOnNeighborhoodClickListener != null) {
                                mOnNeighborhoodClickListener.changeNeighborhood(item.getObjectId());
                            }
                        } else if (item.isMainVillage()) {
                            // Tapping the card that is already main only shows the switch-success
                            // toast; the listener is not called.
                            ToastUtils.show(mContext, "切换小区成功");
                        }
                    }
                }
            });

            holder.getView(R.id.look_detail_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen for this item. mContext has to be an Activity for
                    // the cast below, and the result comes back to it under
                    // REQUEST_CODE_QUIT_VILLAGE.
                    Intent it = new Intent(mContext, NeighborhoodDetailActivity.class);
                    it.putExtra("objectId", item.getObjectId());
                    ((Activity) mContext).startActivityForResult(it, NeighborhoodActivity.REQUEST_CODE_QUIT_VILLAGE);
                }
            });
        } else {
            // getItemCount includes the footer, so 4 means three neighborhoods. With three items
            // the add layout is hidden; with two (count 3) it is shown.
            if (getItemCount() >= 4) {
                holder.getView(R.id.add_village_layout).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.add_village_layout).setVisibility(View.VISIBLE);
            }
            holder.getView(R.id.add_village_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same limit is checked again at tap time; at the limit a toast from the
                    // resource is shown instead of starting the picker.
                    if (getItemCount() >= 4) {
                        ToastUtils.show(mContext, mContext.getResources().getString(R.string.toast_village_max_three));
                    } else {
                        // Starts ChooseCityActivity for result under REQUEST_CODE_CHOOSE_AREA and
                        // hands it an Intent for ChooseNeighborhoodActivity in the "next_intent"
                        // extra.
                        Intent intent = new Intent(mContext, ChooseCityActivity.class);
                        Intent nextIntent = new Intent(mContext, ChooseNeighborhoodActivity.class);
                        intent.putExtra("next_intent", nextIntent);
                        ((Activity) mContext).startActivityForResult(intent, NeighborhoodActivity.REQUEST_CODE_CHOOSE_AREA);
                    }
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer; with an empty list the count is 1 and position 0
        // is the footer. With two items the count is 3, so positions 0 and 1 are cards and 2 is
        // the footer.
        if (mList.size() == 0 || position == getItemCount() - 1) {
            return END;
        } else {
            return NORMAL;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == NORMAL) {
            v = inflater.inflate(R.layout.item_village_area, parent, false);
        } else {
            v = inflater.inflate(R.layout.item_village_endlayout, parent, false);
        }
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        // Always one more than the data size, for the footer row.
        return mList.size() + bottom;
    }

    public void setDeleteState(boolean deleteState) {
        isDeleteState = deleteState;
        notifyDataSetChanged();
    }

    public boolean getDeleteState() {
        return isDeleteState;
    }

    public String getMainVillage() {
        return mainVillage;
    }

    /**
     * Stores the new main objectId and also sets it as the nhId of AVCustomUser.getCustomUser().
     * It then rebinds every row so the check icon moves.
     */
    public void setMainVillage(String mainVillage) {
        this.mainVillage = mainVillage;
        AVCustomUser.getCustomUser().setNhId(this.mainVillage);
        notifyDataSetChanged();
    }

}
