/*
 * Shows one invitation or application message passed in through fragment arguments and lets the
 * user accept or refuse it. The entity's fields fill the text views, and setStatus then hides the
 * action buttons and rewrites the remark once the message can no longer be acted on. Accepting
 * needs a device code from Configuration. For type 17, when the current custom user has no real
 * name, it first asks for a name in a dialog; refusing sends neither. Both actions go through
 * MessageController, and MyFunctionCallback updates the same entity and reruns setStatus so the
 * screen shows the result without reloading.
 */
package cn.lanberen.smartcommunity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.base.BaseFragment;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.controller.MessageController;
import cn.lanberen.smartcommunity.entities.MessageEntity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.brimelix.ndk.Configuration;

public class OperationMessageFragment extends BaseFragment {

    private TextView mTvName;
    private TextView mTvPhoneNumber;
    private TextView mTvAddress;
    private TextView mTvMemberType;
    private TextView mTvApplyDate;
    private LinearLayout mLlyOperator;
    private TextView mTvRemark;
    private MessageEntity mMessageEntity;
    private TextView mTvInviteTitle;
    private TextView mTvSubTitle;
    private static final String KEY_MESSAGE_ENTITY = "message_entity";

    /**
     * Arguments are the only source of the entity, and onCreate reads it back under the same key,
     * so creating the fragment any other way leaves getArguments() null there.
     */
    public static OperationMessageFragment getInstance(MessageEntity messageEntity ){
        OperationMessageFragment fragment = new OperationMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_MESSAGE_ENTITY,messageEntity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, so initView can rely on mMessageEntity being set.
        mMessageEntity = getArguments().getParcelable(KEY_MESSAGE_ENTITY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_invitation,container,false);
        findView(view);
        initView();
        return view;
    }

    private void findView(View view) {
        mTvName = (TextView)view.findViewById(R.id.tv_name);
        mTvPhoneNumber = (TextView)view.findViewById(R.id.tv_phone_number);
        mTvAddress = (TextView)view.findViewById(R.id.tv_address);
        mTvMemberType = (TextView)view.findViewById(R.id.tv_member_type);
        mTvApplyDate = (TextView)view.findViewById(R.id.tv_apply_date);
        mLlyOperator = (LinearLayout)view.findViewById(R.id.lly_operator);
        mTvRemark = (TextView)view.findViewById(R.id.tv_remark);
        mTvInviteTitle = (TextView)view.findViewById(R.id.tv_invite_title);
        mTvSubTitle = (TextView)view.findViewById(R.id.tv_sub_title);
    }
    private void initView(){
        mTvSubTitle.setText(mMessageEntity.getTitle());
        mTvName.setText(mMessageEntity.getName());
        mTvPhoneNumber.setText(mMessageEntity.getPhoneNumber());
        mTvAddress.setText(mMessageEntity.getAddress());
        mTvMemberType.setText(mMessageEntity.getMemberType());
        mTvApplyDate.setText(mMessageEntity.getApplyDate());
        // Sets the stored remark first; setStatus may replace it right after.
        mTvRemark.setText(mMessageEntity.getRemark());
        setStatus();
    }

    /**
     * Only a message that can no longer be acted on loses its buttons. Status 1 gives agreed
     * wording and any other status gives refused wording, with type 17 using invitation text and
     * type 11 application text; other types keep the stored remark. The invite title depends only
     * on type, so it is set even while the buttons are shown. The buttons are never made visible
     * again here, so calling this twice is harmless.
     */
    private void setStatus(){
        if (!mMessageEntity.isOperation()){
            mLlyOperator.setVisibility(View.GONE);
            if (mMessageEntity.getType() == 17){
                if (mMessageEntity.getStatus() == 1){
                    mTvRemark.setText("已同意该邀请");
                }else {
                    mTvRemark.setText("已拒绝该邀请");
                }
            }else if (mMessageEntity.getType() == 11){
                if (mMessageEntity.getStatus() == 1){
                    mTvRemark.setText("已同意该申请");
                }else {
                    mTvRemark.setText("已拒绝该申请");
                }
            }
        }
        if (mMessageEntity.getType() == 17){
            mTvInviteTitle.setText("邀请人");
        }
    }

    @Override
    public boolean onViewClick(final View v) {
        // Returns true for the two buttons, including the early exit when no device code is found,
        // and false for any other view so the base class can handle it.
        boolean handler = true;
        switch (v.getId()){
            case R.id.btnSubmit:

                final Configuration configuration = new Configuration(mBaseActivity);
                final String uniqueCode = configuration.GetMobileUniqueCode();
                // Without the device code no request is sent and no dialog is shown.
                if (TextUtils.isEmpty(uniqueCode)){
                    showToast("未识别手机,请检查手机权限..");
                    return true;
                }
                // The name prompt appears only for type 17 and only when the current user's real
                // name is empty. Any other type, or a user who already has a name, goes straight
                // to the request.
                if (mMessageEntity.getType() == 17&& TextUtils.isEmpty(AVCustomUser.getCustomUser().getRealName())){
                    final SimpleEditTextFragment6 fragment = SimpleEditTextFragment6.getInstance("");
                    fragment.setOnClickListener(new SimpleEditTextFragment6.OnClickListener() {
                        @Override
                        public void onConfirmClick(String name) {

                            showDialog();
                            // The entered name is sent with the request and also kept in the
                            // callback, so it is saved locally only after the server reports
                            // success.
                            new MessageController().handleInformation(mMessageEntity.getId(), uniqueCode, name, true, new MyFunctionCallback(true,name));
                            fragment.dismiss();
                        }

                        @Override
                        public void onCancelClick(String name) {
                            fragment.dismiss();
                        }
                    });
                    fragment.show(mBaseActivity.getSupportFragmentManager(),"ShowInputRealName");
                }else {

                    showDialog();
                    new MessageController().handleInformation(mMessageEntity.getId(),uniqueCode,null,true,new MyFunctionCallback(true,null));
                }
                break;
            case R.id.btnRefuse:
                showDialog();
                // Refusal sends no device code and no name, and the callback records status 2.
                new MessageController().handleInformation(mMessageEntity.getId(),null,null,false,new MyFunctionCallback(false,null));
                break;
            default:
                handler = false;
                break;
        }
        return handler;
    }

    class MyFunctionCallback extends FunctionCallback<AVBaseInfo<MessageEntity>>{

        /**
         * True for accept and false for refuse; decides whether status becomes 1 or 2.
         */
        private boolean mOperation;
        private String mRealName;
        public MyFunctionCallback(boolean operation, String realName){
            this.mOperation = operation;
            this.mRealName = realName;
        }
        @Override
        public void done(AVBaseInfo<MessageEntity> avBaseInfo, AVException e) {
            // Dismissed before any branch, so the progress dialog closes on both success and
            // failure.
            dismissDialog();
            if (avBaseInfo != null && avBaseInfo.isSuccess()){
                // Marking the entity as handled is what makes setStatus hide the buttons and write
                // the result text below. Example: accepting a type 11 message sets status 1, so
                // the remark becomes the agreed-application text.
                mMessageEntity.setIsOperation(false);
                mMessageEntity.setStatus(mOperation?1:2);
                // An empty or null name, as on refusal or when no prompt was shown, leaves the
                // stored real name untouched.
                if (!TextUtils.isEmpty(mRealName)){
                    AVCustomUser.getCustomUser().setRealName(mRealName);
                }
                //将返回的主NhId保存到当前用户
                MessageEntity messageEntity = avBaseInfo.getResult();
                // The current user's id is overwritten only when the result carries a non-empty
                // value; otherwise the old one stays.
                if (messageEntity != null && !TextUtils.isEmpty(messageEntity.getMainNh())){
                    AVCustomUser.getCustomUser().setNhId(messageEntity.getMainNh());
                }
                setStatus();
            }else {
                // Either argument may be null here; the utility is given both to build its
                // message.
                LeanCloudUtils.showToast(getContext(), avBaseInfo, e);
            }
        }
    }
}
