/*
 * Gathers what is needed to authorize a new door-access user: a remark name, a role and one of the
 * current user's rooms, then hands them to the QR code scanner. Rooms come from the host
 * activity's intent, either as a single id and label or, when no id is given, as the list returned
 * by the cloud function getMyNhRoomList. mRoomList and the index mChoiceAddress are shared by the
 * loader, the address picker dialog and authorized, which reads the chosen room. The confirm
 * button's clickability follows whether the remark field has text, and the click is checked again
 * before the scanner is launched.
 */
package cn.lanberen.smartcommunity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.QRCodeScannerActivity;
import cn.lanberen.smartcommunity.base.BaseFragment;
import cn.lanberen.smartcommunity.entities.AVRoom;
import cn.lanberen.smartcommunity.entities.BaseInfo;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 门禁授权页面
 *
 */
public class DoorAccessControlFragment extends BaseFragment implements View.OnClickListener{

    //备注名
    private EditText mEdPhone;

    //门禁控制类型
    private Button mBtnAuthorizedMember;
    private Button mBtnAuthorizedRelative;
    private Button mBtnAuthorizedTenant;

    //门禁地址
    private TextView mTvAddress;

    //确定按钮
    private Button mBtnDoorControlAuthorized;

    /**
     * Tag for the debug logs of the room-list call.
     */
    private final String TAG = DoorAccessControlFragment.class.getSimpleName();

    //住户类型 ：2=成员 1=家属 3=租客
    private int mChoiceType = 2;

    //选择地址
    private int mChoiceAddress = -1;

    /**
     * The rooms the user can pick from. It stays null until filled from the intent or the cloud
     * call, and authorization is refused while it is null or empty.
     */
    private List<AVRoom> mRoomList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_door_lock_authorized,null);
        findView(view);
        initView();
        setEvent();
        return view;
    }

    /**
     * 初始化view
     * @param view
     */
    private void findView(View view) {
        mEdPhone = (EditText) view.findViewById(R.id.ed_phone);
        mBtnAuthorizedMember = (Button) view.findViewById(R.id.btn_authorized_member);
        mBtnAuthorizedRelative = (Button) view.findViewById(R.id.btn_authorized_relative);
        mBtnAuthorizedTenant = (Button) view.findViewById(R.id.btn_authorized_tenant);

        mTvAddress = (TextView) view.findViewById(R.id.tv_address);
        mBtnDoorControlAuthorized = (Button) view.findViewById(R.id.btn_door_control_authorized);

        view.findViewById(R.id.rl_choice_address).setOnClickListener(this);
        view.findViewById(R.id.iv_clean_phone).setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化view
     */
    private void initView() {
        Intent intent = mBaseActivity.getIntent();
        if(intent!=null){
            String text = intent.getStringExtra("text");
            String id = intent.getStringExtra("id");
            // Member is preselected to match mChoiceType's starting value of 2.
            mBtnAuthorizedMember.setSelected(true);
            mChoiceAddress = 0;
            mTvAddress.setText(text);
            // Disabled until the remark field gets text; the watcher in setEvent turns it back on.
            mBtnDoorControlAuthorized.setClickable(false);
            mBtnDoorControlAuthorized.setBackgroundResource(R.drawable.login_btn_bg2);
            // When the intent carries an id, the list is built from that one room and no request
            // is made.
            if(!TextUtils.isEmpty(id)){
                mRoomList = new ArrayList<>();
                AVRoom room = new AVRoom();
                room.setId(id);
                room.setText(text);
                mRoomList.add(room);
                mChoiceAddress = 0;
                mTvAddress.setText(text);
            }else {
                // The progress dialog covers the async call and is closed first in the callback on
                // every outcome.
                showDialog();
                LeanCloudUtils.callFunctionInBackground("getMyNhRoomList", null, new FunctionCallback<BaseInfo<List<AVRoom>>>() {
                    @Override
                    public void done(BaseInfo<List<AVRoom>> listBaseInfo, AVException e) {
                        dismissDialog();
                        // A null result means the call failed, so the toast is built from the
                        // exception; a non-zero error code is logged and its message is shown.
                        if (listBaseInfo == null) {
                            LeanCloudUtils.showToast(getContext(), e);
                        } else if (listBaseInfo.getErrorCode() != 0) {
                            LogUtils.d(TAG, "错误信息：" + listBaseInfo.getErrorCode() + listBaseInfo.getErrorMessage());
                            showToast(listBaseInfo.getErrorMessage());
                        } else {
                            LogUtils.d(TAG, "返回参数" + String.valueOf(listBaseInfo.getResult()));
                            mRoomList = listBaseInfo.getResult();
                            // Selects the first room, so rooms A and B give index 0 and A's label.
                            // An empty list leaves the earlier label in place and the list empty,
                            // so submission is refused.
                            if (mRoomList.size() > 0) {
                                mChoiceAddress = 0;
                                mTvAddress.setText(mRoomList.get(0).getText());
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * 设置事件
     */
    private void setEvent() {
        mBtnAuthorizedMember.setOnClickListener(this);
        mBtnAuthorizedRelative.setOnClickListener(this);
        mBtnAuthorizedTenant.setOnClickListener(this);
        mBtnDoorControlAuthorized.setOnClickListener(this);
        mEdPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Toggles both clickability and background, so the button looks the way it
                // responds.
                if(TextUtils.isEmpty(mEdPhone.getText())){
                    mBtnDoorControlAuthorized.setClickable(false);
                    mBtnDoorControlAuthorized.setBackgroundResource(R.drawable.login_btn_bg2);
                }else {
                    mBtnDoorControlAuthorized.setClickable(true);
                    mBtnDoorControlAuthorized.setBackgroundResource(R.drawable.login_btn_bg);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The role buttons act as a radio group: each sets mChoiceType (member 2, relative 1,
        // tenant 3) and selects only itself.
        switch (view.getId()){
            case R.id.btn_authorized_member:
                mChoiceType = 2;
                mBtnAuthorizedMember.setSelected(true);
                mBtnAuthorizedRelative.setSelected(false);
                mBtnAuthorizedTenant.setSelected(false);
                break;
            case R.id.btn_authorized_relative:
                mChoiceType = 1;
                mBtnAuthorizedMember.setSelected(false);
                mBtnAuthorizedRelative.setSelected(true);
                mBtnAuthorizedTenant.setSelected(false);
                break;
            case R.id.btn_authorized_tenant:
                mChoiceType = 3;
                mBtnAuthorizedMember.setSelected(false);
                mBtnAuthorizedRelative.setSelected(false);
                mBtnAuthorizedTenant.setSelected(true);
                break;
            case R.id.rl_choice_address:
                // The picker needs at least one room; otherwise a toast says the user cannot add
                // one.
                if(mRoomList ==null||mRoomList.size()==0){
                    showToast("未成为业主，无法添加！");
                }else {
                    // The dialog receives the list and the current index so it can mark the
                    // current choice. On confirm, check becomes the new index, so 1 shows the
                    // second room's label.
                    final SimpleEditTextFragment4 dialog = SimpleEditTextFragment4.getInstance(mRoomList, mChoiceAddress);
                    dialog.show(mBaseActivity.getSupportFragmentManager(),"showLockPassword");
                    dialog.setOnClickListener(new SimpleEditTextFragment4.OnClickListener() {
                        @Override
                        public void onConfirmClick(int check) {
                            mChoiceAddress = check;
                            mTvAddress.setText(mRoomList.get(mChoiceAddress).getText());
                            dialog.dismissAllowingStateLoss();
                        }

                        @Override
                        public void onCancelClick(int check) {
                            dialog.dismissAllowingStateLoss();
                        }
                    });
                }
                break;
            case R.id.iv_clean_phone:
                mEdPhone.setText("");
                break;
            // Checked again here because clickability only follows text changes, and the room list
            // may still be missing.
            case R.id.btn_door_control_authorized:
                if(TextUtils.isEmpty(mEdPhone.getText())){
                    showToast("备注名不能为空");
                } else if (mRoomList == null || mRoomList.size() < 1) {
                    showToast("地址获取失败");
                }else{
                    authorized();
                }
                break;
        }
    }

    /**
     * Requires mRoomList to be non-empty and mChoiceAddress to be a valid index, which the click
     * checks and the loaders provide.
     */
    private void authorized(){
        String remarkName = mEdPhone.getText().toString();
        Intent intent=new Intent(getContext(),QRCodeScannerActivity.class);
        intent.putExtra("key_address",mRoomList.get(mChoiceAddress).getText());
        intent.putExtra("key_address_id",mRoomList.get(mChoiceAddress).getId());
        intent.putExtra("key_name",remarkName);
        intent.putExtra("key_type",mChoiceType);
        // Started from the host activity, so the result for request code 15 goes to the activity's
        // onActivityResult, not this fragment's.
        mBaseActivity.startActivityForResult(intent,15);
    }
}
