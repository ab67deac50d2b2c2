/*
 * Shows a scannable code image for opening a lock, generated from the signed-in user's nickname,
 * phone number and an address string. The caller passes that string as an intent extra. initData
 * reads it together with the current AVCustomUser, feeds all three into a Configuration profile,
 * and displays the bitmap it returns. The activity closes itself if no user is signed in.
 * getNhIdAddress renders the same image, but it first looks up a neighborhood by id and uses that
 * neighborhood's address.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.NeighborhoodController;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.brimelix.ndk.Configuration;

/**
 * 扫描开锁
 */
public class DoorControlScanOpenLockActivity extends BaseActivity {

    private static final String TAG = DoorControlScanOpenLockActivity.class.getSimpleName();
    /**
     * Intent extra key for the string that initData passes to setUserProfile as the address.
     */
    private static final String KEY_ADDRESS = "key_address";
    private ImageView mImageView;

    /**
     * The nhId argument is stored under KEY_ADDRESS, and initData uses it unchanged as the
     * address.
     */
    public static void startActivity(Context context, String nhId) {
        Intent intent = new Intent(context, DoorControlScanOpenLockActivity.class);
        intent.putExtra(KEY_ADDRESS, nhId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_control_scan_open_lock);
        initAppBarLayout();

        initView();
        // findView must run before initData, because initData writes the generated bitmap into
        // mImageView.
        findView();
        initData();
        setEvent();
    }

    private void setEvent() {
    }

    @Override
    public void onClick(View v) {
    }

    private void initView() {
        setTitle("扫描开锁");
    }

    private void initData() {
        AVCustomUser customUser = AVCustomUser.getCustomUser();
        // Without a signed-in user the activity finishes at once and shows no code.
        if (customUser != null && getIntent() != null) {
            String address = getIntent().getStringExtra(KEY_ADDRESS);
            String phoneStr = customUser.getMobilePhoneNumber();
            String name = customUser.getNickName();
            Configuration configuration = new Configuration(this);
            LogUtils.d(TAG, "address= " + address + ",phoneStr =" + phoneStr + ",name =" + name);
            configuration.setUserProfile(name, phoneStr, address, "0000");
            Bitmap twoDCodeData = configuration.getTwoDCodeData();
            // A null bitmap leaves the ImageView blank, with no error shown.
            if (twoDCodeData != null) {
                mImageView.setImageBitmap(twoDCodeData);
            }
        } else {
            finish();
        }
    }

    private void findView() {
        mImageView = (ImageView) findViewById(R.id.iv_san_qrcode);
    }

    /**
     * Fetches the neighborhood detail for the given id. On success with a signed-in user, it
     * builds the code from the neighborhood's address; on failure it shows a toast.
     */
    private void getNhIdAddress(String nhld) {
        NeighborhoodController.getNhDetail(nhld, new FunctionCallback<AVBaseInfo<AVNeighborhood>>() {
            @Override
            public void done(AVBaseInfo<AVNeighborhood> object, AVException e) {
                try {
                    if (object != null && object.isSuccess()) {
                        AVCustomUser user = AVCustomUser.getCustomUser();
                        if (object.getResult() != null && user != null) {
                            String address = object.getResult().getAddress();
                            String phoneStr = user.getMobilePhoneNumber();
                            String name = user.getNickName();
                            Configuration configuration = new Configuration(DoorControlScanOpenLockActivity.this);
                            configuration.setUserProfile(name, phoneStr, address, "0000");
                            Bitmap twoDCodeData = configuration.getTwoDCodeData();
                            if (twoDCodeData != null) {
                                mImageView.setImageBitmap(twoDCodeData);
                            }
                        }
                    } else {
                        LeanCloudUtils.showToast(getContext(), object, e);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }
}
