/*
 * Lists the floors of the community whose nhId the hosting DoorControlApplyActivity holds, fetched
 * through the cloud function getFloorList, and passes the tapped floor to the activity's
 * goChoiceRoom. Two lists are kept: mAvFloorList holds the last full server result, and mAvFloor
 * is what the adapter shows. mAvFloor is either that same list or a filtered copy rebuilt whenever
 * the keyword changes. The LoadView reports success or failure, and its reload action repeats the
 * fetch.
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
import cn.lanberen.smartcommunity.entities.BaseInfo;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoorControlApplyChoiceFloorFragment  extends BaseFragment {
    private final String TAG = DoorControlApplyChoiceFloorFragment.class.getSimpleName();
    private RecyclerView mRvListFloor;
    /**
     * The anonymous adapter reads mAvFloor directly, so every reassignment of that field must be
     * followed by notifyDataSetChanged.
     */
    private BaseAdapter1 baseAdapter;
    /**
     * Displayed rows. Filtering replaces this with a new list, so adapter positions and item
     * clicks always index this list, not the full one.
     */
    private List<AVFloor> mAvFloor;
    private LoadView mLoadView;
    private EditText mEdKeyword;
    /**
     * Full result of the last successful fetch. It stays null until then, which keeps the keyword
     * filter inactive before data arrives.
     */
    private List<AVFloor> mAvFloorList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_door_control_apply_choice_floor, container, false);
        findView(view);
        initView();
        setEvent();
        getData();
        return view;
    }

    private void findView(View view) {
        mRvListFloor = (RecyclerView) view.findViewById(R.id.recycler_view);
        mLoadView = (LoadView) view.findViewById(R.id.load_view);
        mEdKeyword = (EditText) view.findViewById(R.id.ed_keyword);
    }

    private void initView() {
        mAvFloor = new ArrayList<AVFloor>();
        // A grid with one span lays the floors out as a single-column list.
        mRvListFloor.setLayoutManager(new GridLayoutManager(mBaseActivity, 1));
        baseAdapter = new BaseAdapter1(getContext()) {
            @Override
            public String getItem(int position) {
                // Returns null for a position past the end instead of throwing.
                return getItemCount() > position ? mAvFloor.get(position).getFloorName() : null;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                TextView tvRoomNum = (TextView) holder.getView(R.id.tv_floor_name);
                String floorName = getItem(position);
                tvRoomNum.setText(floorName);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(mLayoutInflater.inflate(R.layout.item_choice_room, parent, false));
            }

            @Override
            public int getItemCount() {
                return mAvFloor == null ? 0 : mAvFloor.size();
            }
        };

        baseAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, int position) {
                // The position indexes the current, possibly filtered, list, so the floor handed
                // on is the one shown in the tapped row.
                if (mAvFloor != null) {
                    AVFloor floor = mAvFloor.get(position);
                    ((DoorControlApplyActivity)mBaseActivity).goChoiceRoom(floor);
                }
            }
        });
        mRvListFloor.setAdapter(baseAdapter);
    }

    private void setEvent() {
        mEdKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mAvFloorList != null) {
                    // 过滤
                    if (TextUtils.isEmpty(editable)) {
                        // An empty keyword shares the full list again instead of copying it.
                        // Filtering below always builds a new list, so the full list itself is
                        // never modified.
                        mAvFloor = mAvFloorList;
                    } else {
                        mAvFloor = new ArrayList<AVFloor>();
                        for (AVFloor avFloor : mAvFloorList) {
                            // Case-sensitive substring match on the floor name. For example,
                            // keyword "3" keeps "3F" and "13F" but drops "2F".
                            if (avFloor.getFloorName().contains(editable)) {
                                mAvFloor.add(avFloor);
                            }
                        }
                    }

                    baseAdapter.notifyDataSetChanged();
                }
            }
        });

        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                getData();
            }
        });
    }

    /**
     * Runs on creation and again from the LoadView reload action.
     */
    private void getData() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("nhId", ((DoorControlApplyActivity)mBaseActivity).getNhId());
        LeanCloudUtils.callFunctionInBackground("getFloorList", params, new FunctionCallback<BaseInfo<List<AVFloor>>>() {
            @Override
            public void done(BaseInfo<List<AVFloor>> avBaseInfo, AVException e) {
                if (avBaseInfo != null && avBaseInfo.isSuccess()) {
                    LogUtils.d(TAG, "返回值：" + avBaseInfo.getResult().size());
                    mLoadView.loadComplete(1, "加载成功");
                    // Clearing the keyword fires the watcher before the fields change. On the
                    // first load mAvFloorList is still null, so the watcher does nothing; on a
                    // reload it briefly restores the old list before the new result replaces both
                    // fields.
                    mEdKeyword.setText("");
                    // Both fields point to the same result list, so the unfiltered list shows
                    // until the user types.
                    mAvFloor = avBaseInfo.getResult();
                    mAvFloorList = avBaseInfo.getResult();
                    baseAdapter.notifyDataSetChanged();
                } else if (LeanCloudUtils.isNetworkError(e)) {
                    mLoadView.loadComplete(2,
                            new NetworkErrorView(getContext(), mLoadView), false);
                } else {
                    String showToast = LeanCloudUtils.showToast(mBaseActivity, e);
                    mLoadView.loadComplete(2, showToast);
                }
            }
        });
    }
}
