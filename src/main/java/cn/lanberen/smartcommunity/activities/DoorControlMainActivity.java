/*
 * Drives the door-control home screen: it checks the device's unique code with the server before
 * starting the Bluetooth unlock service, shows an advert banner, and handles the auto-unlock,
 * manual unlock, QR scan and record actions. onCreate runs findView, then initView (which builds
 * the Configuration and starts checkIMEI), then setEvent and getData. A successful check starts
 * the service through initData; a 404 sets isVerifyIMEI and offers to bind the code through
 * showDoorControlOverdue; other failures show an error state in mLoadView whose reload reruns the
 * check. The stored auto-lock preference lives in Configuration and is mirrored into the selected
 * state of the auto-unlock and unlock tiles on each onStart, forced off whenever Bluetooth is off.
 */
package cn.lanberen.smartcommunity.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.GuestController;
import cn.lanberen.smartcommunity.controller.HomeController;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;
import cn.lanberen.smartcommunity.entities.AdvertEntity;
import cn.lanberen.smartcommunity.fragment.GtsDialogFragment;
import cn.lanberen.smartcommunity.fragment.GtsOneBtnDialogFragment;
import cn.lanberen.smartcommunity.view.ImageHolderView;
import cn.lanberen.smartcommunity.widget.MyRelativeLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.brimelix.ndk.Configuration;

import java.util.ArrayList;
import java.util.List;

public class DoorControlMainActivity extends BaseActivity {

    private String TAG = DoorControlMainActivity.class.getSimpleName();

    @BindView(id = R.id.advert)
    private ConvenientBanner mConvenientBanner;
    private MyRelativeLayout mAutoLock;
    private MyRelativeLayout mScanQRCode;
    private MyRelativeLayout mUnLock;


    private ImageView mIvLock;
    private String mAddress;
    private LoadView mLoadView;
    private Configuration mConfigurationManager;
    /**
     * True after the server reported the code as not found; while true, every onClick first
     * re-shows the binding prompt. Cleared only after a successful binding.
     */
    private boolean isVerifyIMEI;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_control);
        initAppBarLayout();
        // Order matters: initView uses the views found here and creates mConfigurationManager,
        // which checkIMEI and onStart need, and setEvent needs mLoadView.
        findView();
        initView();
        setEvent();
        getData();
    }

    private void setEvent() {
        mIvPersonCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DoorControlMainActivity.this, DoorOpenLockSettingActivity.class));
            }
        });
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                // Reload reruns only the device-code check; the advert request is not repeated
                // here.
                checkIMEI();

            }
        });
    }

    private void findView() {
        mAutoLock = (MyRelativeLayout) findViewById(R.id.rly_autoUnLock);
        mScanQRCode = (MyRelativeLayout) findViewById(R.id.rly_scan_qrcode);
        mUnLock = (MyRelativeLayout) findViewById(R.id.rly_lock);
        mIvLock = (ImageView) findViewById(R.id.iv_lock);
        mLoadView = (LoadView) findViewById(R.id.load_view);

    }

    private void initView() {
        setTitle(R.string.door_control);
        if(getIntent() == null) {
            finish();
        } else {
            AVNeighborhood avNeighborhood = getIntent().getParcelableExtra("neighborhood");
            mIvPersonCenter.setImageResource(R.mipmap.icon_head_menu);
            mScanQRCode.setSelected(true);

            // Created before checkIMEI runs, since the check reads the unique code from it.
            mConfigurationManager = new Configuration(this);
            checkIMEI();
            if(avNeighborhood!=null) {
                mAddress = avNeighborhood.getAddress();
            }

        }

    }

    public void getData() {
        // Requests the advert list with argument 2; the reply arrives asynchronously on the
        // callback.
        new HomeController().getAdvert(2, new FunctionCallback<AVBaseInfo<List<AdvertEntity>>>() {
            @Override
            public void done(AVBaseInfo<List<AdvertEntity>> info, AVException e) {
                if (info != null && info.isSuccess()) {
                    List<AdvertEntity> result = info.getResult();
                    // A null or empty list leaves the banner without pages and shows no error.
                    if (result != null && result.size() > 0) {
                        ArrayList<String> mImages = new ArrayList<>();
                        for (AdvertEntity entity : result) {
                            mImages.add(entity.getUrl());
                        }
                        // Each advert URL becomes one page rendered by an ImageHolderView; the
                        // indicator drawables are given as unfocused then focused, centered
                        // horizontally.
                        mConvenientBanner.setPages(new CBViewHolderCreator<ImageHolderView>() {
                            @Override
                            public ImageHolderView createHolder() {
                                return new ImageHolderView();
                            }
                        }, mImages)
                                .setPageIndicator(new int[]{R.mipmap.icon_indicator, R.mipmap.icon_indicator_focused})
                                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                        mConvenientBanner.notifyDataSetChanged();
                    }
                } else {
                    // A network failure replaces the content with a NetworkErrorView in state 2;
                    // any other failure is only toasted.
                    if(LeanCloudUtils.isNetworkError(e)) {
                        mLoadView.loadComplete(2, new NetworkErrorView(getContext(), mLoadView), false);
                    } else {
                        LeanCloudUtils.showToast(getContext(), info, e);
                    }

                }
            }
        });
    }

    /**
     * 验证imei号
     */
    private void checkIMEI() {
        String imeiObj = mConfigurationManager.GetMobileUniqueCode();
        LogUtils.e(TAG, "IMEI bin ===" + imeiObj);
        AVCustomUser customUser = AVCustomUser.getCustomUser();
        // Without a unique code or a logged-in user the screen cannot work, so the activity
        // finishes immediately.
        if (imeiObj != null && customUser != null) {

            //调用 leancloud 云端接口
            new GuestController().checkMobileIMEI(customUser.getNhId(), imeiObj, new FunctionCallback<AVBaseInfo>() {
                @Override
                public void done(AVBaseInfo object, AVException e) {
                    if(object!= null && object.isSuccess()) {
                        LogUtils.d(TAG,"checkMobileIMEI  ok");
                        // On success the BLE lock service is started, and the loading view is
                        // cleared. If Bluetooth is off, the prompt is shown only
                        // while the fragment manager is not destroyed, since the reply can arrive
                        // after the activity is gone.
                        initData();
                        mLoadView.loadComplete(1, "");
                        if (!mConfigurationManager.VerifyBluetooth()) {
                            try {
                                if(!getSupportFragmentManager().isDestroyed()) {
                                    showDialog(DoorControlMainActivity.this);
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else {
                        if (e != null && e.getCode() == 404) {
                            // imei不存在
                            mConfigurationManager.SetisAutoLock(false);
                            isVerifyIMEI = true;
                            try {
                                if (getSupportFragmentManager() != null) {
                                    if(!getSupportFragmentManager().isDestroyed()) {
                                        showDoorControlOverdue(DoorControlMainActivity.this);
                                    }
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            mLoadView.loadComplete(1, "");
                        } else {
                            // Any other failure puts the load view in error state 2 with the value
                            // returned by the toast helper, and its reload listener retries this
                            // check.
                            mLoadView.loadComplete(2,LeanCloudUtils.showToast(getContext(),object,e));
                        }
                    }
                }
            });

        } else {
            LogUtils.e(TAG, "IMEI is illegal!");
            finish();
        }

    }

    /**
     * 启动蓝牙开锁服务
     */
    private void initData() {
        // The code is read again rather than passed in; autoNotify is only logged, and
        // StartBrimeLix is called only for a non-null code.
        String imeiObj = mConfigurationManager.GetMobileUniqueCode();

        if (imeiObj == null) {

            LogUtils.e(TAG, "IMEI is illegal!");
        } else {

            boolean autoNotify = mConfigurationManager.GetAutoNotify();
            LogUtils.d(TAG,"autoNotify bin== "+ autoNotify);

            mConfigurationManager.StartBrimeLix();

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Syncs the tiles with the stored preference. Example: Bluetooth on and stored true gives
        // auto selected and unlock unselected; Bluetooth off unselects both and clears a stored
        // true so it does not come back on the next start.
        boolean isAutoLock = mConfigurationManager.GetisAutoLock();

        if (mConfigurationManager.VerifyBluetooth() == false) {
            setAutoLockSelected(false);
            setUnlockSelected(false);

            if (isAutoLock) {
                mConfigurationManager.SetisAutoLock(false);
            }
        } else {
            setAutoLockSelected(isAutoLock);
            setUnlockSelected(isAutoLock ? false : true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner advances every 5000 ms only while resumed and is stopped again in onPause.
        mConvenientBanner.startTurning(5000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mConvenientBanner.stopTurning();
    }


    public boolean getAutoLockSelected() {
        return mAutoLock.isSelected();
    }

    public void setAutoLockSelected(boolean isAutoLock) {
        mAutoLock.setSelected(isAutoLock);
    }

    private void setUnlockSelected(boolean isOpen) {
        mUnLock.setSelected(isOpen);

    }

    /**
     * Returns true when Bluetooth is off, after trying to show the turn-on prompt; an exception
     * from showing the dialog is printed and does not change the result.
     */
    public boolean unBluetoothVerify() {
        boolean bluetoothOff = false;
        if (mConfigurationManager.VerifyBluetooth() == false) {
            try {
                showDialog(DoorControlMainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bluetoothOff = true;
            LogUtils.d(TAG, "isVerfyBluetooh  == false");

        }
        return bluetoothOff;
    }

    /**
     * 提示打开蓝牙
     *
     * @param mActivity
     */
    public void showDialog(Activity mActivity) throws Exception{
        //提示打开蓝牙
        final GtsOneBtnDialogFragment dialogFragment = GtsOneBtnDialogFragment
                .getInstance("温馨提示", "请先打开手机蓝牙功能，才能使用自动开锁", "", "去设置");
        // Shown through the given activity's framework fragment manager with tag "dialog".
        dialogFragment.show(mActivity.getFragmentManager(), "dialog");
        dialogFragment.setDialogClickListener(new GtsOneBtnDialogFragment.DialogClickListener() {
            @Override
            public void onRightClick(View view) {
                // This action string is the platform's Bluetooth settings screen.
                Intent intent_bluetooth = new Intent("android.settings.BLUETOOTH_SETTINGS");
                startActivity(intent_bluetooth);
                dialogFragment.dismiss();
            }
        });
    }

    /**
     * 验证imei提示
     *
     * @param mActivity
     */
    public void showDoorControlOverdue(Activity mActivity) {

        if(mActivity!= null && mActivity.getFragmentManager()!=null) {
            final GtsDialogFragment dialogFragment = GtsDialogFragment
                    .getInstance("温馨提示", getResources().getString(R.string.check_imei_info), "以后再说",
                            "立即验证");
            dialogFragment.show(mActivity.getFragmentManager(), "dialog");
            dialogFragment.setDialogClickListener(new GtsDialogFragment.DialogClickListener() {
                @Override
                public void onLeftClick(View v) {
                    dialogFragment.dismiss();
                }

                @Override
                public void onRightClick(View v) {
                    dialogFragment.dismiss();
                    // showDialog(false) and the dismissDialog call in the callback bracket the
                    // binding request.
                    showDialog(false);
                    String imeiObj = mConfigurationManager.GetMobileUniqueCode();
                    AVCustomUser customUser = AVCustomUser.getCustomUser();
                    new GuestController()
                            .bindingNewMobileIMEI(customUser.getNhId(), imeiObj, new FunctionCallback<AVBaseInfo>() {
                                @Override
                                public void done(AVBaseInfo avBaseInfo, AVException e) {
                                    dismissDialog();
                                    if (avBaseInfo != null && avBaseInfo.isSuccess()) {
                                        DoorControlMainActivity.this.showToast(R.string.opaerate_success);
                                        isVerifyIMEI = false;
                                    } else {
                                        LeanCloudUtils.showToast(getContext(), avBaseInfo, e);
                                    }

                                }
                            });
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // The binding prompt does not stop the click: the switch below still runs the chosen
        // action.
        if(isVerifyIMEI) {
            showDoorControlOverdue(this);
        }
        switch (v.getId()) {
            case R.id.rly_autoUnLock:
                //自动开关
                if (unBluetoothVerify() == false) {
                    boolean selected = getAutoLockSelected();
                    setAutoLockSelected(!selected);
                    mConfigurationManager.SetisAutoLock(selected ? false : true);
                    setUnlockSelected(selected);
                } else {
                    // With Bluetooth off both tiles are unselected and a stored true is cleared,
                    // the same reset that onStart applies.
                    setAutoLockSelected(false);
                    setUnlockSelected(false);
                    if (mConfigurationManager.GetisAutoLock()) {
                        mConfigurationManager.SetisAutoLock(false);
                    }
                }

                break;
            case R.id.rly_scan_qrcode:
                //扫描二维码
                DoorControlScanOpenLockActivity.startActivity(getContext(),mAddress);
                break;
            case R.id.rly_camera:
                //监控摄像头
                showToast(R.string.wait_developing);

                break;
            case R.id.rly_record:
                //开门记录
                DoorControlRecordActivity.startAct(getContext());
                break;
            case R.id.rly_lock:
                //解锁、关锁
                if (unBluetoothVerify() == false) {
                    // Manual unlock is ignored while auto-unlock is selected.
                    if (getAutoLockSelected() == false) {
                        if (mIvLock.isSelected()) {
                            mIvLock.setSelected(false);
                        }
                        mConfigurationManager.UnLock();
                        // The lock_open image shows at once and is replaced by the open_lock
                        // drawable 1000 ms later; mAutoLock only serves to post the delayed
                        // Runnable to the UI thread.
                        mAutoLock.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mIvLock.setBackgroundResource(R.drawable.open_lock);
                            }
                        }, 1000);
                        mIvLock.setBackgroundResource(R.mipmap.lock_open);

                    }
                } else {
                    setAutoLockSelected(false);
                    setUnlockSelected(false);
                    if (mConfigurationManager.GetisAutoLock()) {
                        mConfigurationManager.SetisAutoLock(false);
                    }
                }
                break;
        }
    }



}
