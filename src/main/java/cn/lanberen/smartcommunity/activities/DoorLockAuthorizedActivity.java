/*
 * Lets the user invite someone, by mobile number, to one of their rooms as one of three member
 * types. After a confirmed invite it either returns to the caller or offers to share the app with
 * an invitee who has not registered. The room comes from the intent extras "id"/"text", or else
 * from the cloud function getMyNhRoomList. The type buttons and the room picker update mChoiceType
 * and mChoiceAddress. The authorize button validates input, choiceAuthorized asks for
 * confirmation, and authorized sends inviteMember. ShareSDK is started in initView and stopped in
 * onDestroy, and this activity receives share outcomes as the PlatformActionListener.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.entities.AVMember;
import cn.lanberen.smartcommunity.entities.AVRoom;
import cn.lanberen.smartcommunity.entities.BaseInfo;
import cn.lanberen.smartcommunity.fragment.GtsDialogFragment;
import cn.lanberen.smartcommunity.fragment.GuestQRCodeShareFragment;
import cn.lanberen.smartcommunity.fragment.SimpleEditTextFragment4;
import cn.lanberen.smartcommunity.utils.CommonUtils;
import cn.lanberen.usercenter.utils.Judge;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门锁管理-授权
 */
public class DoorLockAuthorizedActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {

    private final String TAG = DoorLockAuthorizedActivity.class.getSimpleName();
    private EditText mEdPhone;
    private Button mBtnAuthorizedMember;
    private Button mBtnAuthorizedRelative;
    private Button mBtnAuthorizedTenant;
    private TextView mTvAddress;
    private Button mBtnDoorControlAuthorized;
    /**
     * Rooms the user may invite to. It stays null until the intent or the server fills it, and
     * onClick treats null or empty as having no room to invite to.
     */
    private List<AVRoom> mRoomList;
    /**
     * Member type sent as useKind: 2 for member, 3 for relative and 4 for tenant, matching the
     * three buttons.
     */
    private int mChoiceType = 2;
    /**
     * Index into mRoomList of the chosen room. It stays -1 until a list with at least one room is
     * known, then starts at 0.
     */
    private int mChoiceAddress = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_phone_authorized);
        initAppBarLayout();
        // findView must run before initView, which writes into the found views. setEvent runs
        // last, so the TextWatcher is not attached when initView prefills the phone, which is why
        // initView enables the button itself.
        findView();
        initView();
        setEvent();
    }

    private void findView() {
        mEdPhone = (EditText) findViewById(R.id.ed_phone);
        mBtnAuthorizedMember = (Button) findViewById(R.id.btn_authorized_member);
        mBtnAuthorizedRelative = (Button) findViewById(R.id.btn_authorized_relative);
        mBtnAuthorizedTenant = (Button) findViewById(R.id.btn_authorized_tenant);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mBtnDoorControlAuthorized = (Button) findViewById(R.id.btn_door_control_authorized);

        // The whole address row opens the room picker, handled in onClick.
        findViewById(R.id.rl_choice_address).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with ShareSDK.initSDK in initView.
        ShareSDK.stopSDK(this);
    }

    private void initView() {
        ShareSDK.initSDK(this);
        setTitle(R.string.authorized_invitation);
        final String id = getIntent().getStringExtra("id");
        final String text = getIntent().getStringExtra("text");
        String phone = getIntent().getStringExtra("phone");
        // A phone passed in is shown with the cursor at its end, and the authorize button is
        // enabled straight away.
        if (!TextUtils.isEmpty(phone)) {
            mEdPhone.setText(phone);
            mEdPhone.setSelection(phone.length());
            mBtnDoorControlAuthorized.setClickable(true);
            mBtnDoorControlAuthorized.setBackgroundResource(R.drawable.login_btn_bg);
        }
        // Defaults to 2 when the extra is absent. Any value other than 2, 3 or 4 is kept in
        // mChoiceType but leaves every type button unselected.
        mChoiceType = getIntent().getIntExtra("memberType", 2);
        if (mChoiceType == 2) {
            mBtnAuthorizedMember.setSelected(true);
        } else if (mChoiceType == 3) {
            mBtnAuthorizedRelative.setSelected(true);
        } else if (mChoiceType == 4) {
            mBtnAuthorizedTenant.setSelected(true);
        }
        // A room id from the intent becomes a one-room list selected at index 0, with no server
        // call.
        if (!TextUtils.isEmpty(id)) {
            mRoomList = new ArrayList<>();
            AVRoom avRoom = new AVRoom();
            avRoom.setId(id);
            avRoom.setText(text);
            mRoomList.add(avRoom);
            mChoiceAddress = 0;
            mTvAddress.setText(text);
        } else {
            showDialog();
            // A null result shows the exception as a toast, and a nonzero error code shows the
            // server's message. Otherwise the list is stored and its first room preselected; an
            // empty list leaves mChoiceAddress at -1 and the address blank.
            LeanCloudUtils.callFunctionInBackground("getMyNhRoomList", null, new FunctionCallback<BaseInfo<List<AVRoom>>>() {

                @Override
                public void done(BaseInfo<List<AVRoom>> list, AVException e) {
                    dismissDialog();
                    if (list == null) {
                        LeanCloudUtils.showToast(DoorLockAuthorizedActivity.this, e);
                    } else if (list.getErrorCode() != 0) {
                        LogUtils.d(TAG, "错误信息：" + list.getErrorCode() + list.getErrorMessage());
                        showToast(list.getErrorMessage());
                    } else {
                        LogUtils.d(TAG, "返回参数" + list.getResult());
                        mRoomList = list.getResult();
                        if (mRoomList.size() > 0) {
                            mChoiceAddress = 0;
                            mTvAddress.setText(mRoomList.get(0).getText());
                        }
                    }
                }
            });
        }
    }

    private void setEvent() {
        mBtnAuthorizedMember.setOnClickListener(this);
        mBtnAuthorizedRelative.setOnClickListener(this);
        mBtnAuthorizedTenant.setOnClickListener(this);
        mBtnDoorControlAuthorized.setOnClickListener(this);
        findViewById(R.id.iv_clean_phone).setOnClickListener(this);
        mEdPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the authorize button's clickability and background in step with whether
                // the phone field is empty.
                if (TextUtils.isEmpty(mEdPhone.getText())) {
                    mBtnDoorControlAuthorized.setClickable(false);
                    mBtnDoorControlAuthorized.setBackgroundResource(R.drawable.login_btn_bg2);
                } else {
                    mBtnDoorControlAuthorized.setClickable(true);
                    mBtnDoorControlAuthorized.setBackgroundResource(R.drawable.login_btn_bg);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_authorized_member:
                mChoiceType = 2;
                mBtnAuthorizedMember.setSelected(true);
                mBtnAuthorizedRelative.setSelected(false);
                mBtnAuthorizedTenant.setSelected(false);
                break;
            case R.id.btn_authorized_relative:
                mChoiceType = 3;
                mBtnAuthorizedMember.setSelected(false);
                mBtnAuthorizedRelative.setSelected(true);
                mBtnAuthorizedTenant.setSelected(false);
                break;
            case R.id.btn_authorized_tenant:
                mChoiceType = 4;
                mBtnAuthorizedMember.setSelected(false);
                mBtnAuthorizedRelative.setSelected(false);
                mBtnAuthorizedTenant.setSelected(true);
                break;
            case R.id.rl_choice_address:
                // The picker opens on the current index, and confirming stores the picked index
                // and shows that room's text.
                if (mRoomList != null && mRoomList.size() != 0) {
                    final SimpleEditTextFragment4 dialog = SimpleEditTextFragment4.getInstance(mRoomList, mChoiceAddress);
                    dialog.show(getSupportFragmentManager(), "showLockPassword");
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
                } else {
                    // Shown when there is no room: "not an owner, cannot invite".
                    showToast("未成为业主，无法邀请！");
                }
                break;
            case R.id.iv_clean_phone:
                mEdPhone.setText("");
                break;
            case R.id.btn_door_control_authorized://授权
                // Checks run in order: empty phone, then no rooms, then bad number format. The
                // confirmation dialog appears only when all three pass.
                if (TextUtils.isEmpty(mEdPhone.getText())) {
                    showToast("手机号不能为空");
                } else if (mRoomList == null || mRoomList.size() < 1) {
                    showToast("地址获取失败");
                } else if (!Judge.isMobileNO(mEdPhone.getText().toString())) {
                    showToast("请输入正确的手机号");
                } else {
                    choiceAuthorized();
                }
                break;
            // These three ids are not registered in setEvent. They reach this method through the
            // share fragment, which receives this activity as its listener in authorized.
            case R.id.img_weixin_mimdle:
                share_WxFriend();
                break;
            case R.id.img_qq_left:
                share_QQFriend();
                break;
            case R.id.img_message_share:
                share_Friend();
                break;
        }
    }

    private void authorized() {
        String mobile = mEdPhone.getText().toString();
        // Validates the number again, since authorized runs later from the confirmation dialog.
        if (!Judge.isMobileNO(mobile)) {
            showToast("请输入正确的手机号");
        } else {
            Map<String, Object> map = new HashMap<>();
            // mChoiceAddress is a valid index here because onClick only gets this far when
            // mRoomList has at least one room, and every path that fills it sets the index to 0 or
            // to a picked one.
            map.put("id", mRoomList.get(mChoiceAddress).getId());
            map.put("mobile", mobile);
            map.put("useKind", mChoiceType);
            showDialog();
            LeanCloudUtils.callFunctionInBackground("inviteMember", map, new FunctionCallback<BaseInfo<AVMember>>() {

                @Override
                public void done(BaseInfo<AVMember> list, AVException e) {
                    dismissDialog();
                    if (list == null) {
                        LeanCloudUtils.showToast(DoorLockAuthorizedActivity.this, e);
                    } else if (list.getErrorCode() != 0) {
                        LogUtils.d(TAG, "错误信息：" + list.getErrorCode() + list.getErrorMessage());
                        showToast(list.getErrorMessage());
                    } else {
                        LogUtils.d(TAG, "返回参数" + list.getResult());
                        // An empty proposer is taken to mean the invitee has no account, so a
                        // share dialog is offered. Otherwise the caller gets the room id as
                        // "choiceId" with REFRESH_ADAPTER, and this screen closes.
                        if (TextUtils.isEmpty(list.getResult().getProposer())) {
                            GuestQRCodeShareFragment fragment = new GuestQRCodeShareFragment();
                            fragment.show(getSupportFragmentManager(), "share");
                            fragment.setDialogClickListener(DoorLockAuthorizedActivity.this);
                            fragment.setTitle("TA好像还没注册，立即分享？");
                        } else {
                            showToast("邀请成功，等待对方确认！");
                            Intent it = new Intent();
                            it.putExtra("choiceId", mRoomList.get(mChoiceAddress).getId());
                            setResult(DoorLockManageActivity.REFRESH_ADAPTER, it);
                            finish();
                        }
                    }
                }
            });
        }
    }

    public void choiceAuthorized() {
        // Uses the framework fragment manager, unlike the support manager used for the other
        // dialogs. Only the right "确定" (confirm) button sends the invite; the left one just
        // closes.
        final GtsDialogFragment dialogFragment = GtsDialogFragment.getInstance("温馨提示", "你确定要给TA发送邀请吗", "取消", "确定");
        dialogFragment.show(getFragmentManager(), "dialog");
        //点击的回调
        dialogFragment.setDialogClickListener(new GtsDialogFragment.DialogClickListener() {
            @Override
            public void onRightClick(View v) {
                authorized();
                dialogFragment.dismiss();
            }

            @Override
            public void onLeftClick(View v) {
                dialogFragment.dismiss();
            }
        });
    }

    private void share_WxFriend() {
        // Checks the WeChat package is installed before sharing a web page with the launcher icon
        // as its image.
        if (!CommonUtils.isPackageAvailable(this, "com.tencent.mm")) {
            showToast("请先安装微信");
        } else {
            Platform wxq = ShareSDK.getPlatform("Wechat");
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle("邀请你加入智享家");
            sp.setText("在智享家，您可以尽情体验智慧生活。安全、便捷的空间，一触即达。快快点击！");
            sp.setUrl("http://app.example/download");
            sp.setImageData(BitmapFactory.decodeResource(getContext().getResources(),
                    R.mipmap.ic_launcher));
            wxq.setPlatformActionListener(this);
            wxq.share(sp);
        }
    }

    private void share_Friend() {
        // SMS sharing is plain text, so the download link is appended to the message body itself.
        Platform msg = ShareSDK.getPlatform("ShortMessage");
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_TEXT);
        sp.setTitle("邀请你加入智享家");
        sp.setText("在智享家，您可以尽情体验智慧生活。安全、便捷的空间，一触即达。快快点击！http://app.example/download");
        msg.setPlatformActionListener(this);
        msg.share(sp);
    }

    private void share_QQFriend() {
        // The QQ share carries the link as a title URL and the image as a URL rather than a
        // bitmap.
        if (!CommonUtils.isPackageAvailable(this, "com.tencent.mobileqq")) {
            showToast("请先安装QQ");
        } else {
            Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle("邀请你加入智享家");
            sp.setText("在智享家，您可以尽情体验智慧生活。安全、便捷的空间，一触即达。快快点击！");
            sp.setTitleUrl("http://app.example/download");
            sp.setImageUrl("http://app.example/logo.png");
            qq.setPlatformActionListener(this);
            qq.share(sp);
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        LogUtils.d(TAG, platform.getName() + " onComplete  bin ");
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        LogUtils.d(TAG, platform.getName() + " onError bin");
        showToast(R.string.error_share);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        LogUtils.d(TAG, platform.getName() + " onCancel bin");
    }
}
