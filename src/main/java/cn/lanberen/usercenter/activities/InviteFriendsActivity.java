/*
 * Invite page that shares a picture taken from a drawable resource. initData decodes the resource
 * given in the intent, saves it as share_app.jpg, and displays that file. The invite button opens
 * a share dialog that sends the saved file path to QQ, WeChat or text message through
 * ShareSdkUtils. The intent may carry a title that replaces the default heading.
 */
package cn.lanberen.usercenter.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.lib.fragment.ShareFragment;
import cn.lanberen.lib.utils.FileUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.usercenter.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.usercenter.utils.ImageLoader1;
import cn.lanberen.utils.ShareSdkUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.io.File;
import java.util.HashMap;

/**
 * 邀请好友页
 */
public class InviteFriendsActivity extends BaseActivity implements PlatformActionListener, View.OnClickListener {

    /**
     * Optional title extra. startActivity here does not set it, so only callers that build their
     * own intent can supply it.
     */
    public static final String KEY_TITLE = "title";
    /**
     * Required drawable id. Zero, which is also the default when the extra is absent, makes
     * initData close the screen.
     */
    public static final String EXTRA_RESOURCES_ID = "resource_id";
    private TextView tvInfo;
    private ImageView ivQrCode;// 二维码图片
    private ShareSdkUtils mShareSdkUtils;
    /**
     * Path of the saved share image. It is set in initData and read by every share option.
     */
    private String mFilePath;

    public static void startActivity(Context context, @DrawableRes int bitmapResourcesId) {
        Intent intent = new Intent(context, InviteFriendsActivity.class);
        intent.putExtra(EXTRA_RESOURCES_ID, bitmapResourcesId);
        context.startActivity(intent);
    }

    private String TAG = InviteFriendsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        initAppBarLayout();
        findViews();
        // initView runs before initData so that a title from the intent replaces the default title
        // set in initView. initView also creates the share helper that onDestroy stops, so it must
        // run even when initData finishes early.
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void findViews() {
        // This activity is the button's listener, so the button click arrives in onClick and opens
        // the share dialog.
        findViewById(R.id.btn_invite).setOnClickListener(this);
        tvInfo = (TextView) findViewById(R.id.tv_info);
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        setTitle(getString(R.string.invite_friends));
        mShareSdkUtils = new ShareSdkUtils(getContext());
        tvInfo.setText(getString(R.string.invite_friends_info, getString(R.string.app_name)));
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.getIntExtra(EXTRA_RESOURCES_ID, 0) != 0) {
            int bitmapResourcesId = intent.getIntExtra(EXTRA_RESOURCES_ID, 0);
            String title = intent.getStringExtra(KEY_TITLE);
            if(!TextUtils.isEmpty(title)){
                setTitle(title);
            }
            Bitmap mBitmap = BitmapFactory.decodeResource(getContext().getResources(), bitmapResourcesId);
            // The file name is fixed, so each visit overwrites the previous share_app.jpg.
            mFilePath = FileUtils.saveBitmap(FileUtils.getDirectory("share") + File.separator + "share_app.jpg", mBitmap, Bitmap.CompressFormat.JPEG);
            ImageLoader1.getInstance().displayImage("file://"+ mFilePath, ivQrCode);
        }else{
            finish();
        }
    }

    /**
     * 分享对话框以及点击事件
     */
    private void showShareFragment() {
        try {
            final ShareFragment fragment = new ShareFragment();
            fragment.show(getSupportFragmentManager(), "share");
            fragment.setDialogClickListener(new ShareFragment.OnClickListener() {

                @Override
                public void onQqClick() {
                    // Each option passes the saved file path and registers this activity for the
                    // platform result callbacks.
                    mShareSdkUtils.shareQQ_ImagePath(mFilePath, InviteFriendsActivity.this);
                }

                @Override
                public void onWeChatClick() {
                    mShareSdkUtils.shareWeChat_ImagePath(mFilePath, getString(R.string.app_name), InviteFriendsActivity.this);
                }

                @Override
                public void onMessageClick() {
                    mShareSdkUtils.shareMessage_ImagePath(mFilePath, getString(R.string.app_name), InviteFriendsActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mShareSdkUtils.stopShareSdk();
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        LogUtils.d(TAG, platform.getName() + " onError bin");
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    @Override
    public void onClick(View view) {
        showShareFragment();
    }
}
