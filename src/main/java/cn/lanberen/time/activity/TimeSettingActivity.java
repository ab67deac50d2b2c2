/*
 * Device settings hub that opens the name, Wi-Fi and about screens, and unbinds the device after a
 * confirm dialog. The device uuid arrives as an intent extra and is passed to the unbind call. On
 * a success status it signals a change on a content URI, toasts and closes; any other outcome
 * shows a failure toast.
 */
package cn.lanberen.time.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.lanberen.lib.controller.DataHelper;
import cn.lanberen.lib.fragment.DefaultConfirmFragment;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;

import com.avos.avoscloud.AVUser;
import com.ixvilio.rpcsdk.http.HttpClient;
import com.ixvilio.rpcsdk.http.bean.CommonData;

import rx.Subscriber;

/**
 * 设备设置首页界面
 */
public class TimeSettingActivity extends BaseActivity {
    private static final String TAG = TimeSettingActivity.class.getSimpleName();
    /**
     * Extra key the caller must use to pass the device uuid.
     */
    public static final String KEY_UUID = "key_uuid";
    /**
     * Stays null when the extra is absent; it is passed unchanged to unBindDevice.
     */
    private String mUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_setting);
        initAppBarLayout();
        initView();
        setEvent();
    }

    private void setEvent() {

    }

    private void initView() {
        setTitle(cn.lanberen.youzan.R.string.setting);

        AVUser currentUser = AVUser.getCurrentUser();

        // With no signed-in user the screen closes before the uuid is read.
        if (currentUser == null) {
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            mUuid =  intent.getStringExtra(KEY_UUID);
        }

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.lly_set_name:
                intent = new Intent(getContext(), TimeNameActivity.class);
                startActivity(intent);
                break;
            case R.id.lly_wifi_setting:
                intent = new Intent(getContext(), WifiSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.lly_about:
                intent = new Intent(getContext(), TimeAboutActivity.class);
                startActivity(intent);
                break;
            case R.id.lly_unbind_device:
                showDialogFragment();
                break;
            default:
                break;
        }
    }

    /**
     * Only the right (confirm) button unbinds; the left button just closes the dialog.
     */
    private void showDialogFragment() {
        final DefaultConfirmFragment dialogFragment = new DefaultConfirmFragment();
        dialogFragment.setContent("您确认要解绑这台设备？");
        dialogFragment.setTitle("温馨提示");
        dialogFragment.setLeftButton(getString(cn.lanberen.youzan.R.string.cancel));
        dialogFragment.setRightButton(getString(cn.lanberen.youzan.R.string.confirm));
        dialogFragment.setOnClickListener(new DefaultConfirmFragment.OnClickListener() {
            @Override
            public void onLeftClick() {
                dialogFragment.dismiss();
            }

            @Override
            public void onRightClick() {
                dialogFragment.dismiss();
                unbindDevice();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "DefaultConfirmFragment");
    }

    public void unbindDevice() {
        // The password is the phone number minus its first three characters; for 13800000000 it is
        // "00000000". A number shorter than three characters makes substring throw.
        String phoNo = AVUser.getCurrentUser().getMobilePhoneNumber();
        String pwd = phoNo.substring(3, phoNo.length());
        showDialog(false);
        HttpClient.unBindDevice(new Subscriber<CommonData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                showToast(R.string.unbind_fail);
            }

            @Override
            public void onNext(CommonData commonData) {
                dismissDialog();
                Log.d("bin", "commonData =" + commonData.getStatus());

                // Success means the status equals the success_text string resource; any other
                // status, null included, counts as failure.
                if (TextUtils.equals(getString(R.string.success_text), commonData.getStatus())) {
                    // Signals a change on this URI through DataHelper before the screen closes.
                    DataHelper.notifyDataSetChange(getContext(),
                            "content://cn.lanberen.smartcommunity/lpp/device/disc/info/change");
                    showToast(R.string.opaerate_success);
                    // Closes settings only on success; after a failure the user stays here and can
                    // retry.
                    finish();
                } else {
                    showToast(R.string.unbind_fail);
                }
            }
        }, phoNo, pwd, mUuid);

    }
}
