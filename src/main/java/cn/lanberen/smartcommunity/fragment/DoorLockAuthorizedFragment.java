/*
 * Lets a user invite a phone number to one of their rooms under one of three authorization kinds.
 * If the number has no account, it falls back to sharing an invitation through ShareSDK.
 * onCreateView finds the views, then initView reads the launching Intent and either takes a single
 * room from it or fetches the room list from a LeanCloud cloud function, and setEvent attaches the
 * listeners. Submitting validates the phone and room, asks for confirmation through
 * GtsDialogFragment, then calls the invite function. The room list, selected room index and kind
 * are shared fields; dialog callbacks update them before the request reads them.
 */
package cn.lanberen.smartcommunity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import cn.lanberen.smartcommunity.activities.DoorLockManageActivity;
import cn.lanberen.smartcommunity.base.BaseFragment;
import cn.lanberen.smartcommunity.entities.AVMember;
import cn.lanberen.smartcommunity.entities.AVRoom;
import cn.lanberen.smartcommunity.entities.BaseInfo;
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

public class DoorLockAuthorizedFragment extends BaseFragment implements View.OnClickListener, PlatformActionListener {
    private final String TAG = DoorLockAuthorizedFragment.class.getSimpleName();
    private Button mBtnDoorControlAuthorized;
    private EditText mEdPhone;
    private Button mBtnAuthorizedMember;
    private Button mBtnAuthorizedRelative;
    private Button mBtnAuthorizedTenant;
    private int mChoiceType = 2; //授权类型 2:成员 3:亲友 4:租客
    /**
     * The rooms the user may invite to: either a one-entry list built from the Intent extras or
     * the server's list. It stays null until one of these is set, and onClick treats null like an
     * empty list.
     */
    private List<AVRoom> mRoomList;
    private TextView mTvAddress;
    /**
     * Index into mRoomList of the room the invite targets. It stays -1 until a list with at least
     * one entry arrives; the submit path checks the list size before any read.
     */
    private int mChoiceAddress = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_door_phone_authorized, null);
        // findView fills the view fields that initView and setEvent both use, so it must run
        // before them.
        initAppBarLayout(view);
        findView(view);
        initView();
        setEvent();

        return view;
    }

    private void findView(View view) {
        mEdPhone = (EditText) view.findViewById(R.id.ed_phone);
        mBtnAuthorizedMember = (Button) view.findViewById(R.id.btn_authorized_member);
        mBtnAuthorizedRelative = (Button) view.findViewById(R.id.btn_authorized_relative);
        mBtnAuthorizedTenant = (Button) view.findViewById(R.id.btn_authorized_tenant);
        mTvAddress = (TextView) view.findViewById(R.id.tv_address);
        mBtnDoorControlAuthorized = (Button) view.findViewById(R.id.btn_door_control_authorized);

        //地址
        View rl_choice = view.findViewById(R.id.rl_choice_address);
        // The address row and the clear icon get no fields. Both route to onClick, which switches
        // on their ids.
        rl_choice.setOnClickListener(this);

        //清除手机号
        View iv_clean_phone = view.findViewById(R.id.iv_clean_phone);
        iv_clean_phone.setOnClickListener(this);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with ShareSDK.initSDK in initView, so the share platforms are released when the
        // fragment is destroyed.
        ShareSDK.stopSDK(getContext());
    }

    private void initView() {
        ShareSDK.initSDK(getContext());


        mAppBarLayout.setVisibility(View.GONE);
        // The launching Intent may carry a preset room (id and text), a phone number and a member
        // type, and each of them is optional.
        Intent intent = mBaseActivity.getIntent();
        String id = intent.getStringExtra("id");
        String text = intent.getStringExtra("text");
        String phone = intent.getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            mEdPhone.setText(phone);
            mEdPhone.setSelection(phone.length());
            // Enables the submit button at once for a preset phone, because the TextWatcher is
            // only added later in setEvent and does not see this setText.
            mBtnDoorControlAuthorized.setClickable(true);
            mBtnDoorControlAuthorized.setBackgroundResource(R.drawable.login_btn_bg);

        }
        // Defaults to 2 when the extra is absent. Any value other than 2, 3 or 4 is still kept in
        // mChoiceType, but no kind button is selected for it.
        int memberType = intent.getIntExtra("memberType", 2);
        mChoiceType = memberType;

        if (mChoiceType == 2) {
            mBtnAuthorizedMember.setSelected(true);
        } else if (mChoiceType == 3) {
            mBtnAuthorizedRelative.setSelected(true);
        } else if (mChoiceType == 4) {
            mBtnAuthorizedTenant.setSelected(true);
        }

        // A preset room id skips the network call. A one-entry list is built and selected, so the
        // address picker later offers only that room.
        if (!TextUtils.isEmpty(id)) {
            mRoomList = new ArrayList();
            AVRoom room = new AVRoom();
            room.setId(id);
            room.setText(text);
            mRoomList.add(room);
            mChoiceAddress = 0;
            mTvAddress.setText(text);
        } else {

            // Otherwise the list comes from the cloud function, and the progress dialog is
            // dismissed in the callback on every outcome.
            showDialog();
            //查询可邀请的房间列表
            LeanCloudUtils.callFunctionInBackground("getMyNhRoomList", null, new FunctionCallback<BaseInfo<List<AVRoom>>>() {
                @Override
                public void done(BaseInfo<List<AVRoom>> result, com.avos.avoscloud.AVException e) {
                    dismissDialog();
                    // A null result means the call itself failed, so the exception supplies the
                    // toast. A result with a non-zero error code carries the server's message
                    // instead.
                    if (result == null) {
                        LeanCloudUtils.showToast(getContext(), e);
                    } else {
                        if (result.getErrorCode() != 0) {
                            LogUtils.d(TAG, "错误信息：" + result.getErrorCode() + result.getErrorMessage());
                            showToast(result.getErrorMessage());
                        } else {
                            LogUtils.d(TAG, "返回参数" + result.getResult());
                            mRoomList = result.getResult();
                            // The first room becomes the default target. With an empty list,
                            // mChoiceAddress stays -1 and the address text is left unchanged.
                            if (mRoomList.size() > 0) {
                                mChoiceAddress = 0;
                                mTvAddress.setText(mRoomList.get(0).getText());
                            }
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
        mEdPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Switches the submit button's clickable state and background drawable as the
                // field becomes empty or filled. setOnClickListener above already marks the button
                // clickable, so it accepts taps before the first edit; onClick therefore checks
                // for an empty field again.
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
    public void onClick(View v) {
        switch (v.getId()) {
            //成员授权
            case R.id.btn_authorized_member:
                // Each kind button sets mChoiceType and selects only itself, so exactly one of the
                // three shows as selected after a tap.
                mChoiceType = 2;
                mBtnAuthorizedMember.setSelected(true);
                mBtnAuthorizedRelative.setSelected(false);
                mBtnAuthorizedTenant.setSelected(false);

                break;
            // 亲友授权
            case R.id.btn_authorized_relative:
                mChoiceType = 3;
                mBtnAuthorizedMember.setSelected(false);
                mBtnAuthorizedRelative.setSelected(true);
                mBtnAuthorizedTenant.setSelected(false);

                break;
            // 租客授权
            case R.id.btn_authorized_tenant:
                mChoiceType = 4;
                mBtnAuthorizedMember.setSelected(false);
                mBtnAuthorizedRelative.setSelected(false);
                mBtnAuthorizedTenant.setSelected(true);

                break;
            //选择地址
            case R.id.rl_choice_address:
                // With no rooms there is nothing to invite to, so the picker is not opened.
                if (mRoomList == null || mRoomList.size() == 0) {
                    showToast("未成为业主，无法邀请！");
                    return;
                }
                // The picker gets the current index and reports the confirmed one. onConfirmClick
                // stores it and refreshes the address text, while cancel keeps the previous
                // choice.
                final SimpleEditTextFragment4 dialog = SimpleEditTextFragment4.getInstance(mRoomList, mChoiceAddress);
                dialog.show(mBaseActivity.getSupportFragmentManager(), "showLockPassword");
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
                break;

            // 清除手机号
            case R.id.iv_clean_phone:
                // Clearing the text fires the TextWatcher, which disables the submit button.
                mEdPhone.setText("");

                break;
            case R.id.btn_door_control_authorized:
                // The checks run in order: a non-empty phone, at least one room, then the
                // mobile-number format via Judge. The confirmation dialog is shown only when all
                // three pass.
                if (TextUtils.isEmpty(mEdPhone.getText())) {
                    showToast("手机号不能为空");
                    return;
                }
                if (mRoomList == null || mRoomList.size() < 1) {
                    showToast("地址获取失败");
                    return;
                }
                if (Judge.isMobileNO(mEdPhone.getText().toString())) {
                    choiceAuthorized();
                } else {
                    showToast("请输入正确的手机号");
                }

                break;
            // These ids are not looked up in findView. The share dialog opened in authorized() is
            // given this fragment as its listener, which is how taps on its share icons can reach
            // these cases.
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

    //邀请请求
    private void authorized() {
        // Repeats the format check from onClick, so no request is sent for a malformed number
        // whatever path leads here.
        String phone = mEdPhone.getText().toString();
        if (!Judge.isMobileNO(phone)) {
            showToast("请输入正确的手机号");
            return;
        }
        // The request sends the selected room id, the phone as mobile, and the kind as useKind.
        // For example, tapping the tenant button with the first room selected sends useKind 4 and
        // the id of mRoomList.get(0).
        Map<String, Object> para = new HashMap<>();
        para.put("id", mRoomList.get(mChoiceAddress).getId());
        para.put("mobile", phone);
        para.put("useKind", mChoiceType);
        showDialog();
        LeanCloudUtils.callFunctionInBackground("inviteMember", para, new FunctionCallback<BaseInfo<AVMember>>() {
            @Override
            public void done(BaseInfo<AVMember> result, com.avos.avoscloud.AVException e) {
                dismissDialog();
                if (result == null) {
                    LeanCloudUtils.showToast(getContext(), e);
                } else {
                    if (result.getErrorCode() != 0) {
                        LogUtils.d(TAG, "错误信息：" + result.getErrorCode() + result.getErrorMessage());
                        showToast(result.getErrorMessage());
                    } else {
                        LogUtils.d(TAG, "返回参数" + result.getResult());
                        // An empty proposer in the returned member is treated as an unregistered
                        // number. Instead of finishing, the fragment opens the share dialog so the
                        // user can send an invitation.
                        if (TextUtils.isEmpty(result.getResult().getProposer())) {
                            GuestQRCodeShareFragment fragment = new GuestQRCodeShareFragment();
                            fragment.show(mBaseActivity.getSupportFragmentManager(), "share");
                            fragment.setDialogClickListener(DoorLockAuthorizedFragment.this);
                            fragment.setTitle("TA好像还没注册，立即分享？");
                        } else {
                            showToast("邀请成功，等待对方确认！");
                            // On success the activity returns REFRESH_ADAPTER with the invited
                            // room id as choiceId, then finishes.
                            Intent it = new Intent();
                            it.putExtra("choiceId", mRoomList.get(mChoiceAddress).getId());
                            mBaseActivity.setResult(DoorLockManageActivity.REFRESH_ADAPTER, it);
                            mBaseActivity.finish();
                        }
                    }
                }

            }
        });
    }


    public void choiceAuthorized() {
        // The arguments map by position to the title, message, left and right button texts.
        // GtsDialogFragment extends the framework DialogFragment, so it is shown through
        // getFragmentManager rather than the support manager.
        final GtsDialogFragment dialogFragment = GtsDialogFragment.getInstance("温馨提示", "你确定要给TA发送邀请吗", "取消", "确定");
        dialogFragment.show(mBaseActivity.getFragmentManager(), "dialog");
        dialogFragment.setDialogClickListener(new GtsDialogFragment.DialogClickListener() {
            @Override
            public void onRightClick(View v) {
                // Only the right button sends the invite. Both handlers dismiss the dialog
                // themselves, because GtsDialogFragment does not close on a click.
                authorized();
                dialogFragment.dismiss();
            }

            @Override
            public void onLeftClick(View v) {
                dialogFragment.dismiss();
            }
        });

    }


    /**
     * 微信好友分享
     */
    private void share_WxFriend() {
        // Sharing stops with a toast when the checked package is not installed.
        boolean flag = CommonUtils.isPackageAvailable(getContext(), "com.tencent.mm");
        if (!flag) {
            showToast("请先安装微信");
            return;
        }
        Platform platform = ShareSDK.getPlatform("Wechat");
        Platform.ShareParams sp = new Platform.ShareParams();
        // The share type, title, text, link and launcher-icon bitmap make up the message. Results
        // come back through this fragment's onComplete, onError or onCancel.
        sp.setShareType(4);
        sp.setTitle("邀请你加入光速达");
        sp.setText("在光速达，您可以尽情体验智慧生活。安全、便捷的空间，一触即达。快快点击！");
        sp.setUrl("http://fir.im/lanberen");
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_launcher);
        sp.setImageData(bitmap);
        platform.setPlatformActionListener(this); // 设置分享事件回调
        // 执行图文分享
        platform.share(sp);
    }

    /**
     * 短信分享
     */
    private void share_Friend() {
        // The SMS share carries only a title and text, so the link is appended to the text itself.
        Platform platform = ShareSDK.getPlatform("ShortMessage");//短信
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(1);
        sp.setTitle("邀请你加入光速达");
        sp.setText("在光速达，您可以尽情体验智慧生活。安全、便捷的空间，一触即达。快快点击！http://fir.im/lanberen");
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }


    /**
     * qq好友分享
     */
    private void share_QQFriend() {
        boolean flag = CommonUtils.isPackageAvailable(getContext(), "com.tencent.mobileqq");
        if (!flag) {
            showToast("请先安装QQ");
            return;
        }
        // Unlike the other two shares, this one passes the link as a title URL and the image as a
        // remote URL rather than bitmap data, and it sets no share type.
        Platform platform = ShareSDK.getPlatform(getContext(), QQ.NAME); // QQ好友
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("邀请你加入光速达");
        sp.setText("在光速达，您可以尽情体验智慧生活。安全、便捷的空间，一触即达。快快点击！");
        sp.setTitleUrl("http://fir.im/lanberen");
        sp.setImageUrl("http://firicon.fir.im/a5df91cfad00a6cae54bb29aada9a086f2154fb9");
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }


    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Completion and cancellation are only logged; onError also shows a toast to the user.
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
