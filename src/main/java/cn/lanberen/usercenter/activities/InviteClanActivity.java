/*
 * Invite screen that draws a QR code for an invite URL with the user's round avatar in its centre.
 * It offers a share dialog for the URL. getData loads the avatar asynchronously; every loader
 * outcome ends in generateQRCode, with the avatar bitmap on success and null otherwise. Tapping
 * the finished code opens ImageViewActivity. The share dialog hands the URL to ShareSdkUtils, with
 * either the share icon bitmap or its saved JPEG path. The activity also receives the share
 * platform callbacks.
 */
package cn.lanberen.usercenter.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.lanberen.lib.utils.DisplayUtil;
import cn.lanberen.lib.utils.FileUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.usercenter.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.usercenter.fragment.ShareFriendsFragment;
import cn.lanberen.usercenter.utils.CommonUtils;
import cn.lanberen.usercenter.utils.ImageLoader1;
import cn.lanberen.utils.ShareSdkUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.HashMap;

public class InviteClanActivity extends BaseActivity implements PlatformActionListener {

    private static final String TAG = "InviteClanActivity";

    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_INVITE_URL = "invite_url";

    private ImageView mIvQrCode;

    /**
     * Required extra. When it is empty, getData closes the screen before anything is drawn.
     */
    private String mInviteUrl;
    /**
     * Optional avatar address. When it is empty, the QR code is built with no loaded avatar.
     */
    private String mAvatar;
    /**
     * Created in initView and stopped in onDestroy, so initView must run before the activity can
     * be destroyed.
     */
    private ShareSdkUtils mShareUtils;


    public static void startActivity(Context context, String avatar, String inviteUrl) {
        Intent intent = new Intent(context, InviteClanActivity.class);
        intent.putExtra(KEY_AVATAR, avatar);
        intent.putExtra(KEY_INVITE_URL, inviteUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_clan);
        initAppBarLayout();
        findView();
        initData();
        initView();
        // getData comes last because it reads the extras from initData and draws into the view
        // found by findView.
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mShareUtils.stopShareSdk();
    }

    private void findView() {
        mIvQrCode = (ImageView) findViewById(R.id.iv_qr_code);
    }

    private void initData() {
        Intent intent = getIntent();
        if(intent != null) {
            mInviteUrl = intent.getStringExtra(KEY_INVITE_URL);
            mAvatar = intent.getStringExtra(KEY_AVATAR);
        }
    }

    private void initView() {
        setTitle("邀请好友");
        mIvMessage.setVisibility(View.GONE);
        mIvPersonCenter.setVisibility(View.GONE);
        mShareUtils = new ShareSdkUtils(getContext());
    }

    private void getData() {
        if(TextUtils.isEmpty(mInviteUrl)) {
            finish();
        } else {
            if (!TextUtils.isEmpty(mAvatar)) {
                // Failure and cancellation both fall back to a null logo, so the QR code is
                // produced whether or not the avatar loads.
                ImageLoader1.getInstance().loadImage(mAvatar, mIvQrCode, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        generateQRCode(null);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                        generateQRCode(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        generateQRCode(null);
                    }
                });
            } else {
                generateQRCode(null);
            }
        }
    }

    private void generateQRCode(Bitmap logo) {
        try {
            // The side length is 232 dp converted to pixels, so the code has the same physical
            // size on every screen density.
            Bitmap bitmap = CommonUtils.getQRCode(mInviteUrl, DisplayUtil.dip2px(this, 232));
            bitmap = CommonUtils.addLogo(bitmap, CommonUtils.toRoundBitmap(logo));
            mIvQrCode.setImageBitmap(bitmap);
            // The tap-to-enlarge handler is attached only when a bitmap was produced. If getQRCode
            // throws WriterException, the catch below skips it, and the view keeps no new image
            // and gets no handler.
            if (bitmap != null) {
                // The anonymous listener needs an effectively final reference, so bitmap, which
                // was reassigned above, is copied here.
                final Bitmap finalBitmap = bitmap;
                mIvQrCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageViewActivity.startActivity(getContext(), finalBitmap);
                    }
                });
            }
        } catch (WriterException e) {
        }

    }

    /**
     * Every click delivered to this override opens the share dialog, whichever view it came from.
     */
    @Override
    public void onClick(View view) {
        showShareFragment();
    }

    private void showShareFragment() {
        try {
            // The icon is used two ways: WeChat receives this bitmap directly, while QQ, QZone and
            // WeChat friends receive the path of its white-backed JPEG copy.
            final Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_share_friends);
            final String mFilePath = setNewBitmap(bmp);
            final ShareFriendsFragment fragment = new ShareFriendsFragment();
            fragment.show(getSupportFragmentManager(), "share");
            fragment.setDialogClickListener(new ShareFriendsFragment.OnClickListener() {
                @Override
                public void onQqClick() {
                    mShareUtils.shareQQ_WebPage(mInviteUrl, getString(R.string.invite_share_title),
                            getString(R.string.invite_share_content)
                            , mFilePath
                            , InviteClanActivity.this);
                }

                @Override
                public void onWeChatClick() {
                    mShareUtils.shareWechat_WebPage(mInviteUrl, getString(R.string.invite_share_title)
                            , getString(R.string.invite_share_content)
                            ,bmp
                            , InviteClanActivity.this);

                }

                @Override
                public void onQZoneClick() {
                    mShareUtils.shareQZone_WebPage(mInviteUrl, getString(R.string.invite_share_title),
                            getString(R.string.invite_share_content)
                            , mFilePath
                            , InviteClanActivity.this);
                }

                @Override
                public void onWeChatFriendsClick() {
                    mShareUtils.shareWechatFriends_WebPage(mInviteUrl, getString(R.string.invite_share_title),
                            getString(R.string.invite_share_content)
                            , mFilePath
                            , InviteClanActivity.this);
                }

                @Override
                public void onMessageClick() {
                    // Plain-text share: the title string is joined with the invite URL wrapped in
                    // angle brackets.
                    mShareUtils.shareMessage_Test(
                            getString(R.string.invite_share_title) + ",领取地址<" + mInviteUrl + ">",
                            InviteClanActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    /**
     * Draws bmp onto a same-size white canvas and saves the result as JPEG. JPEG has no alpha
     * channel, so painting white first makes transparent areas white. Each call overwrites the
     * same app_icon.jpg and returns whatever path FileUtils.saveBitmap reports.
     */
    public String setNewBitmap(Bitmap bmp) {
        Bitmap newBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas();
        cv.setBitmap(newBmp);
        //在画布上画上底色为白色
        cv.drawColor(Color.WHITE);
        //把原始图片绘制到画布上
        cv.drawBitmap(bmp, 0, 0, new Paint());
        cv.save();
        return FileUtils.saveBitmap(FileUtils.getDirectory("share") + File.separator + "app_icon.jpg",
                newBmp, Bitmap.CompressFormat.JPEG);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Share errors are only logged with the platform name. Completion and cancellation are
        // ignored.
        LogUtils.d(TAG, platform.getName() + " onError bin");
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }
}
