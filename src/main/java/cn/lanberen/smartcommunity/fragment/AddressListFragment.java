/*
 * Shows the host activity's addresses as a one-column RecyclerView, one row per address with its
 * neighbourhood name, room, member role and end date. The list is read once from
 * AddressManageActivity when the view is built. The anonymous adapter takes its item count and
 * items from that list. Rows with use kind 1 that have not expired get an invitation button, which
 * opens the authorized-list screen for that address.
 */
package cn.lanberen.smartcommunity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.base.BaseFragment;
import cn.lanberen.lib.utils.DateUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.AddressManageActivity;
import cn.lanberen.smartcommunity.activities.DoorLockAuthorizedListActivity;
import cn.lanberen.smartcommunity.entities.AVAddressInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddressListFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private BaseAdapter1 baseAdapter;

    /**
     * Taken from the host activity and replaced by an empty list when the activity returns null,
     * so the adapter reports 0 items instead of failing.
     */
    private List<AVAddressInfo> mAvAddressInfos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_list, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // A span count of 1 makes the grid a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mBaseActivity, 1));
        // The host must be an AddressManageActivity; any other host throws ClassCastException
        // here.
        mAvAddressInfos= ((AddressManageActivity) mBaseActivity).getAddressList();
        if(mAvAddressInfos==null)
            mAvAddressInfos = new ArrayList<>();
        baseAdapter = new BaseAdapter1(getContext()) {

            @Override
            public AVAddressInfo getItem(int position) {
                // Returns null for a position at or past the item count, and onBindViewHolder
                // skips null items.
                return getItemCount() > position ? mAvAddressInfos.get(position) : null;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                final AVAddressInfo info = getItem(position);
                if (info != null) {
                    TextView textView = (TextView) holder.getView(R.id.tv_nh_name);
                    textView.setText(info.getNhName());
                    textView = (TextView) holder.getView(R.id.tv_floor_room);
                    textView.setText(info.getRoomInfo());
                    textView = (TextView) holder.getView(R.id.tv_member_type);
                    // Use kind picks the role text: 1 admin, 2 member, 3 relative, 4 tenant. Only
                    // kind 1 shows the invitation button; the others hide it because rows are
                    // recycled. For any other value, neither the role text nor the button
                    // visibility is set here.
                    if (info.getUseKind() == 1) {
                        Button button = (Button) holder.getView(R.id.btn_invitation);
                        button.setVisibility(View.VISIBLE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent it=new Intent(mBaseActivity, DoorLockAuthorizedListActivity.class);
                                it.putExtra("id",info.getId());
                                // The label joins name and room with a dash, so name "Garden" and
                                // room "3-201" give "Garden-3-201"; the door-lock screen receives
                                // it with the id as extras.
                                it.putExtra("text",info.getNhName()+  "-" + info.getRoomInfo());
                                startActivity(it);
                            }
                        });
                        textView.setText(R.string.door_control_admin);
                    }else if(info.getUseKind()==2){
                        textView.setText(R.string.door_control_member);
                        holder.getView(R.id.btn_invitation).setVisibility(View.GONE);
                    }else if(info.getUseKind()==3){
                        textView.setText(R.string.door_control_relative);
                        holder.getView(R.id.btn_invitation).setVisibility(View.GONE);
                    }else if(info.getUseKind()==4){
                        textView.setText(R.string.door_control_tenant);
                        holder.getView(R.id.btn_invitation).setVisibility(View.GONE);
                    }
                    textView = (TextView) holder.getView(R.id.tv_end_time);
                    textView.setText(DateUtils.formatDate(info.getEndTime(),"yyyy-MM-dd") + " 到期");
                    Date nowTime = new Date();
                    // Reset first, because a recycled row may still show the expired marker from
                    // an earlier item.
                    holder.getView(R.id.btn_expired).setVisibility(View.GONE);
                    // End time is compared as epoch milliseconds. This runs after the role branch,
                    // so an expired address hides the invitation button even for kind 1. For
                    // example, an end time one day before now shows the expired marker and no
                    // invitation.
                    if(info.getEndTime()<nowTime.getTime()){
                        holder.getView(R.id.btn_expired).setVisibility(View.VISIBLE);
                        holder.getView(R.id.btn_invitation).setVisibility(View.GONE);

                    }

                }
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(mLayoutInflater.inflate(R.layout.item_address_info, parent, false));
            }

            @Override
            public int getItemCount() {
                return mAvAddressInfos == null ? 0 : mAvAddressInfos.size();
            }
        };
        baseAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, int position) {

            }

        });
        mRecyclerView.setAdapter(baseAdapter);
    }

    @Override
    public boolean onViewClick(View view) {
        return super.onViewClick(view);
    }
}
