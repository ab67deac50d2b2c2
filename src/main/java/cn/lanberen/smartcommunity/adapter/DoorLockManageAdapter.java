/*
 * Shows a list of rooms, each of which expands into a nested list of its members, showing their
 * expiry state and letting some of them be authorized again. setChoicePosition records one chosen
 * row and refreshes. Binding that row expands it and calls initMemberList, which builds a member
 * adapter that reads from the room and stores it on the room. When the room has no members yet,
 * initMemberList loads them with the cloud function getMemberList. Binding a member of use kind 1
 * marks the room as owner, and member clicks act only on owner rooms.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.DateUtils;
import cn.lanberen.lib.utils.LibCommonUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.DoorLockAuthorizedActivity;
import cn.lanberen.smartcommunity.activities.DoorLockManageActivity;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.entities.AVMember;
import cn.lanberen.smartcommunity.entities.AVRoom;
import cn.lanberen.smartcommunity.entities.BaseInfo;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoorLockManageAdapter extends BaseAdapter1<AVRoom> {

    private String TAG = DoorLockManageAdapter.class.getSimpleName();

    /**
     * 储存被选中的大的item的位置
     */
    private int mChoicePosition = -1;
    /**
     * Records the use kinds whose header has already been shown in the expanded member list.
     * initMemberList and each redraw of the list from its first member clear it.
     */
    private Map<Integer, Boolean> mIsExist = new HashMap<>();

    /**
     * Takes a BaseActivity because the dialog, toast and result-returning launch below all cast
     * mContext to BaseActivity.
     */
    public DoorLockManageAdapter(BaseActivity context, List<AVRoom> list) {
        super(context, list);

    }

    /**
     * A row expands only when it is the chosen position and its room is not yet marked chosen, and
     * every other case collapses it and clears the mark. So the first refresh after
     * setChoicePosition(p) opens row p, and the next bind of row p with the same choice closes it
     * again. Repeated calls with one position therefore act as a toggle.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final AVRoom room = getItem(position);
        if (room == null) {
            return;
        }
        TextView name = (TextView) holder.getView(R.id.tv_room_info);
        name.setText(room.getRoomInfo());

        //设置子布局的显示和隐藏
        final RecyclerView memberList = (RecyclerView) holder.getView(R.id.recycler_member_view);
        LogUtils.d(TAG, "choice: " + mChoicePosition + " position: " + position);
        if (mChoicePosition != -1 && mChoicePosition == position && !room.getIsChoice()) {
            ImageView imageView = (ImageView) holder.getView(R.id.iv_icon_arrow);
            //把箭头设置成向下
            imageView.setImageResource(R.mipmap.icon_arrow_bottom);
            //展开子布局
            memberList.setVisibility(View.VISIBLE);
            // The open mark is kept on the room, so it follows the data rather than the view
            // holder.
            room.setIsChoice(true);
            //初始化子布局的数据
            initMemberList(memberList, position);
        } else {
            ImageView imageView = (ImageView) holder.getView(R.id.iv_icon_arrow);
            //把箭头设置成向右
            imageView.setImageResource(R.mipmap.icon_arrow_right);
            //隐藏子布局
            memberList.setVisibility(View.GONE);
            room.setIsChoice(false);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(mLayoutInflater.inflate(R.layout.item_member_list, parent, false));
        return holder;
    }

    /**
     * @param choice 要显示小区成员的项的位置
     */
    public void setChoicePosition(int choice) {

        // Passing -1 means no row is chosen. The full refresh rebinds every row, so a row opened
        // earlier at another position collapses.
        this.mChoicePosition = choice;
        //通知刷新数据
        notifyDataSetChanged();
    }

    /**
     * Returns the room at the chosen row, or null when nothing is chosen or there is no list.
     */
    public AVRoom getChoicePosition() {
        if (mChoicePosition == -1 || mList == null) {
            return null;
        }
        return getItem(mChoicePosition);
    }


    /**
     * The nested adapter holds no list of its own: getItem and getItemCount re-read the room's
     * member list each time. Replacing that list on the room and then notifying the adapter is
     * enough to show new members. The list uses a one-column GridLayoutManager.
     */
    private void initMemberList(final RecyclerView memberList, final int memberPosition) {
        //重置已显示过的成员类型
        mIsExist.clear();
        memberList.setLayoutManager(new GridLayoutManager(mContext, 1));
        final BaseAdapter1 memberAdapter = new BaseAdapter1(mContext) {
            @Override
            public AVMember getItem(int position) {
                AVMember entity = null;
                // Positions at or past the member count yield null, and the bind step below skips
                // a null member.
                if (getItemCount() > position) {
                    AVRoom room = DoorLockManageAdapter.this.getItem(memberPosition);
                    entity = (AVMember) room.getAvMemberList().get(position);
                }
                return entity;
            }


            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {

                super.onBindViewHolder(holder, position);
                // Headers depend on bind order: kinds [1, 2, 2, 3] bound from the top show headers
                // at rows 0, 1 and 3.
                if (position == 0) mIsExist.clear();
                final AVMember avMember = getItem(position);
                if (avMember != null) {
                    // A header shows on the first member of each use kind seen since the last
                    // clear. Members with a null kind never get one.
                    if (avMember.getUseKind()!=null &&mIsExist.get(avMember.getUseKind()) == null) {
                        mIsExist.put(avMember.getUseKind(), true);
                        View typeView = holder.getView(R.id.ll_member_type);
                        typeView.setVisibility(View.VISIBLE);
                        TextView type = (TextView) holder.getView(R.id.tv_member_type);
                        if (avMember.getUseKind()==1) {
                            // Seeing a kind-1 member is what marks the room as owner, and the
                            // click handler below requires that flag. Kinds 2 to 7 only choose a
                            // label, and any other kind shows the header without setting its text.
                            DoorLockManageAdapter.this.getItem(memberPosition).setIsOwner(true);
                            type.setText(R.string.door_control_admin);
                        } else if (avMember.getUseKind()==2) {
                            type.setText(R.string.door_control_member);
                        } else if (avMember.getUseKind()==3) {
                            type.setText(R.string.door_control_relative);
                        } else if (avMember.getUseKind()==4) {
                            type.setText(R.string.door_control_tenant);
                        } else if (avMember.getUseKind()==5) {
                            type.setText(R.string.door_control_elderly);
                        } else if (avMember.getUseKind()==6) {
                            type.setText(R.string.door_control_children);
                        } else if (avMember.getUseKind()==7) {
                            type.setText(R.string.door_control_other);
                        }
                    } else {
                        View typeView = holder.getView(R.id.ll_member_type);
                        typeView.setVisibility(View.GONE);
                    }
                    // The value from mobileFourHide is shown as the phone, and it also stands in
                    // as the name when the real name is empty.
                    String phoneStr = LibCommonUtils.mobileFourHide(avMember.getMobile());
                    TextView name = (TextView) holder.getView(R.id.tv_name);
                    if (!TextUtils.isEmpty(avMember.getRealName())) {
                        name.setText(avMember.getRealName());
                    } else {
                        name.setText(phoneStr);
                    }
                    TextView phone = (TextView) holder.getView(R.id.tv_phone);
                    phone.setText(phoneStr);
                    TextView endTime = (TextView) holder.getView(R.id.tv_end_time);

                    String dateStr = DateUtils.formatDate(avMember.getEndTime(), "yyyy-MM-dd") + " 到期";
                    endTime.setText(dateStr);
                    // Colours and the overdue prompt are first reset to the normal state, because
                    // holders are reused and an expired row would otherwise leave grey text
                    // behind. End times are compared in milliseconds with the current clock.
                    Date nowTime = new Date();
                    name.setTextColor(ContextCompat.getColor(mContext, R.color.black_33));
                    phone.setTextColor(ContextCompat.getColor(mContext, R.color.gray_80));
                    endTime.setTextColor(ContextCompat.getColor(mContext, R.color.gray_80));
                    holder.getView(R.id.tv_overdue_prompt).setVisibility(View.GONE);
                    // An end time of 0 replaces the date with a waiting label instead of counting
                    // as expired. Any nonzero time before now greys the row and shows the overdue
                    // prompt.
                    if (avMember.getEndTime()==0) {
                        endTime.setText("等待确认");
                    } else if (avMember.getEndTime() < nowTime.getTime()) {
                        LogUtils.d(TAG, "you 过期了");
                        //如果权限过期用户的基本信息需设置为灰色，已过期提示
                        int color4 = ContextCompat.getColor(mContext, R.color.gray_ccc);
                        name.setTextColor(color4);
                        phone.setTextColor(color4);
                        endTime.setTextColor(color4);
                        TextView overdue = (TextView) holder.getView(R.id.tv_overdue_prompt);
                        overdue.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(mLayoutInflater.inflate(R.layout.item_member_info, parent, false));
            }

            @Override
            public int getItemCount() {
                return DoorLockManageAdapter.this.getItem(memberPosition) != null && DoorLockManageAdapter.this.getItem(memberPosition).getAvMemberList() != null ? DoorLockManageAdapter.this.getItem(memberPosition).getAvMemberList().size() : 0;
            }
        };

        // Inside this listener getItem resolves to the outer adapter, so it returns the room, not
        // a member.
        memberAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, int pt) {
                // Only owner rooms react. The owner flag is set only once a kind-1 member has been
                // bound, so clicks before that do nothing.
                if (getItem(memberPosition) == null || !getItem(memberPosition).getIsOwner()) {
                    return;
                }
                AVMember avMember = (AVMember) getItem(memberPosition).getAvMemberList().get(pt);
                if(avMember.getUseKind() == null || avMember.getUseKind() >= 5){
                    //用户类型为老人/儿童/其他不能复权
                    return;
                }
                Date nowTime = new Date();
                // Members with a nonzero end time that has not passed yet are skipped, so only
                // waiting or expired members reach the launch. For example, an end time of 0 or
                // one from yesterday passes, and one for tomorrow returns here.
                if (avMember.getEndTime()!=0&&avMember.getEndTime() >= nowTime.getTime()) {
                    return;
                }

                // The authorization screen gets the member's phone and kind plus the room's id and
                // text. It is started for a result with the request code
                // DoorLockManageActivity.REFRESH_ADAPTER.
                Intent it = new Intent(mContext, DoorLockAuthorizedActivity.class);
                it.putExtra("phone",avMember.getMobile());
                it.putExtra("memberType",avMember.getUseKind());
                it.putExtra("id", getItem(memberPosition).getId());
                it.putExtra("text", getItem(memberPosition).getText());
                ((BaseActivity) mContext).startActivityForResult(it, DoorLockManageActivity.REFRESH_ADAPTER);

            }
        });


        memberAdapter.setHasStableIds(true);
        memberList.setAdapter(memberAdapter);

        // The room keeps a reference to this adapter. A room whose member list is null or empty
        // triggers a server load on each expansion, because an empty result is stored as is and
        // fails the same check the next time.
        mList.get(memberPosition).setMemberAdapter(memberAdapter);
        if (mList.get(memberPosition).getAvMemberList() == null||mList.get(memberPosition).getAvMemberList().size()==0) {
            ((BaseActivity) mContext).showDialog();
            Map<String, String> map = new HashMap<>();
            map.put("id", getItem(memberPosition).getId());
            // Calls getMemberList with the room id and closes the dialog before handling any
            // result. A nonzero error code shows the server's message. A zero code stores the
            // result on the room and refreshes the member adapter. A null object shows a toast
            // built from the exception.
            LeanCloudUtils.callFunctionInBackground("getMemberList", map, new FunctionCallback<BaseInfo<List<AVMember>>>() {
                @Override
                public void done(BaseInfo<List<AVMember>> object, AVException e) {
                    ((BaseActivity) mContext).dismissDialog();
                    /** object 为返回的对象
                     * e 为返回处理错误
                     */
                    if (object != null) {

                        if (object.getErrorCode() != 0) {
                            LogUtils.d(TAG, "错误信息：" + object.getErrorCode() + object.getErrorMessage());
                            ((BaseActivity) mContext).showToast(object.getErrorMessage());
                        } else {
                            LogUtils.d(TAG, "返回参数" + object.getResult().size());
                            getItem(memberPosition).setAvMemberList(object.getResult());
                            memberAdapter.notifyDataSetChanged();
                        }


                    } else {
                        LeanCloudUtils.showToast(mContext, e);
                    }
                }
            });

        }
    }


}
