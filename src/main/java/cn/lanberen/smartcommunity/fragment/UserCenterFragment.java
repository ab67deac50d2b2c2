/*
 * Shows the signed-in user's profile header and a menu of entries that open other screens, or
 * login and register buttons when no user is signed in. initView is the one render routine. It
 * reads the current user into the user field, switches between the profile and login panels, and
 * fills in the name, number and avatar. It runs when the view is created, on every onStart, when
 * the fragment becomes selected, and after any child screen returns RESULT_OK. The avatar loads
 * asynchronously and is shown sharp in the head view and blurred in the background view.
 */
package cn.lanberen.smartcommunity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.lib.base.BaseFragment;
import cn.lanberen.lib.utils.BitmapUtils;
import cn.lanberen.lib.utils.LibCommonUtils;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.AddressManageActivity;
import cn.lanberen.smartcommunity.activities.MessageListActivity;
import cn.lanberen.smartcommunity.activities.NeighborhoodActivity;
import cn.lanberen.smartcommunity.activities.OrderListActivity;
import cn.lanberen.smartcommunity.activities.UserCenterApplyJoinActivity;
import cn.lanberen.smartcommunity.activities.UserCenterSettingActivity;
import cn.lanberen.smartcommunity.activities.UserServiceCenter;
import cn.lanberen.usercenter.activities.BusinessCenterActivity;
import cn.lanberen.usercenter.activities.InviteClanActivity;
import cn.lanberen.usercenter.activities.LoginNewActivity;
import cn.lanberen.usercenter.activities.RegisterActivity;
import cn.lanberen.usercenter.activities.PersonalDataActivity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class UserCenterFragment extends BaseFragment  implements View.OnClickListener {

    private final String TAG = UserCenterFragment.class.getSimpleName();

    private ImageView mIvHeadImg;

    private TextView mTvUserName;

    private TextView mTvUserPhone;

    private Button mBtnGoLogin;

    private Button mBtnGoReg;

    private LinearLayout mLlUserInfor;

    private LinearLayout mLlLogin;

    private RelativeLayout mRlDeviceList;

    private RelativeLayout mRlSetting;

    private ImageView mIvBlurHead;

    /**
     * Holds the layout's own head drawable, captured in findView, so that initView can put it back
     * when the user has no avatar.
     */
    private Drawable mDefaultHeadImg;

    /**
     * Set by each initView call and null when no one is signed in. The invite entry and
     * loadImageView both read it, so they rely on initView having run.
     */
    private AVUser user;
    /**
     * onActivityResult never looks at the request code, so these values only label the launches.
     * Any child screen that returns RESULT_OK re-renders the header.
     */
    private int SETTING_REQUEST_CODE =15;
    private int APPLY_JOIN_REQUEST_CODE = 13;



    private int REQUEST_CODE_HEAD_VIEW = 15;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_center, null);
        findView(view);
        // findView must run first, because setEvent and initView use the fields it binds.
        setEvent();
        initView();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-renders each time the fragment starts, so a login or profile change made in another
        // screen shows up on return.
        initView();
    }

    private void findView(View view) {
        mIvHeadImg = (ImageView) view.findViewById(R.id.iv_head_img);
        // Captured before anything replaces the image, so it is the drawable the layout declares.
        mDefaultHeadImg = mIvHeadImg.getDrawable();

        mTvUserName = (TextView) view.findViewById(R.id.tv_user_name);
        mTvUserPhone = (TextView) view.findViewById(R.id.tv_user_phone);

        mIvBlurHead = (ImageView) view.findViewById(R.id.iv_blur_head);

        mRlDeviceList = (RelativeLayout)view.findViewById(R.id.rl_device_list);

        mLlUserInfor = (LinearLayout) view.findViewById(R.id.ll_user_infor);
        mLlLogin = (LinearLayout) view.findViewById(R.id.ll_login);

        mRlSetting = (RelativeLayout) view.findViewById(R.id.rl_setting);

        mBtnGoLogin = (Button) view.findViewById(R.id.btn_go_login);
        mBtnGoReg = (Button) view.findViewById(R.id.btn_go_reg);

        //设置点击事件
        view.findViewById(R.id.rl_village_manger).setOnClickListener(this);
        view.findViewById(R.id.rly_user_message).setOnClickListener(this);
        view.findViewById(R.id.rly_user_address).setOnClickListener(this);
        view.findViewById(R.id.rly_invite_friends).setOnClickListener(this);
        view.findViewById(R.id.rly_user_order).setOnClickListener(this);
        view.findViewById(R.id.rl_apply_join).setOnClickListener(this);
        view.findViewById(R.id.rl_headCenter).setOnClickListener(this);
        view.findViewById(R.id.rly_business_center).setOnClickListener(this);
        view.findViewById(R.id.rly_service_center).setOnClickListener(this);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // On selection, the header is first rendered from the locally cached user. The custom user
        // is then fetched from the server, and the header is rendered again only if that fetch
        // succeeds. A failed fetch keeps the first render, and with no custom user nothing
        // happens.
        if(selected) {
            // This local variable hides the user field, which only initView updates.
            AVCustomUser user = AVCustomUser.getCustomUser();
            if(user != null){
                user.fetchInBackground(new GetCallback<AVObject>() {
                    @Override
                    public void done(AVObject avObject, AVException e) {
                        if(e == null) {
                            initView();
                        }
                    }
                });
                initView();
            }
        }
    }

    /**
     * 数据显示
     */
    private void initView() {
        //查看是否有用户信息如果没有则提示登录
        user = AVUser.getCurrentUser();
        // Signed out: the login and register panel replaces the profile panel, and the name,
        // number and avatar are left as they were.
        if(user == null) {
            mLlUserInfor.setVisibility(View.GONE);
            mLlLogin.setVisibility(View.VISIBLE);
        } else {
            mLlUserInfor.setVisibility(View.VISIBLE);
            mLlLogin.setVisibility(View.GONE);
            mTvUserName.setText(user.getString("nickName"));
            // The second line shows the custom user's number when it is non-empty, and otherwise
            // the mobile number passed through mobileFourHide.
            String gtsNo= AVCustomUser.getCustomUser().getGtsNo();
            if (TextUtils.isEmpty(gtsNo)){
                mTvUserPhone.setText(LibCommonUtils.mobileFourHide(user.getMobilePhoneNumber()));
            }else {
                mTvUserPhone.setText("LPP 号：" +gtsNo);
            }
            //有用户照片
            if(!TextUtils.isEmpty(user.getString("avatar"))) {
                // Without an avatar the blur background gets login_bg, and the head image view
                // returns to its layout default.
                loadImageView();
            } else {
                // Both views are reset because initView runs again and again, and they may still
                // hold a previously loaded avatar. Clearing the blur view's image lets the
                // login_bg background show through.
                mIvHeadImg.setImageDrawable(mDefaultHeadImg);
                mIvBlurHead.setImageDrawable(null);
                ViewUtils.setBackgroundResource(mIvBlurHead, R.mipmap.login_bg);
            }
        }
    }

    /**
     * The setting row and these buttons are wired here, and the other rows are wired in findView.
     * All of them go to the same onClick switch.
     */
    private void setEvent() {
        mLlUserInfor.setOnClickListener(this);
        mRlDeviceList.setOnClickListener(this);
        mBtnGoLogin.setOnClickListener(this);
        mBtnGoReg.setOnClickListener(this);

        mRlSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Ids not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.rl_headCenter:
            case R.id.ll_user_infor:
                // The head area and the info panel open the same personal data screen. A RESULT_OK
                // return redraws the header with any edits.
                startActivityForResult(new Intent(mBaseActivity, PersonalDataActivity.class), REQUEST_CODE_HEAD_VIEW);
                break;
            case R.id.rly_business_center:
                startActivity(new Intent(getContext(), BusinessCenterActivity.class));
                break;

            case R.id.rly_invite_friends:
                // Uses the user cached by the last initView call and the custom user's number; a
                // tap with no cached user does nothing.
                if (user == null) {
                    break;
                }
                InviteClanActivity.startActivity(getContext(),user.getString("avatar"),"http://s.community.example/u/"+AVCustomUser.getCustomUser().getGtsNo());
                break;
            //申请入驻
            case R.id.rl_apply_join:
                startActivityForResult(new Intent(mBaseActivity, UserCenterApplyJoinActivity.class), APPLY_JOIN_REQUEST_CODE);
                break;

            //订单
            case R.id.rly_user_order:
                startActivity(new Intent(mBaseActivity, OrderListActivity.class));
                break;
            //消息
            case R.id.rly_user_message:
                startActivity(new Intent(mBaseActivity, MessageListActivity.class));
                break;

            //跳转到小区管理
            case R.id.rl_village_manger:
                startActivity(new Intent(mBaseActivity, NeighborhoodActivity.class));
                break;

            //跳转到设置
            case R.id.rl_setting:

                startActivityForResult(new Intent(mBaseActivity, UserCenterSettingActivity.class),SETTING_REQUEST_CODE);
                break;

            //地址管理
            case R.id.rly_user_address:
                startActivity(new Intent(mBaseActivity, AddressManageActivity.class));
                break;

            //客服中心
            case R.id.rly_service_center:
                // This reuses the apply-join request code. Since onActivityResult ignores the
                // code, the only effect is a re-render on RESULT_OK.
                startActivityForResult(new Intent(mBaseActivity, UserServiceCenter.class), APPLY_JOIN_REQUEST_CODE);
                break;
            case R.id.btn_go_login:
                // Started without a result. The re-render in onStart picks up a login made there.
                startActivity(new Intent(mBaseActivity, LoginNewActivity.class));
                break;
            case R.id.btn_go_reg:
                startActivity(new Intent(mBaseActivity, RegisterActivity.class));
                break;
        }
    }

    /**
     * 统一处理返回逻辑
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies to every request code. Results other than RESULT_OK leave the display as it is.
        if(resultCode== Activity.RESULT_OK){
            initView();
        }
    }

    /**
     * 加载图片
     */
    private void loadImageView() {
        // The loader targets the blur view, but on completion the listener fills both views. The
        // head view gets the sharp bitmap at once, and the blur view gets the blurred copy when
        // the background task finishes. The failure and cancel callbacks add nothing of their own.
        ImageLoader.getInstance().displayImage(user.getString("avatar"), mIvBlurHead, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View view) {
            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String uri, View view, final Bitmap loadedImage) {
                if (loadedImage != null) {
                    mIvHeadImg.setImageBitmap(loadedImage);//加载用户的头像

                    //加载模糊头像
                    (new AsyncTask<Void, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            // Starts from the original bitmap, so if blurring throws, the
                            // exception is swallowed and the background shows the unblurred
                            // avatar.
                            Bitmap bmp = loadedImage;
                            try {
                                // API 17 and above blurs through blurBitmap with the activity.
                                // Older versions call doBlur with the arguments 20 and true.
                                if (Build.VERSION.SDK_INT >= 17) {
                                    bmp = BitmapUtils.blurBitmap(mBaseActivity, loadedImage);
                                } else {
                                    bmp = BitmapUtils.doBlur(loadedImage, 20, true);
                                }
                            } catch (Exception e) {

                            }
                            return bmp;
                        }

                        @Override
                        protected void onPostExecute(Bitmap bmp) {
                            // onPostExecute runs on the UI thread, so the view can be updated
                            // directly here.
                            if (bmp != null) {
                                mIvBlurHead.setImageBitmap(bmp);//更换的模糊变换
                            }
                        }
                    }).execute();
                }
            }

            @Override
            public void onLoadingCancelled(String uri, View view) {

            }
        });
    }
}
