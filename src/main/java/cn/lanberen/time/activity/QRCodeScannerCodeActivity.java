/*
 * Reads a QR code from the camera, or decodes one from an image picked in the gallery, and passes
 * its text as key_uuid to TimeDeviceLoadingActivity, started for a result. The camera runs only
 * between onResume and onPause, where this activity is registered as the scanner's result handler.
 * handleResult is reached either from the scanner or, one second after decoding, from a picked
 * image. Without a logged-in user the activity finishes at once.
 */
package cn.lanberen.time.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.smartcommunity.fragment.DefaultOneConfirmFragment;
import cn.lanberen.lib.utils.LibCommonUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.utils.CommonUtils;

import com.avos.avoscloud.AVUser;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * 二维码扫描
 */
public class QRCodeScannerCodeActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    /**
     * Request code for the device-loading screen; its result only reaches the log line in
     * onActivityResult.
     */
    private final static int REQUEST_CODE = 5;
    private static final int REQUEST_CHOOSE_IMAGE = 6;
    private static final String TAG = "QRCodeScannerCodeActivity";

    @BindView(id = R.id.zxing_scanner_view)
    private ZXingScannerView mScannerView;

    /**
     * The phone number without its first three characters, e.g. "abcdefg" gives "defg"; the number
     * needs at least three characters or substring throws.
     */
    private String mPwd;
    private String mPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_time_code_scanner);
        initAppBarLayout();
        initView();
        setEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission check only shows a warning dialog; the camera is started either way.
        checkCameraPermission();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here balances the start in onResume, so the camera is released whenever the
        // activity leaves the foreground.
        mScannerView.stopCamera();
    }


    private void setEvent() {
    }

    private void initView() {
        setTitle(R.string.bind_device);
        AVUser currentUser = AVUser.getCurrentUser();
        if (currentUser == null) {
            finish();
        } else {
            mPhoneNumber = currentUser.getMobilePhoneNumber();
            mPwd = mPhoneNumber.substring(3, mPhoneNumber.length());
            // The app bar's message icon is hidden and its person-center icon shows a photos
            // image; onClick turns that icon into the gallery button.
            mIvMessage.setVisibility(View.GONE);
            mIvPersonCenter.setImageResource(R.mipmap.icon_photos);
        }
        ((LoadView) findViewById(R.id.load_view)).loadComplete(1, "");
    }

    @Override
    public void onClick(View v) {
        // Opens the system picker for any image type; the chosen image comes back to
        // onActivityResult under REQUEST_CHOOSE_IMAGE.
        if (v.getId() == cn.lanberen.youzan.R.id.iv_person_center) {
            startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_CHOOSE_IMAGE);
        }
    }

    public void resumeCameraPreview() {
        mScannerView.resumeCameraPreview(this);
    }

    @Override
    public void handleResult(Result rawResult) {
        // The decoded text is used unchanged as the device identifier; empty text is ignored.
        String deviceSN = rawResult.getText();
        if (!TextUtils.isEmpty(deviceSN)) {
            LogUtils.d(TAG, "deviceSN : " + deviceSN.length() + ",deviceSN=" + deviceSN);
            Intent intent = new Intent(getContext(), TimeDeviceLoadingActivity.class);
            intent.putExtra("key_uuid", deviceSN);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "onActivityResult =" + resultCode);
        if (requestCode == REQUEST_CHOOSE_IMAGE && resultCode == RESULT_OK) {
            // data is only read for a successful picker result, which carries the chosen image's
            // Uri.
            Uri uri = data.getData();
            LogUtils.d(TAG, "uri " + uri.toString());
            ContentResolver cr = getContentResolver();
            try {
                // The screen height in pixels goes to the decoder with the Uri and resolver; a
                // null result means no code was found, while any exception shows a parse-failure
                // toast.
                final Result result = CommonUtils.decodeBitmap(uri, cr, QRCodeScannerCodeActivity.this.getResources().getDisplayMetrics().heightPixels);
                if (result != null) {
                    // After a one-second delay on the current thread's Handler, the decoded result
                    // takes the same path as a camera scan.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleResult(result);
                        }
                    }, 1000);
                } else {
                    showToast("图片中未识别到二维码");
                }
            } catch (Exception e) {
                showToast("图片解析失败");
            }
        }
    }

    /**
     * 检查是否拥有照相权限
     */
    private void checkCameraPermission() {
        // When the permission is missing, a one-button dialog asks the user to check it; the
        // permission is not requested here, and confirm only dismisses the dialog, with state loss
        // allowed.
        boolean isExist = LibCommonUtils.checkPermissionExist(this, Manifest.permission.CAMERA);
        if (!isExist) {
            final DefaultOneConfirmFragment confirm = new DefaultOneConfirmFragment();
            confirm.setText("温馨提示", "无法获取摄像头数据，请检查是否已经打开摄像头权限。", "确定");
            confirm.show(getSupportFragmentManager(), "noPermissionDialog");
            confirm.setOnClickListener(new DefaultOneConfirmFragment.OnClickListener() {
                @Override
                public void onConfirmClick() {
                    confirm.dismissAllowingStateLoss();
                }
            });
        }
    }
}
