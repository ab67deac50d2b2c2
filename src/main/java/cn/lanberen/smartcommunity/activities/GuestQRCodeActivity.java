/*
 * Shows a visitor's greeting, visit details and pass QR code, saves the shown card as a JPEG file,
 * and lets the user send it to the visitor. onCreate wires the views, and getData fills them from
 * the "visitor" and "neighborhood" intent extras, drawing the code bitmap through Configuration;
 * it closes the screen when there is no device unique code or no intent. The first time the window
 * gains focus, setQRCode snapshots the root layout with the bottom bar and divider hidden, and
 * setNewBitmap saves it, leaving the file path in mBmpPath. The submit button opens a
 * ShareFragment whose image options share that path and whose message option shares a link built
 * from mQRCodeId.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.fragment.ShareFragment;
import cn.lanberen.lib.utils.DateUtils;
import cn.lanberen.lib.utils.FileUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.entities.AVVisitor;
import cn.lanberen.utils.ShareSdkUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.brimelix.ndk.Configuration;

import java.io.File;
import java.util.HashMap;

public class GuestQRCodeActivity extends BaseActivity implements View.OnClickListener,PlatformActionListener {

    private static String TAG = GuestQRCodeActivity.class.getSimpleName();
    public static final String GUEST_URL = "http://share.example/i/";
    @BindView(id = R.id.lly_root)
    private LinearLayout mLlyQRCode;
    private ImageView mImg_qrCode;
    private Button mSubmitBtn;
    /**
     * Visitor id appended to GUEST_URL in the message share.
     */
    private String mQRCodeId;
    /**
     * Set after the first capture so later focus changes, such as returning from the share dialog,
     * do not rebuild and rewrite the image.
     */
    private boolean isGetQRCode;
    /**
     * Path of the saved JPEG used by the image shares; it stays null until the window has first
     * gained focus.
     */
    private String mBmpPath;
    private TextView mTvName;
    private TextView mTvContent;
    private ShareSdkUtils mShareSdkUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_qr_code);
        initAppBarLayout();
        findView();
        initView();
        setEvent();
        getData();
        mShareSdkUtils = new ShareSdkUtils(getContext());
    }

    private void findView() {
        mImg_qrCode = (ImageView) findViewById(R.id.img_qrCode);

        mSubmitBtn = (Button) findViewById(R.id.btnSubmit);

        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvContent = (TextView) findViewById(R.id.tv_content);
    }

    private void initView() {
        setTitle("访客详情");
        mSubmitBtn.setText("发送给访客");
    }

    private void setEvent() {
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mShareSdkUtils.stopShareSdk();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                final ShareFragment fragment = new ShareFragment();
                fragment.show(getSupportFragmentManager(), "share");
                // Captured so the anonymous listener can hand the activity, which also implements
                // PlatformActionListener, to each share call.
                final GuestQRCodeActivity activity = this;
                fragment.setDialogClickListener(new ShareFragment.OnClickListener() {
                    @Override
                    public void onQqClick() {
                        mShareSdkUtils.shareQQ_ImagePath(mBmpPath, activity);
                    }

                    @Override
                    public void onWeChatClick() {
                        mShareSdkUtils.shareWeChat_ImagePath(mBmpPath, "访客二维码",activity);
                    }

                    @Override
                    public void onMessageClick() {
                        // The shared text is the message string, then GUEST_URL followed by the
                        // visitor id, all inside angle brackets, so an id of abc ends the text
                        // with the base URL plus abc and a closing bracket.
                        mShareSdkUtils.shareMessage_Test(getString(R.string.guest_code_share_message) + "<" + GUEST_URL + mQRCodeId + ">" , activity);
                    }
                });
                break;
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        LogUtils.d(TAG, platform.getName() + " onComplete  bin ");
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        LogUtils.d(TAG, platform.getName() + " onError bin");
        // Only errors reach the user as a toast; completion and cancel are just logged.
        showToast(R.string.error_share);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        LogUtils.d(TAG, platform.getName() + " onCancel bin");
    }

    public void getData() {
        Configuration configuration = new Configuration(this);
        String IMEI = configuration.GetMobileUniqueCode();
        Intent intent = getIntent();
        // Both a device code and the launching intent are required; otherwise the error is logged
        // and the screen closes.
        if (IMEI != null && intent != null) {
            // 生成访客二维码
            AVVisitor visitor = intent.getParcelableExtra("visitor");
            String neighborhood = intent.getStringExtra("neighborhood");
            String format = "yyyy年MM月dd日";
            // Human-readable date for the content text, separate from the compact stamp used for
            // the code below.
            String formatDate = DateUtils.formatDate(visitor.getTime(), format);

            // A value of 1 gives the greeting suffix 先生; any other value, for example 0 or 2,
            // gives 女士.
            mTvName.setText("您好，" + visitor.getVistorname() + (visitor.getVisitortemale() == 1 ? "先生" : "女士"));
            mTvContent.setText(Html.fromHtml(getString(R.string.guest_code_content, formatDate, neighborhood)));
            mQRCodeId = visitor.getId();

            LogUtils.d(TAG, "visitor= " + visitor);
            // Minute-precision stamp of 12 digits (year, month, day, hour, minute) passed to
            // getVisitDCodeData as the visit time.
            String formatDate1 = DateUtils.formatDate(visitor.getTime(), "yyyyMMddHHmm");
            LogUtils.d(TAG, "formatDate1= " + formatDate1);

            Bitmap bmp = configuration.getVisitDCodeData(visitor.getVisitorname(), "", visitor.getVisitortemale() + "", "", formatDate1);
            LogUtils.d(TAG, "bmp = " + bmp);

            // A null bitmap leaves the image view as the layout defines it.
            if (bmp != null) {
                mImg_qrCode.setImageBitmap(bmp);
            }


        } else {
            Log.e(TAG, "IMEI is illegal!");
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // By the time the window gains focus the layout has been measured and drawn, so the
        // drawing cache holds real content.
        if (!isGetQRCode && hasFocus) {
            setQRCode();
        }

    }

    private void setQRCode() {
        View linearLayout = findViewById(R.id.layout_bottom);
        View line = findViewById(R.id.line);
        // INVISIBLE hides the bottom bar and divider from the snapshot while keeping their space,
        // so the captured layout does not shift; both are made visible again after saving.
        linearLayout.setVisibility(View.INVISIBLE);
        line.setVisibility(View.INVISIBLE);
        mLlyQRCode.setDrawingCacheEnabled(true);
        mLlyQRCode.buildDrawingCache();
        // Taken while the drawing cache is enabled, because disabling it afterwards releases the
        // cached bitmap.
        Bitmap bitmap1 = Bitmap.createBitmap(mLlyQRCode.getDrawingCache());
        //获取路径
        mBmpPath = setNewBitmap(bitmap1);
        mLlyQRCode.setDrawingCacheEnabled(false);
        linearLayout.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        isGetQRCode = true;
    }

    public String setNewBitmap(Bitmap bitmap1) {

        // A new ARGB bitmap starts transparent; filling it white first means any transparent areas
        // of the capture come out white in the JPEG, which has no alpha.
        Bitmap bitmap = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        canvas.drawColor(Color.WHITE);

        //定制绘图画笔
        Paint paint = new Paint();

        //画资源文件
        canvas.drawBitmap(bitmap1, 0, 0, paint);

        canvas.save();

        // Always written to guest_code.jpg in the "share" directory, so each capture replaces the
        // previous file; the returned string becomes mBmpPath.
        return FileUtils.saveBitmap(FileUtils.getDirectory("share") + File.separator + "guest_code.jpg", bitmap, Bitmap.CompressFormat.JPEG);
    }
}
