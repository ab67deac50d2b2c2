/*
 * Shows the door-access application form for the floor and room chosen earlier in the hosting
 * DoorControlApplyActivity, and prefills the name from the current user's realName field. On
 * creation it asks the controller whether the unit already has a household admin. An empty answer
 * shows the admin section and sets the choice type to 1; otherwise the member section appears with
 * type 2, and the member, relative and tenant buttons switch it to 2, 3 or 4. The submit button
 * becomes clickable once a type is set and the name is non-empty. Submitting reads a device id,
 * sends the application, and on success shows a one-button dialog whose dismissal leaves the page.
 */
package cn.lanberen.smartcommunity.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.base.BaseFragment;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.DoorControlApplyActivity;
import cn.lanberen.smartcommunity.controller.DoorControlApplyController;
import cn.lanberen.smartcommunity.entities.AVApplyMemberInfo;
import cn.lanberen.smartcommunity.entities.BaseInfo;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.brimelix.ndk.Configuration;

/**
 * Every cast of mBaseActivity to DoorControlApplyActivity assumes that activity is the host, so
 * attaching the fragment anywhere else throws ClassCastException on first use.
 */
public class DoorControlApplyApplyDetailFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = DoorControlApplyApplyDetailFragment.class.getSimpleName();
    private EditText mEdName;
    private TextView mTvAddress;
    private Button mBtnApplyAdmin;
    private Button mBtnApplyMember;
    private Button mBtnApplyRelative;
    private Button mBtnApplyTenant;
    private LinearLayout mLlApplyAdmin;
    private LinearLayout mLlApplyMember;
    private Button mBtnDoorControlApply;

    /**
     * Application type sent to applyDoorControl: -1 until the admin check or a button picks one,
     * then 1 for the admin section or 2, 3, 4 for the member, relative and tenant buttons. Both
     * the submit button state and goApplyDoorControl refuse while it is -1.
     */
    private int mChoiceType = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_door_control_apply_detail, container, false);
        // The order matters because initView and setEvent use the fields that findView assigns.
        findView(view);
        initView();
        setEvent();
        return view;
    }
    private void findView(View view) {
        mEdName = (EditText) view.findViewById(R.id.ed_name);
        mTvAddress = (TextView) view.findViewById(R.id.tv_address);
        mBtnDoorControlApply = (Button) view.findViewById(R.id.btn_door_control_apply);
        // The clear-name icon, the submit button, the no-phone prompt and the address row are
        // routed to onClick; the three type buttons get their listener in setEvent.
        view.findViewById(R.id.iv_clean_name).setOnClickListener(this);
        mBtnApplyAdmin = (Button) view.findViewById(R.id.btn_apply_admin);
        mBtnApplyMember = (Button) view.findViewById(R.id.btn_apply_member);
        mBtnApplyRelative = (Button) view.findViewById(R.id.btn_apply_relative);
        mBtnApplyTenant = (Button) view.findViewById(R.id.btn_apply_tenant);
        mLlApplyAdmin = (LinearLayout) view.findViewById(R.id.ll_apply_admin);
        mLlApplyMember = (LinearLayout) view.findViewById(R.id.ll_apply_member);
        view.findViewById(R.id.btn_door_control_apply).setOnClickListener(this);
        view.findViewById(R.id.tv_no_phone_prompt).setOnClickListener(this);
        view.findViewById(R.id.rl_choice_address).setOnClickListener(this);
    }

    private void initView() {

        // getCurrentUser is dereferenced directly, so a logged-in user is a precondition. A
        // missing realName leaves the field as the layout defines it.
        AVUser current = AVUser.getCurrentUser();
        String realName = current.getString("realName");
        if (realName != null) {
            mEdName.setText(realName);
        }

        String floor = ((DoorControlApplyActivity)mBaseActivity).getFloor();
        String room = ((DoorControlApplyActivity)mBaseActivity).getRoom();
        // Nothing below runs unless both floor and room are set on the activity, so without an
        // address the admin check never happens and mChoiceType stays -1.
        if (floor != null && room != null) {
            final String fr = floor + "-" + room;
            mTvAddress.setText(fr);

            //　调用接口　是否有家庭管理员
            DoorControlApplyController applyController = new DoorControlApplyController();

            String nhId = ((DoorControlApplyActivity)mBaseActivity).getNhId();
            // The unit is sent as "floor,room". For example, floor "3" and room "301" give
            // "3,301", while the label above shows "3-301".
            applyController.isHasAdmin(nhId, floor + "," + room, new FunctionCallback<BaseInfo<Object>>() {
                @Override
                public void done(BaseInfo<Object> avBaseInfo, AVException e) {
                    // A null result means the call itself failed, so the exception becomes a
                    // toast. A non-zero error code only shows a generic toast and logs the code
                    // with the message.
                    if (avBaseInfo == null) {
                        LeanCloudUtils.showToast(mBaseActivity, e);
                    } else {
                        if (avBaseInfo.getErrorCode() != 0) {
                            showToast("请求异常");
                            LogUtils.e(TAG, "返回错误：" + avBaseInfo.getErrorCode() + avBaseInfo.getErrorMessage());
                        } else {
                            LogUtils.d(TAG, avBaseInfo.getResult() + "");
                            // A null or empty result is taken as no admin yet, so the applicant is
                            // offered the admin role (type 1). Any other result means an admin
                            // exists, and the member choices appear with member preselected.
                            if (avBaseInfo.getResult() == null || "".equals(avBaseInfo.getResult()) ) {
                                mLlApplyMember.setVisibility(View.GONE);
                                mLlApplyAdmin.setVisibility(View.VISIBLE);
                                mBtnApplyAdmin.setSelected(true);
                                mChoiceType = 1;
                            } else {
                                mLlApplyMember.setVisibility(View.VISIBLE);
                                mLlApplyAdmin.setVisibility(View.GONE);
                                mBtnApplyMember.setSelected(true);
                                mChoiceType = 2;
                            }

                            // The name may already hold realName before this asynchronous reply
                            // arrives, and the TextWatcher reacts only to later edits, so the
                            // submit button is enabled here once a type is known.
                            if (!TextUtils.isEmpty(mEdName.getText())) {
                                mBtnDoorControlApply.setClickable(true);
                                mBtnDoorControlApply.setBackgroundResource(R.drawable.login_btn_bg);
                            }

                        }
                    }
                }
            });

        }
    }

    private void setEvent() {
        mBtnApplyMember.setOnClickListener(this);
        mBtnApplyRelative.setOnClickListener(this);
        mBtnApplyTenant.setOnClickListener(this);

        mEdName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both a non-empty name and a chosen type are required; clearing the name greys
                // the button and makes it unclickable again.
                if (!TextUtils.isEmpty(mEdName.getText()) && mChoiceType != -1) {
                    mBtnDoorControlApply.setClickable(true);
                    mBtnDoorControlApply.setBackgroundResource(R.drawable.login_btn_bg);
                } else {
                    mBtnDoorControlApply.setClickable(false);
                    mBtnDoorControlApply.setBackgroundResource(R.drawable.login_btn_bg2);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_choice_address :
                // 返回到选择地址页面
                ((DoorControlApplyActivity)mBaseActivity).goChoiceFloor(2);
                break;
            case R.id.btn_door_control_apply :
                // 执行申请开门
                goApplyDoorControl();
                break;
            case R.id.tv_no_phone_prompt :
                // 跳转到无手机提示界面
                ((DoorControlApplyActivity)mBaseActivity).goNoPhonePrompt();
                break;
            case R.id.iv_clean_name :
                // Setting empty text fires afterTextChanged, which disables the submit button.
                mEdName.setText("");
                break;
            case R.id.btn_apply_member :
                // Each type button selects itself and deselects the other two, so exactly one of
                // these three shows as selected.
                mChoiceType = 2;
                mBtnApplyMember.setSelected(true);
                mBtnApplyRelative.setSelected(false);
                mBtnApplyTenant.setSelected(false);
                break;
            case R.id.btn_apply_relative :
                mChoiceType = 3;
                mBtnApplyMember.setSelected(false);
                mBtnApplyRelative.setSelected(true);
                mBtnApplyTenant.setSelected(false);
                break;
            case R.id.btn_apply_tenant :
                mChoiceType = 4;
                mBtnApplyMember.setSelected(false);
                mBtnApplyRelative.setSelected(false);
                mBtnApplyTenant.setSelected(true);
                break;
        }
    }

    public void goApplyDoorControl() {
        String floor = ((DoorControlApplyActivity)mBaseActivity).getFloor();
        String room = ((DoorControlApplyActivity)mBaseActivity).getRoom();
        String name = mEdName.getText().toString();
        // Address, type and name are rechecked at submit time because the address lives on the
        // activity and is not tracked by the button state. Any missing piece only shows a toast
        // asking to complete the information.
        if (floor != null && room != null && mChoiceType != -1 && !TextUtils.isEmpty(name)) {


            //申请开门
            //开启sdk
            Configuration mConfigurationManager = new Configuration(mBaseActivity);
            //得到手机ID,也有可能获得不到
            String imei = mConfigurationManager.GetMobileUniqueCode();
            //如果获得不到手机ID就绑定不了账号，也不能开门，因此需要提示
            if (TextUtils.isEmpty(imei)) {
                showToast("未识别手机,请检查手机权限");
                return;
            }
            // The progress dialog opens only after the device id check, so the early return never
            // leaves it showing; the callback dismisses it before handling either outcome.
            showDialog();
            String nhId = ((DoorControlApplyActivity)mBaseActivity).getNhId();
            DoorControlApplyController applyController = new DoorControlApplyController();

            // Sends the same "floor,room" key as the admin check, together with the type, the
            // device id and the typed name.
            applyController.applyDoorControl(nhId, floor + "," + room, mChoiceType, imei, name, new FunctionCallback<BaseInfo<AVApplyMemberInfo>>() {
                @Override
                public void done(BaseInfo<AVApplyMemberInfo> avBaseInfo, AVException e) {
                    dismissDialog();
                    if (avBaseInfo != null && avBaseInfo.isSuccess()) {
                        // 状态改变为 正常关闭页面
                        ((DoorControlApplyActivity)mBaseActivity).setBackTypeWithDetailClose(true);
                        LogUtils.d(TAG, "返回参数" + avBaseInfo.getResult());
                        // 显示提示框
                        String dialogContent = "";
                        // Type 1 goes to property staff for review, so its message carries no
                        // phone. Other types were sent to the household admin, whose mobile from
                        // the result is masked into the message.
                        if (mChoiceType == 1) {
                            dialogContent = "你提交的资料，物业正在快马加鞭地审核中哦~";
                        } else {
                            // 获取电话号码
                            String mobile = avBaseInfo.getResult().getAdminMobile();
                            String phone = "";
                            if (!TextUtils.isEmpty(mobile)) {
                                // 将手机号格式化成 （123****1234）
                                phone = "(" + mobile.substring(0,3);
                                phone += "****";
                                phone += mobile.substring(7) + ")";
                            }
                            dialogContent = "您的申请已成功提交给本套房的家庭管理员" + phone + "，本次申请有效期为24小时，请您尽快联系家庭管理员";
                        }

                        showDialog(dialogContent);

                    } else {
                        // On failure the server error, if any, is converted with toAVBaseInfo and
                        // passed with the exception to the shared toast helper.
                        LeanCloudUtils.showToast(mBaseActivity, avBaseInfo != null ? avBaseInfo.toAVBaseInfo() : null, e);
                    }
                }
            });
        } else {
            showToast("请填写完整信息");
        }
    }

    /**
     * 显示提示框
     */
    public void showDialog(String msg) {
        final GtsOneBtnDialogFragment dialogFragment = GtsOneBtnDialogFragment.getInstance("温馨提示", msg, "", "我知道了");
        dialogFragment.show(mBaseActivity.getFragmentManager(), "prompt_dialog");
        // Only the right button is handled: it dismisses the dialog and then triggers the
        // activity's back handling, so acknowledging the result also leaves this page.
        dialogFragment.setDialogClickListener(new GtsOneBtnDialogFragment.DialogClickListener() {
            @Override
            public void onRightClick(View v) {
                dialogFragment.dismiss();
                mBaseActivity.onBackPressed();
            }
        });
    }
}
