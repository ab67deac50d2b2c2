/*
 * Runs a multi-step door-access application flow inside one content container, R.id.ll_content, by
 * swapping between a start screen, building choice, room choice, apply-details screen and a
 * no-phone prompt. The activity keeps the chosen neighborhood, floor and room and exposes them
 * through getters. Both the toolbar back icon and the system back key are routed by the fragment
 * currently shown plus three flags. An intent extra TYPE_WITH_JUMP of 1 opens straight on the
 * details screen, and back from there then closes the activity. The title is the neighborhood
 * name, fetched from the server by the user's neighborhood id when none was passed in.
 */
package cn.lanberen.smartcommunity.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.NeighborhoodController;
import cn.lanberen.smartcommunity.entities.AVFloor;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;
import cn.lanberen.smartcommunity.fragment.DoorControlApplyApplyDetailFragment;
import cn.lanberen.smartcommunity.fragment.DoorControlApplyChoiceFloorFragment;
import cn.lanberen.smartcommunity.fragment.DoorControlApplyChoiceRoomFragment;
import cn.lanberen.smartcommunity.fragment.DoorControlApplyFragment;
import cn.lanberen.smartcommunity.fragment.DoorControlNoPhontFragment;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

public class DoorControlApplyActivity extends BaseActivity implements View.OnClickListener{

    private final String TAG = DoorControlApplyActivity.class.getSimpleName();
    public static final String TYPE_WITH_JUMP = "typeWithJump";
    private DoorControlApplyChoiceFloorFragment mDoorControlApplyChoiceFloorFm;
    private DoorControlApplyApplyDetailFragment mDoorControlApplyDetailFm;

    private AVNeighborhood mNeighborhood;
    private AVFloor mAvFloor;

    /**
     * Set to 1 by goApply and to 2 by goApplyDetail; only read when leaving the no-phone prompt,
     * to return to whichever of those two screens was last shown.
     */
    private int backTypeWithPrompt = 1; //返回原界面  类型
    /**
     * Stored by goChoiceFloor(type); back from the building screen goes to the start screen only
     * when this is 1 and the close flag is off, otherwise to the details screen.
     */
    private int backTypeWithChoice = 1; // 1 返回到第一个界面     2 返回到详情界面
    /**
     * When true, back from the details screen finishes the activity, and back from the building
     * screen goes to details instead of the start screen.
     */
    private boolean backTypeWithDetailClose = false; //直接关闭的类型
    public static final String NEIGHBORHOOD = "neighborhood";
    private String mRoom;
    private String mNhId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_control_apply);
        initAppBarLayout();
        initView();
    }

    private void initView() {
        // May be null when the caller passes no neighborhood; goApply and goApplyDetail then fall
        // back to the server lookup in setTitle().
        mNeighborhood = getIntent().getParcelableExtra(NEIGHBORHOOD);
        mIvMessage.setVisibility(View.GONE);
        mIvPersonCenter.setVisibility(View.GONE);

        mIvBack.setOnClickListener(this);
        // The default of -1 means any caller that does not pass exactly 1 starts on the start
        // screen.
        int type = getIntent().getIntExtra(TYPE_WITH_JUMP,-1);
        if(type == 1) {
            //直接关闭的类型
            backTypeWithDetailClose = true;
            goApplyDetail(null);
        } else {
            goApply();
        }

    }

    /**
     * Resolves the id through getNhId and, only when it is non-empty, fetches the neighborhood
     * asynchronously; on success it replaces mNeighborhood, so later screens skip the lookup, and
     * sets the title. With no current user the id is null and the title is left unchanged.
     */
    private void setTitle() {
        getNhId();
        LogUtils.d(TAG,"info" + mNhId);
        if(!TextUtils.isEmpty(mNhId)) {
            NeighborhoodController.getNhDetail(mNhId, new FunctionCallback<AVBaseInfo<AVNeighborhood>>() {
                @Override
                public void done(AVBaseInfo<AVNeighborhood> info, AVException e) {
                    if(info != null &&info.isSuccess()) {
                        mNeighborhood = info.getResult();
                        setTitle(mNeighborhood.getName());
                        LogUtils.d(TAG,"!!!info"+info.getResult().getContactMobile());
                    } else {
                        LeanCloudUtils.showToast(getContext(),info,e);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        //防止 界面没有关闭 不能跳转,直接关闭了activity
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.ll_content);
        // Fragments are swapped with replace and never added to a back stack, so
        // super.onBackPressed finishes the activity; that is done only on the start screen, or on
        // details when the close flag is set. Every other screen is sent through the toolbar back
        // logic in onClick.
        if(fragment instanceof DoorControlApplyFragment) {
            super.onBackPressed();
        } else if (fragment instanceof DoorControlApplyApplyDetailFragment &&backTypeWithDetailClose) {
            super.onBackPressed();
        }else {
            onClick(mIvBack);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.ll_content);
                if (fragment instanceof DoorControlApplyChoiceFloorFragment) {
                    if (backTypeWithChoice == 1 && !backTypeWithDetailClose) {
                        //初始界面
                        goApply();
                    } else {
                        //立即申请界面
                        goApplyDetail(null);
                    }
                } else if (fragment instanceof DoorControlApplyFragment) {
                    // No loop arises: onBackPressed sees the start fragment and calls super
                    // instead of coming back here.
                    onBackPressed();

                } else if (fragment instanceof DoorControlApplyChoiceRoomFragment) {
                    goChoiceFloor(1);
                } else if (fragment instanceof DoorControlApplyApplyDetailFragment) {
                    if (backTypeWithDetailClose) {
                        //返回初始界面
                        onBackPressed();
                    } else {
                        // Passing null keeps the floor chosen earlier, so the room list is rebuilt
                        // for the same building.
                        goChoiceRoom(null);
                    }
                } else if (fragment instanceof DoorControlNoPhontFragment) {
                    //from  DoorControlApplyFragment 点击完成 跳转到 门禁没有电话提示界面
                    if (backTypeWithPrompt == 1) {
                        goApply();
                    } else if (backTypeWithPrompt == 2) {
                        // goNoPhonePrompt leaves backTypeWithPrompt untouched, so the prompt
                        // returns to the screen that opened it.
                        goApplyDetail(null);
                    }
                } else {
                    LogUtils.d(TAG,"DoorControlApply iv_back \uFF1F\uFF1F");
                }
                break;
            default:
                LogUtils.d(TAG,"DoorControlApply onClick");
                break;
        }
    }

    /**
     * 切换fragment
     * @param fragment
     */
    private void changeFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the swap go through even after the activity state was
        // saved, for example when triggered from an async callback, at the cost that the swap may
        // be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_content,fragment).commitAllowingStateLoss();

    }

    /**
     * 切换到初始界面
     */
    public void goApply() {
        backTypeWithPrompt = 1;
        if(mNeighborhood !=null) {
            setTitle(mNeighborhood.getName());
        } else {
            setTitle();
        }

        changeFragment(new DoorControlApplyFragment());
    }

    /**
     * 切换到苑幢界面
     */
    public void goChoiceFloor(int type){
        backTypeWithChoice = type;

        // The building fragment is created once and reused, so each return shows the same
        // instance; the room fragment, by contrast, is built anew each time with the current
        // floor.
        if(mDoorControlApplyChoiceFloorFm == null) {
            mDoorControlApplyChoiceFloorFm = new DoorControlApplyChoiceFloorFragment();
        }
        setTitle("选择苑幢");
        changeFragment(mDoorControlApplyChoiceFloorFm);
    }

    /**
     * 切换到没有电话提示界面
     */
    public void goNoPhonePrompt() {
        changeFragment(new DoorControlNoPhontFragment());
    }

    /**
     * 切换到选择房间界面
     */
    public void goChoiceRoom(AVFloor mFloor) {
        // Null keeps the previously stored floor, which is how back from the details screen
        // reopens the same building's rooms.
        if(mFloor!=null) {
            mAvFloor = mFloor;
        }

        setTitle("选择单元室");
        changeFragment(DoorControlApplyChoiceRoomFragment.getInstance(mAvFloor));
    }


    /**
     * 切换到 申请详情界面
     * @param room
     */
    public void goApplyDetail(String room) {
        // Null keeps the earlier room, as used by back navigation and the direct-jump start.
        if(room!=null) {
            mRoom = room;
        }
        backTypeWithPrompt =2;
        if(mDoorControlApplyDetailFm == null) {
            mDoorControlApplyDetailFm = new DoorControlApplyApplyDetailFragment();
        }
        if(mNeighborhood !=null) {
            setTitle(mNeighborhood.getName());
        } else {
            setTitle();
        }
        changeFragment(mDoorControlApplyDetailFm);
    }

    public String getNhId() {
        // Cached once non-null and never refreshed; while there is no current user it stays null
        // and is looked up again on each call.
        if(mNhId == null) {
            mNhId = AVCustomUser.getCustomUser()==null?null:AVCustomUser.getCustomUser().getNhId();
        }
        return mNhId;
    }

    public AVNeighborhood getNeighborhood() {
        return mNeighborhood;
    }

    public String getFloor() {
        // Returns null until a floor has been chosen through goChoiceRoom.
        return mAvFloor==null?null:mAvFloor.getFloorName();
    }

    public String getRoom() {
        return mRoom;
    }

    public void setBackTypeWithDetailClose(boolean isClose) {
        backTypeWithDetailClose =isClose;
    }
}
