/*
 * Lists the rooms of one floor in a single column that the user can filter by keyword, and checks
 * before starting a door-control application for a tapped room. onCreateView binds the views,
 * builds the adapter, attaches the search and reload listeners, and then calls getData. getData
 * asks the cloud function getRoomList for room names using the floor id kept in the arguments
 * Bundle. Tapping a room calls getMyLockEndTime with the host's nhId and a "floor,room" string; a
 * membership end time still in the future shows a notice, and otherwise the host opens the apply
 * details. The host must be a DoorControlApplyActivity, since every tap and lookup casts
 * mBaseActivity to it.
 */
package cn.lanberen.smartcommunity.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.base.BaseFragment;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.DoorControlApplyActivity;
import cn.lanberen.smartcommunity.entities.AVFloor;
import cn.lanberen.smartcommunity.entities.AVMember;
import cn.lanberen.smartcommunity.entities.BaseInfo;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 描    述：选择房间
 */
public class DoorControlApplyChoiceRoomFragment extends BaseFragment {

    private final String TAG = DoorControlApplyChoiceRoomFragment.class.getSimpleName();

    private RecyclerView mRvListRoom;
    private BaseAdapter1 mBaseAdapter;
    private LoadView mLoadView;
    private EditText mEdKeyword;

    private List<String> mAvRoomsList;//原始数据集合
    /**
     * The adapter reads count and items from this field, so it must be reassigned before
     * notifyDataSetChanged. It is either the same object as mAvRoomsList or a filtered copy of it.
     */
    private List<String> mAvRooms;//现在使用的集合
    private AVFloor mAvFloor;//用于获取服务器房间数据的Floor

    /**
     * The floor is stored on the field, and its id is also kept in the arguments Bundle, where
     * getData reads it. The floor must be non-null.
     */
    public static DoorControlApplyChoiceRoomFragment getInstance(AVFloor avFloor) {
        final DoorControlApplyChoiceRoomFragment fragment = new DoorControlApplyChoiceRoomFragment();
        fragment.mAvFloor = avFloor;
        final Bundle args = new Bundle();
        args.putString("floorId", avFloor.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_door_control_apply_choice_room, container, false);
        findView(view);
        initView();
        setEvent();
        // getData runs last so the adapter already exists when the callback calls
        // notifyDataSetChanged.
        getData();
        return view;
    }

    private void findView(View view) {
        mRvListRoom = (RecyclerView) view.findViewById(R.id.recycler_view);
        mLoadView = (LoadView) view.findViewById(R.id.load_view);

        mEdKeyword = (EditText) view.findViewById(R.id.ed_keyword);
    }

    private void initView() {
        // Starting with an empty list makes the adapter report zero items until the rooms arrive.
        mAvRooms = new ArrayList<>();
        // A GridLayoutManager with a span count of 1 lays the rooms out as a single column.
        mRvListRoom.setLayoutManager(new GridLayoutManager(mBaseActivity, 1));
        mBaseAdapter = new BaseAdapter1(getContext()) {
            @Override
            public String getItem(int position) {
                // A position past the end returns null instead of throwing.
                if (getItemCount() > position) {
                    return mAvRooms.get(position);
                }
                return null;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                final TextView tvFloorName = (TextView) holder.getView(R.id.tv_floor_name);
                //绑定房间
                tvFloorName.setText(getItem(position));
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(mLayoutInflater.inflate(R.layout.item_choice_room, parent, false));
            }

            @Override
            public int getItemCount() {
                return mAvRooms.size();
            }
        };
        mBaseAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, int position) {
                // The floor comes from the host activity. If either the floor or the room is null,
                // a toast is shown and no request is made.
                String floor = ((DoorControlApplyActivity) mBaseActivity).getFloor();
                String room = mAvRooms.get(position);
                if (floor != null && room != null) {
                    final Map<String, String> para = new HashMap<>();
                    para.put("nhId", ((DoorControlApplyActivity) mBaseActivity).getNhId());
                    // For example, floor "A1" and room "302" are sent as "A1,302".
                    para.put("roomInfo", floor + "," + room);
                    LeanCloudUtils.callFunctionInBackground("getMyLockEndTime", para,
                            new FunctionCallback<BaseInfo<AVMember>>() {
                                @Override
                                public void done(BaseInfo<AVMember> avMemberBaseInfo, AVException e) {
                                    dismissDialog();
                                    if (e == null && avMemberBaseInfo != null) {
                                        // A nonzero error code means the server rejected the
                                        // request, and its message is shown as a toast.
                                        if (avMemberBaseInfo.getErrorCode() != 0) {
                                            LogUtils.d(TAG, "错误信息：" + avMemberBaseInfo.getErrorCode() + avMemberBaseInfo.getErrorMessage());
                                            showToast(avMemberBaseInfo.getErrorMessage());
                                        } else {
                                            Date date = new Date();
                                            // The end time is compared with the current epoch
                                            // milliseconds, so a membership ending even 1 ms from
                                            // now counts as active. A null result or a past end
                                            // time lets the user go on to the details screen.
                                            if (avMemberBaseInfo.getResult() != null
                                                    && avMemberBaseInfo.getResult().getEndTime() > date.getTime()) {
                                                showDialog("你已经是本套房的管理员或成员了，不需要再次申请哦！");
                                            } else {
                                                ((DoorControlApplyActivity) mBaseActivity).goApplyDetail(room);
                                            }
                                        }
                                    } else {
                                        // This branch is reached when the call failed or returned
                                        // no info, and the exception is handed to the helper to
                                        // produce a toast.
                                        LeanCloudUtils.showToast(mBaseActivity, e);
                                    }
                                }
                            });
                } else {
                    showToast("苑幢或单元为空！");
                }
            }
        });
        mRvListRoom.setAdapter(mBaseAdapter);
    }

    private void setEvent() {
        // The field is cleared before the watcher is added, so this reset does not run the filter.
        mEdKeyword.setText("");//清空数据
        //搜索
        mEdKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filter does nothing until the rooms have been loaded.
                if (mAvRoomsList != null) {
                    if (TextUtils.isEmpty(s)) {
                        // Empty text shows the full list again by sharing the original list
                        // object.
                        mAvRooms = mAvRoomsList;
                    } else {
                        mAvRooms = new ArrayList<>();
                        //遍历数据
                        for (String name : mAvRoomsList) {
                            // contains does a case-sensitive substring match. For example, "30"
                            // keeps "301" and "1302" but drops "310".
                            if (name.contains(s)) {
                                mAvRooms.add(name);
                            }
                        }
                    }
                    // The notify call comes after mAvRooms is reassigned, so the adapter reads the
                    // new list.
                    mBaseAdapter.notifyDataSetChanged();
                }
            }
        });
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                // A reload repeats the same getRoomList request.
                getData();
            }
        });
    }

    private void getData() {
        final Map<String, String> para = new HashMap<>();
        // The floor id is read from the Bundle that getInstance fills. A fragment created any
        // other way has no arguments here.
        para.put("floorId", getArguments().getString("floorId"));
        LeanCloudUtils.callFunctionInBackground("getRoomList", para, new FunctionCallback<BaseInfo<List<String>>>() {
            @Override
            public void done(BaseInfo<List<String>> avRoomBaseInfo, AVException e) {
                if (avRoomBaseInfo != null && avRoomBaseInfo.isSuccess()) {
                    LogUtils.d(TAG, "返回值：" + avRoomBaseInfo.getResult().size());
                    mLoadView.loadComplete(1, "加载成功");
                    mAvRoomsList = avRoomBaseInfo.getResult();
                    // Both fields point to the same list, so text already typed in the search box
                    // is not applied to the new rooms until it changes again.
                    mAvRooms = avRoomBaseInfo.getResult();
                    mBaseAdapter.notifyDataSetChanged();
                } else {
                    // Network failures show a NetworkErrorView. Other failures show the message
                    // the helper returns after its toast.
                    if (LeanCloudUtils.isNetworkError(e)) {
                        mLoadView.loadComplete(2, new NetworkErrorView(getContext(), mLoadView), false);
                    } else {
                        String errorMsg = LeanCloudUtils.showToast(mBaseActivity, e);
                        mLoadView.loadComplete(2, errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Shows a one-button notice dialog whose only button closes it.
     */
    public void showDialog(final String message) {
        final GtsOneBtnDialogFragment dialogFragment = GtsOneBtnDialogFragment.getInstance("温馨提示",
                message, "", "我知道了");
        dialogFragment.show(mBaseActivity.getFragmentManager(), "dialog");
        dialogFragment.setDialogClickListener(new GtsOneBtnDialogFragment.DialogClickListener() {
            @Override
            public void onRightClick(View view) {
                dialogFragment.dismiss();
            }
        });
    }
}
