/*
 * Reads a QR code from the camera or from a picked image and binds the card it encodes to the
 * person and address passed in the intent. onResume registers this activity as the scan handler
 * and starts the camera, and onPause stops it. handleResult decrypts the scanned text through
 * mConfiguration, and a non-empty result opens a confirm dialog. The dialog's right button calls
 * GuestController.bindIDorICCard, which on success returns the address id with RESULT_OK. Rejected
 * codes, failed binds and dialog dismissals resume the preview, while mBinding holds it paused
 * during a bind request.
 */
package cn.lanberen.smartcommunity.activities;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.fragment.DefaultConfirmFragment;
import cn.lanberen.smartcommunity.fragment.DefaultOneConfirmFragment;
import cn.lanberen.lib.utils.LibCommonUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.GuestController;
import cn.lanberen.smartcommunity.utils.CommonUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.brimelix.ndk.Configuration;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * 门禁二维码扫描后的界面
 */
public class QRCodeScannerActivity extends BaseActivity implements ZXingScannerView
        .ResultHandler {
    private static final String TAG = "QRCodeScannerCodeActivity";
    /**
     * Intent extra keys read in initView. KEY_TYPE is the person type that getTypeStr maps,
     * KEY_NAME is the remark name, KEY_ADDRESS is the display text, and KEY_ADDRESS_ID is sent to
     * the bind call and returned on success.
     */
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_NAME = "key_name";
    public static final String KEY_ADDRESS = "key_address";
    public static final String KEY_ADDRESS_ID = "key_address_id";

    /**
     * Passed to CommonUtils.startMedia and matched in onActivityResult to recognise a picked
     * image.
     */
    private static final int REQUEST_CHOOSE_IMAGE = 5;

    @BindView(id = R.id.zxing_scanner_view)
    private ZXingScannerView mScannerView;

    private int mType;
    private String mRemark_name;
    private String mAddressId;
    private String mAddressStr;
    /**
     * Created in initView and used by handleResult to decrypt scanned text.
     */
    Configuration mConfiguration;
    private DefaultConfirmFragment dialogFragment;
    /**
     * Set by the dialog's right button and cleared when the bind call fails.
     */
    private boolean mBinding;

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
        // The permission check only shows a notice; the camera is started below either way.
        checkCameraPermission();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan
        // results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    private void setEvent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_person_center:
                // The icon set to icon_photos in initView opens an image picker, and the image
                // returns in onActivityResult.
                CommonUtils.startMedia(this, REQUEST_CHOOSE_IMAGE);
                break;
        }
    }

    private void checkCameraPermission() {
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

    private void initView() {
        setTitle(R.string.scanner_code);
        AVUser currentUser = AVUser.getCurrentUser();
        Intent intent = getIntent();
        // Without a logged-in user or an intent, the screen closes before the extras and
        // mConfiguration are set.
        if (currentUser == null || intent == null) {
            finish();
        } else {
            // A missing type defaults to 0, which getTypeStr maps to an empty string.
            mType = intent.getIntExtra(KEY_TYPE, 0);
            mRemark_name = intent.getStringExtra(KEY_NAME);
            mAddressId = intent.getStringExtra(KEY_ADDRESS_ID);
            mAddressStr = intent.getStringExtra(KEY_ADDRESS);
            mConfiguration = new Configuration(this);
            mIvMessage.setVisibility(View.GONE);
            mIvPersonCenter.setImageResource(R.mipmap.icon_photos);
        }
    }

    /**
     * The scanner view pauses after delivering a result, so paths that end a scan without leaving
     * the screen call this to re-arm it.
     */
    public void resumeCameraPreview() {
        mScannerView.resumeCameraPreview(this);
    }

    @Override
    public void handleResult(final com.google.zxing.Result rawResult) {

        String deviceSN = rawResult.getText();
        // Empty text is ignored, and the preview is not resumed.
        if (TextUtils.isEmpty(deviceSN)) return;
        LogUtils.d(TAG, "deviceSN length : " + deviceSN.length() + ",deviceSN=" + deviceSN);

        try {
            // Besides an exception, an empty decrypted string is also rejected as an unreadable
            // code.
            String cardStr = mConfiguration.aesDecString(deviceSN);
            if (TextUtils.isEmpty(cardStr)) {
                resumeCameraPreview();
                showToast(R.string.error_code);
            } else {
                showDialogFragment(cardStr);
                LogUtils.d(TAG, "cardStr length : " + cardStr.length());
            }
        } catch (Exception e) {
            // Any exception from decryption is printed, then scanning resumes with an error toast.
            e.printStackTrace();
            resumeCameraPreview();
            showToast(R.string.error_code);
        }
    }

    /**
     * 类型转换为文字
     */
    public String getTypeStr(int type) {
        // Types outside 1 to 3 return an empty string, which showDialogFragment treats as missing
        // data.
        String types = "";
        switch (type) {
            case 1:
                types = "老人";
                break;
            case 2:
                types = "儿童";
                break;
            case 3:
                types = "其它";
                break;
        }
        return types;
    }

    public void showDialogFragment(final String cardStr) {

        dialogFragment = new DefaultConfirmFragment();
        dialogFragment.setTitle("温馨提示");
        dialogFragment.setLeftButton("暂无需要");
        dialogFragment.setRightButton("现在去认证");

        // All three display values must be non-empty. Otherwise the method logs them and returns
        // before the dialog is shown or any listener is attached.
        if (TextUtils.isEmpty(mRemark_name) || TextUtils.isEmpty(getTypeStr(mType)) || TextUtils.isEmpty(mAddressStr)) {
            LogUtils.d(TAG, "empty = " + mRemark_name + "," + mType + "," + getTypeStr(mType) + "," + mAddressStr);
            return;
        }

        dialogFragment.setContent(Html.fromHtml(getString(R.string
                .door_control_dialog_content, mRemark_name, getTypeStr(mType), mAddressStr)));
        dialogFragment.show(getSupportFragmentManager(), "dialog");

        dialogFragment.setOnClickListener(new DefaultConfirmFragment.OnClickListener() {
            @Override
            public void onLeftClick() {
                dialogFragment.dismiss();
                resumeCameraPreview();
            }

            @Override
            public void onRightClick() {
                // The flag must be set before dismiss, because dismiss fires the dismiss listener,
                // which would otherwise resume scanning during the bind call.
                mBinding = true;
                dialogFragment.dismiss();
                choiceAuthorized(cardStr);
            }
        });

        // Scanning resumes whenever the dialog closes, including by back press or an outside
        // touch, unless a bind request is in progress.
        dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!mBinding) {
                    resumeCameraPreview();
                }
            }
        });
    }

    /**
     * 获取返回的类型
     * 卡类型 1 IC卡 2 ID卡
     */
    public int getCardType(String cardStr) {
        //卡号长度 > 11 位 id 卡，否，则反之
        return (cardStr.length() > 11) ? 2 : 1;
    }

    public void choiceAuthorized(String cardStr) {

        GuestController mGuestController = new GuestController();
        // getCardType sends 2 for card strings longer than 11 characters and 1 otherwise; for
        // example, 12 characters gives 2. On success, choiceId carries mAddressId back to the
        // caller.
        mGuestController.bindIDorICCard(cardStr, getCardType(cardStr), mType, mRemark_name,
                mAddressId, new FunctionCallback<AVBaseInfo>() {
                    @Override
                    public void done(AVBaseInfo baseInfo, AVException e) {
                        if (baseInfo != null && baseInfo.isSuccess()) {
                            showToast(R.string.opaerate_success);
                            Intent intent = new Intent();
                            intent.putExtra("choiceId", mAddressId);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // Clearing the flag lets later dialog dismissals resume scanning
                            // again.
                            mBinding = false;
                            resumeCameraPreview();
                            LeanCloudUtils.showToast(getContext(), baseInfo, e);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick under REQUEST_CHOOSE_IMAGE is decoded, and the screen height in
        // pixels is passed along with the uri.
        if (requestCode == REQUEST_CHOOSE_IMAGE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            LogUtils.d(TAG, "uri " + uri.toString());
            ContentResolver cr = getContentResolver();
            try {
                final com.google.zxing.Result result = CommonUtils.decodeBitmap(uri, cr,
                        getResources().getDisplayMetrics().heightPixels);
                if (result != null) {
                    // The decoded code reaches handleResult after 1000 ms, so it takes the same
                    // decrypt, dialog and bind path as a camera scan.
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
                // Any exception while reading the picked image ends with this toast, and the
                // camera state is left unchanged.
                showToast("图片解析失败");
            }
        }
    }
}
