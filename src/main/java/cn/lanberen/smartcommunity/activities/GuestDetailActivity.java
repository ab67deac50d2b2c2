/*
 * Shows one visitor's details and lets the user share that visitor's code or cancel the visit.
 * getData fetches the visitor by the id from the launch intent and fills the text views. It
 * reports load state through mLoadView and renders a code image, which setNewBitmap flattens onto
 * white and saves for sharing. The share and cancel clicks read mAVVisitor, which stays null until
 * that fetch succeeds, so both return early before then. The share helper created in initView is
 * stopped in onDestroy.
 */
package cn.lanberen.smartcommunity.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.fragment.ShareFragment;
import cn.lanberen.lib.utils.DateUtils;
import cn.lanberen.lib.utils.FileUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.GuestController;
import cn.lanberen.smartcommunity.entities.AVVisitor;
import cn.lanberen.utils.ShareSdkUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.brimelix.ndk.Configuration;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GuestDetailActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {

    private LinearLayout bottomlayout;
    private Button btnPush;
    private Button btnAbandon;
    private TextView tvName;
    private TextView tvGender;
    private TextView mTvTime;
    private TextView tvCarNum;
    /**
     * Visitor id from the launch extra "id" and the only key getData sends; a missing extra leaves
     * it null.
     */
    private String mId;
    /**
     * Set only when the detail request succeeds; the share and cancel clicks depend on it.
     */
    private AVVisitor mAVVisitor;
    private LoadView mLoadView;
    //分享SDK
    private ShareSdkUtils mShareSdkUtils;
    /**
     * Path returned when the code image was saved; it stays null until a code image is produced,
     * and the image share callbacks read it.
     */
    private String mSharePath;
    private static String TAG = GuestDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_detail);
        initAppBarLayout();
        // findView must run before initView and setEvent, which use the found views, and initView
        // before getData, so mId is read from the intent before the request.
        findView();
        initView();
        setEvent();
        getData();
    }


    private void findView() {
        bottomlayout = (LinearLayout) findViewById(R.id.bottom_layout);
        btnPush = (Button) findViewById(R.id.btnPush);
        btnAbandon = (Button) findViewById(R.id.btnAbandon);
        mTvTime = (TextView) findViewById(R.id.guest_asset_time);
        tvCarNum = (TextView) findViewById(R.id.guest_car_number);
        tvGender = (TextView) findViewById(R.id.tv_guest_gender);
        tvName = (TextView) findViewById(R.id.tv_guest_name);
        mLoadView = (LoadView) findViewById(R.id.load_view);

    }


    private void setEvent() {
        btnPush.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtils.d(TAG, "btn_push  dev  onclick");
                ShareFragment fragment = new ShareFragment();
                final GuestDetailActivity activity = GuestDetailActivity.this;
                // Before the detail request succeeds there is nothing to share, so the click
                // returns without showing the dialog.
                if (mAVVisitor == null) {
                    return;
                }
                final String mQRCodeId = mAVVisitor.getId();
                fragment.show(getSupportFragmentManager(), "share");
                fragment.setDialogClickListener(new ShareFragment.OnClickListener() {

                    @Override
                    public void onQqClick() {
                        // The activity, which implements PlatformActionListener, is passed as the
                        // last argument of each share call.
                        mShareSdkUtils.shareQQ_ImagePath(mSharePath, activity);
                    }

                    @Override
                    public void onWeChatClick() {
                        mShareSdkUtils.shareWeChat_ImagePath(mSharePath, "访客二维码", activity);
                    }

                    // Text-message sharing sends a link built from the visitor id instead of the
                    // saved image.
                    @Override
                    public void onMessageClick() {
                        //分享链接地址
                        mShareSdkUtils.shareMessage_Test("您好，欢迎来我家。在您到达小区时，请将网页中的二维码，对准门禁的扫描区域即可。请点击这个链接打开网页<http://s.community.example/i/" + mQRCodeId + ">", activity);
                    }
                });

            }
        });

        btnAbandon.setOnClickListener(this);

        // Reload re-runs the whole request, so a failed load can be retried without restarting the
        // screen.
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                getData();
            }
        });
    }

    private void initView() {
        setTitle("访客详情");
        if (getIntent() != null) {
            mId = getIntent().getStringExtra("id");
            // Type defaults to 1 when absent; only type 2 hides the bottom buttons, and any other
            // value keeps them.
            int type = getIntent().getIntExtra("type", 1);
            if (type == 2) {
                bottomlayout.setVisibility(View.GONE);
            }
        }
        mShareSdkUtils = new ShareSdkUtils(getContext());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mShareSdkUtils.stopShareSdk();
    }

    /**
     * 请求数据
     */
    public void getData() {
        GuestController controller = new GuestController();
        controller.getHisVisitorDetail(mId, new FunctionCallback<AVBaseInfo<AVVisitor>>() {

            @Override
            public void done(AVBaseInfo<AVVisitor> result, AVException e) {
                // Success requires the wrapper, its success flag and a non-null result; a network
                // error shows the retry view, and any other failure puts the toast message into
                // the load view.
                if (result != null && result.isSuccess() && result.getResult() != null) {

                    LogUtils.d(TAG, "LOAD_SUCCESS dev");
                    mLoadView.loadComplete(1, getString(R.string.no_data));
                    AVVisitor item = result.getResult();
                    mAVVisitor = item;
                    tvName.setText(item.getVisitorname());
                    LogUtils.d(TAG,"dev==="+(item.getVisitortemale()==1)+"");
                    LogUtils.d(TAG,"dev==="+item.getVisitortemale());
                    // A value of 1 selects the first title string, and any other value, such as 0
                    // or 2, selects the second.
                    tvGender.setText(result.getResult().getVisitortemale() == 1 ? "先生" : "女士");
                    mTvTime.setText(DateUtils.formatDate(item.getTime(), "yyyy-MM-dd"));
                    if (!TextUtils.isEmpty(item.getVisitorCarNo())) {
                        tvCarNum.setText(item.getVisitorCarNo());
                    }

                    // The code image is built only when GetMobileUniqueCode returns non-null;
                    // otherwise an error is logged and mSharePath keeps its previous value.
                    Configuration configuration = new Configuration(GuestDetailActivity.this);
                    String deviceID = configuration.GetMobileUniqueCode();
                    if (deviceID == null) {
                        Log.e(TAG, "IMEI is illegal!");
                    } else {
                        // The visit time goes in at minute precision here, while the screen shows
                        // only the day; a null image leaves mSharePath unchanged.
                        Bitmap bmp = configuration.getVisitDCodeData(
                                mAVVisitor.getVisitorname(), "",
                                mAVVisitor.getVisitortemale() + "", "", DateUtils.formatDate(mAVVisitor.getTime(), "yyyyMMddHHmm"));
                        if (bmp != null) {
                            mSharePath = setNewBitmap(bmp);
                        }
                    }

                } else if (LeanCloudUtils.isNetworkError(e)) {
                    mLoadView.loadComplete(2, new NetworkErrorView(getContext(), mLoadView), false);
                } else {

                    String msg = LeanCloudUtils.showToast(getContext(), result, e);
                    mLoadView.loadComplete(2, msg);
                }
            }

        });


    }


    /**
     * 将原来bitmap 进行相关设置然后保存到本地，最后返回
     */
    public String setNewBitmap(Bitmap bitmap) {
        // Copies the image onto a same-size ARGB_8888 bitmap filled white first, so any
        // transparent pixels come out white in the JPEG, which stores no alpha.
        Bitmap newBitmap = null;
        int newWidth = bitmap.getWidth();
        int newHeight = bitmap.getHeight();
        //Bitmap.Config.ARGB_8888是颜色品质
        newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas();
        //会将新的图片赋值到newBitmap
        cv.setBitmap(newBitmap);
        //设置背景颜色
        cv.drawColor(Color.WHITE);
        //bitmap是想要加入的图标
        cv.drawBitmap(bitmap, 0, 0, new Paint());
        cv.save();
        // The directory and file name are fixed, so each save replaces the previous code image;
        // the returned path is whatever FileUtils.saveBitmap reports.
        String filePath = FileUtils.getDirectory("share") + File.separator + "guest_code.jpg";
        return FileUtils.saveBitmap(filePath, newBitmap, Bitmap.CompressFormat.JPEG);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAbandon:
                // Without a loaded visitor the click does nothing.
                if (mAVVisitor == null) {
                    break;
                }
                showDialog(false);
                // Sends the visitor's stored fields plus the current time in milliseconds,
                // together with status 2 and the visitor id.
                Map<String, Object> map = new HashMap<>();
                map.put("visitorname", mAVVisitor.getVistorname());
                map.put("visitortelNo", mAVVisitor.getVisitortelNo());
                map.put("visitormale", mAVVisitor.getVisitortemale());
                map.put("visitorCarNo", mAVVisitor.getVisitorCarNo());
                map.put("time", System.currentTimeMillis());
                GuestController controller = new GuestController();
                controller.changeVisitorStatus(2, map, mAVVisitor.getId(), new FunctionCallback<AVBaseInfo<AVVisitor>>() {
                    @Override
                    public void done(AVBaseInfo<AVVisitor> avBaseInfo, AVException e) {
                        // The progress dialog closes before either outcome; on success the
                        // unchanged launch intent goes back with RESULT_OK and the screen closes.
                        dismissDialog();
                        if (avBaseInfo != null && avBaseInfo.isSuccess()) {
                            showToast("操作成功!");
                            setResult(RESULT_OK, getIntent());
                            finish();
                        } else {
                            LeanCloudUtils.showToast(getContext(), avBaseInfo, e);
                        }

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * The share result callbacks only log, except onError, which also shows a toast.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        LogUtils.d(TAG, platform.getName() + " onComplete  dev ");


    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        LogUtils.d(TAG, platform.getName() + " onError dev");
        showToast(R.string.error_share);

    }

    @Override
    public void onCancel(Platform platform, int i) {
        LogUtils.d(TAG, platform.getName() + " onCancel dev");
    }
}
