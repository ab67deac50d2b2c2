/*
 * Lists the current user's rooms for door-lock management in a one-column RecyclerView. The rooms
 * come from the cloud function "getMyRoomList", called once at creation and again on every reload
 * from the LoadView. Tapping a row passes its position to the adapter's choice logic. The header
 * text view stays hidden until a loaded room reports the user as its owner; tapping it then opens
 * DoorLockAuthorizedListActivity for a result. A returned "choiceId" selects the matching room and
 * loads its members through "getMemberList", storing them in that room and refreshing the room's
 * own member adapter.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.DoorLockManageAdapter;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.entities.AVMember;
import cn.lanberen.smartcommunity.entities.AVRoom;
import cn.lanberen.smartcommunity.entities.BaseInfo;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DoorLockManageActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = DoorLockManageActivity.class.getSimpleName();
    /**
     * Request code for the add screen. onActivityResult compares it with the incoming int by
     * unboxing this Integer, so it must stay non-null.
     */
    public static final Integer REFRESH_ADAPTER = 1;
    private RecyclerView mRecyclerView;
    private LoadView mLoadView;
    private DoorLockManageAdapter baseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_manage);
        // Order matters here: initView needs mRecyclerView from findView, setEvent needs the
        // mLoadView that initView assigns, and getData runs last, once the adapter and load view
        // exist.
        initAppBarLayout();
        findView();
        initView();
        setEvent();
        getData();
    }

    private void findView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    private void initView() {
        setTitle(R.string.manage_phone_door);
        mTextView1.setText(R.string.invitation_add);
        mTextView1.setOnClickListener(this);
        // The entry starts hidden, and only getData can reveal it, after a successful load.
        mTextView1.setVisibility(View.GONE);
        mLoadView = (LoadView) findViewById(R.id.load_view);
        // A span count of 1 makes the grid act as a plain vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        baseAdapter = new DoorLockManageAdapter(this, new ArrayList<AVRoom>());
        baseAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, int position) {
                // The adapter keeps the choice itself; onActivityResult later reads it back
                // through getChoicePosition, which returns a room rather than an index.
                baseAdapter.setChoicePosition(position);
            }
        });
        mRecyclerView.setAdapter(baseAdapter);
    }

    private void getData() {
        // No parameters are sent. The callback has three outcomes: a successful result, a network
        // error shown as a view inside the load view, or any other failure passed to showToast.
        LeanCloudUtils.callFunctionInBackground("getMyRoomList", null,
                new FunctionCallback<BaseInfo<List<AVRoom>>>() {
            @Override
            public void done(BaseInfo<List<AVRoom>> avObject, AVException e) {
                if (avObject != null && avObject.isSuccess()) {
                    LogUtils.d(TAG, "返回参数" + avObject.getResult().size());
                    mLoadView.loadComplete(1, "");
                    // The owner check below reads from getData, so it covers every room the
                    // adapter holds after this call.
                    baseAdapter.addAll(avObject.getResult());
                    // Once the entry is visible, later reloads skip the owner scan.
                    if (mTextView1.getVisibility() == View.GONE) {
                        List<AVRoom> roomList = baseAdapter.getData();
                        if (roomList.size() > 0) {
                            // show the add entry only if the user owns at least one room
                            for (AVRoom room:roomList) {
                                if (room.getIsOwner()) {
                                    mTextView1.setVisibility(View.VISIBLE);
                                    // Returning here ends the callback at the first owned room, so
                                    // the remaining rooms are not checked.
                                    return;
                                }
                            }
                        }
                    }
                    return;
                }
                // Reached when the result is null or not successful. Network failures put a
                // NetworkErrorView in the load view instead of a toast.
                if (LeanCloudUtils.isNetworkError(e)) {//网络问题
                    mLoadView.loadComplete(2, new NetworkErrorView(getContext(), mLoadView), false);
                    return;
                }
                // For any other failure, the value returned by showToast becomes the load view's
                // content.
                mLoadView.loadComplete(2, LeanCloudUtils.showToast(DoorLockManageActivity.this, e, false, false));
            }
        });
    }

    private void setEvent() {
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                // A reload runs the whole room request again.
                getData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view1://新增
                Intent intent = new Intent(this, DoorLockAuthorizedListActivity.class);
                // The request code lets onActivityResult recognise this screen's answer.
                startActivityForResult(intent, REFRESH_ADAPTER);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "requestCode:" + requestCode + "   data:" + data);
        // Results with no data or another request code are ignored; resultCode itself is not
        // checked.
        if (REFRESH_ADAPTER == requestCode && data != null) {
            String choiceId = data.getStringExtra("choiceId");
            if (!TextUtils.isEmpty(choiceId)) {
                int size = baseAdapter.getData().size();
                // Linear search by id. With rooms [A, B, C] and choiceId equal to B's id, i
                // reaches 1, that row is chosen, and the method returns without looking at C.
                for (int i = 0; i < size; i++) {
                    if (TextUtils.equals(baseAdapter.getItem(i).getId(), choiceId)) {
                        // Marked closed, so the rebind opens the room rather than toggling it shut.
                        baseAdapter.getItem(i).setIsChoice(false);
                        baseAdapter.setChoicePosition(i);
                        // getChoicePosition may return null, so the member request goes out only
                        // when the adapter reports a chosen room.
                        if (baseAdapter.getChoicePosition() != null) {
                            showDialog();
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("id", baseAdapter.getChoicePosition().getId());
                            LeanCloudUtils.callFunctionInBackground("getMemberList", hashMap,
                                    new FunctionCallback<BaseInfo<List<AVMember>>>() {
                                @Override
                                public void done(BaseInfo<List<AVMember>> avObject, AVException e) {
                                    // The progress dialog opened above closes first, whatever the
                                    // outcome.
                                    dismissDialog();
                                    if (avObject != null && avObject.isSuccess()) {
                                        LogUtils.d(TAG, "返回参数" + avObject.getResult().size());
                                        // The room is read from the adapter again when the
                                        // response arrives, so the members go to whichever room is
                                        // chosen at that moment.
                                        AVRoom avRoom = baseAdapter.getChoicePosition();
                                        avRoom.setAvMemberList(avObject.getResult());
                                        // Each room owns its own member adapter, so only that
                                        // room's nested list redraws.
                                        avRoom.getMemberAdapter().notifyDataSetChanged();
                                        return;
                                    }
                                    // avObject may be null on failure, so it is converted only
                                    // when present before the toast.
                                    LeanCloudUtils.showToast(DoorLockManageActivity.this,
                                            avObject == null ? null : avObject.toAVBaseInfo(), e);
                                }
                            });
                        }
                        // Stops after the first matching id.
                        return;
                    }
                }
            }
        }
    }
}
