/*
 * Shows the signed-in AVUser's profile (phone, nickname, gender, avatar) and lets the user edit
 * it. Each change is put on the current AVUser and saved on a background thread by updateInfor.
 * onClick branches by view id to edit dialogs, other screens, a logout confirmation, or a
 * camera-or-gallery chooser. The avatar flow is a chain of activity results: the chooser returns
 * under PHOTO, the picked file goes to a system crop returning under CROP, and the cropped file is
 * shrunk, uploaded as an AVFile and its URL stored as "avatar". avatarPath and imgNewPath carry
 * file paths between these steps and survive recreation through the saved state.
 */
package cn.lanberen.usercenter.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.base.BaseApplication;
import cn.lanberen.lib.fragment.DefaultConfirmFragment;
import cn.lanberen.lib.utils.BitmapUtils;
import cn.lanberen.lib.utils.DateUtils;
import cn.lanberen.lib.utils.FileUtils;
import cn.lanberen.lib.utils.LibCommonUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.usercenter.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.usercenter.fragment.SimpleEditTextFragment2;
import cn.lanberen.usercenter.fragment.SimpleEditTextFragment3;
import cn.lanberen.usercenter.utils.ImageLoader1;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 用户信息
 */
public class UserInforActivity extends BaseActivity implements View.OnClickListener {

    /**
     * mTvNiceName and mTvNicename are both bound to R.id.tv_nice_name in findView, so they refer
     * to one view.
     */
    private TextView mTvNiceName;
    private ImageView mIvHeadImg;
    private TextView mTvNicename;
    private TextView mTvGender;
    private TextView mTvGsdno;
    private TextView mTvArea;
    private TextView mPhone;
    private RelativeLayout mRlName;
    private String TAG = "UserInforActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pending camera and crop paths are restored before any result is delivered, because
        // onActivityResult reads them.
        if (savedInstanceState != null) {
            avatarPath = savedInstanceState.getString("avatar_path");
            imgNewPath = savedInstanceState.getString("img_new_path");
        }
        setContentView(R.layout.activity_user_infor);
        initAppBarLayout();
        // findView must run before initView and setEvent, which use the bound views.
        findView();
        initView();
        setEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera writes to avatarPath and the crop to imgNewPath while this screen may be recreated.
        outState.putString("avatar_path", avatarPath);
        outState.putString("img_new_path", imgNewPath);
    }

    private void findView() {
        mTvNiceName = (TextView) findViewById(R.id.tv_nice_name);
        mIvHeadImg = (ImageView) findViewById(R.id.iv_head_img);
        mTvNicename = (TextView) findViewById(R.id.tv_nice_name);
        mRlName = (RelativeLayout) findViewById(R.id.rl_name);
        mTvGender = (TextView) findViewById(R.id.tv_gender);
        mTvGsdno = (TextView) findViewById(R.id.tv_gsdno);
        mTvArea = (TextView) findViewById(R.id.tv_area);
        mPhone = (TextView) findViewById(R.id.tv_phone_number);
    }

    private void initView() {
        setTitle(R.string.user_infor);
        mIvMessage.setVisibility(View.GONE);
        mIvPersonCenter.setVisibility(View.GONE);
        AVUser user = AVUser.getCurrentUser();
        // With no signed-in user the screen shows a re-login toast and backs out, and none of the
        // fields below are filled.
        if (user == null) {
            showToast(R.string.re_login);
            onBackPressed();
        } else {
            LogUtils.d(TAG, "" + user.toString());
            mPhone.setText(LibCommonUtils.mobileFourHide(user.getMobilePhoneNumber()));
            if (!TextUtils.isEmpty(user.getString("nickName"))) {
                mTvNicename.setText(user.getString("nickName"));
            }
            if (!TextUtils.isEmpty(user.getString("avatar"))) {
                ImageLoader1.getInstance().displayImage(user.getString("avatar"), mIvHeadImg);
            }
            // Gender codes 0, 1 and 2 map to the three fixed labels; any other value leaves the
            // layout's default text.
            if (user.getInt("gender") == 0) {
                mTvGender.setText("男");
            } else if (user.getInt("gender") == 1) {
                mTvGender.setText("女");
            } else if (user.getInt("gender") == 2) {
                mTvGender.setText("未知");
            }
        }
    }

    private void setEvent() {
        // Only the nickname row gets this activity as listener here, though onClick also branches
        // on other ids.
        mRlName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each id branch opens its own screen or dialog; ids not listed are ignored.
        if (v.getId() == R.id.identity_val) {
            startActivity(new Intent(this, IdentityValActivity.class));

        } else if (v.getId() == R.id.rl_check_sex) {
            // The dialog opens preset to the stored gender code; AVUser.getCurrentUser() is used
            // without a null check, so a signed-in user is required here.
            final SimpleEditTextFragment3 fragment3 = SimpleEditTextFragment3.getInstance(AVUser.getCurrentUser().getInt("gender"));
            fragment3.show(getSupportFragmentManager(), "showLockPassword");
            fragment3.setOnClickListener(new SimpleEditTextFragment3.OnClickListener() {
                @Override
                public void onConfirmClick(int type) {
                    // -1 means nothing was chosen: a toast is shown and the dialog stays open.
                    // Codes 0 and 1 update the label; any other code is still stored and saved but
                    // leaves the label unchanged.
                    if (type == -1) {
                        showToast(R.string.enter_isempty);
                        return;
                    } else if (type == 0) {
                        mTvGender.setText("男");
                    } else if (type == 1) {
                        mTvGender.setText("女");
                    }
                    // The code is put on the current user and saved in the background; the dialog
                    // closes without waiting for the save to finish.
                    AVUser user = AVUser.getCurrentUser();
                    user.put("gender", type);
                    updateInfor(user);
                    LogUtils.d(TAG, type + "");
                    fragment3.dismissAllowingStateLoss();
                }

                @Override
                public void onCancelClick(int type) {
                    fragment3.dismissAllowingStateLoss();
                }
            });
        } else if (v.getId() == R.id.rl_upload_avatar) {
            // The gallery pick goes in EXTRA_INTENT as the chooser's main target, while the camera
            // capture is offered through EXTRA_INITIAL_INTENTS; either result comes back under
            // PHOTO.
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            // createCameraIntent also sets avatarPath to the capture file, which the PHOTO branch
            // falls back to when the result carries no Uri.
            Intent chooser = createChooserIntent(createCameraIntent());

            chooser.putExtra(Intent.EXTRA_INTENT, i);

            startActivityForResult(chooser, PHOTO);
        } else if (v.getId() == R.id.rl_update_pwd) {
            Intent it = new Intent(this, RetrievePwdActivity.class);
            // The title is passed as a string resource id, an int, not as text.
            it.putExtra("title", R.string.update_pwd);
            startActivity(it);
        } else if (v.getId() == R.id.btn_logout) {
            final DefaultConfirmFragment dialogFragment = new DefaultConfirmFragment();
            dialogFragment.setTitle("温馨提示");
            dialogFragment.setContent(getResources().getString(R.string.sure_exit_logout));
            dialogFragment.setLeftButton("否");
            dialogFragment.setRightButton("是");
            dialogFragment.setOnClickListener(new DefaultConfirmFragment.OnClickListener() {
                @Override
                public void onLeftClick() {
                    dialogFragment.dismiss();
                }

                @Override
                public void onRightClick() {
                    // Other activities are popped first, then the application's reLogin runs, and
                    // the dialog is dismissed last.
                    mActivityStackManager.popAllActivityExceptCurrent(UserInforActivity.class);
                    BaseApplication.getInstance().reLogin();
                    dialogFragment.dismiss();
                }
            });
            dialogFragment.show(getSupportFragmentManager(), "logout");
        } else if (v.getId() == R.id.rl_name) {

            // The dialog opens prefilled with the nickname currently shown.
            final SimpleEditTextFragment2 fragment = SimpleEditTextFragment2.getInstance(this, mTvNiceName.getText().toString());
            fragment.show(getSupportFragmentManager(), "showLockPassword");
            fragment.setOnClickListener(new SimpleEditTextFragment2.OnClickListener() {
                @Override
                public void onConfirmClick(final String content) {
                    // Empty or whitespace-only input is refused with a toast and leaves the dialog
                    // open; for example "  " trims to "" and returns here.
                    if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                        showToast(R.string.enter_isempty);
                        return;
                    }
                    // The label changes at once, before the save finishes; a failed save shows a
                    // toast but does not restore the old text.
                    mTvNiceName.setText(content);
                    AVUser user = AVUser.getCurrentUser();
                    user.put("nickName", content);
                    updateInfor(user);
                    // A second background thread sets the username to the same text and saves the
                    // user again; errors there are only printed, with no toast.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AVUser user = AVUser.getCurrentUser();
                            user.setUsername(content);
                            try {
                                user.save();
                            } catch (AVException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    fragment.dismissAllowingStateLoss();

                }

                @Override
                public void onCancelClick(String content) {
                    fragment.dismissAllowingStateLoss();
                }
            });
        }
    }

    /**
     * 更新用户信息
     */
    private void updateInfor(final AVUser user) {
        // user.save() blocks, so it runs on a new thread; a failure is reported by posting a toast
        // back through runOnUiThread, while success gives no feedback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    user.save();
                } catch (final AVException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LeanCloudUtils.showToast(getContext(), e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Request codes that route onActivityResult: PHOTO for the chooser result, CROP for the crop
     * result.
     */
    private final int PHOTO = 1;
    private final int CROP = 2;

    /**
     * avatarPath is the camera output file chosen when the chooser is built; imgNewPath is where
     * the crop writes and what gets uploaded.
     */
    private String avatarPath;
    private String imgNewPath;

    /**
     * 返回图片，上传
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both cases act only on RESULT_OK; cancelling the chooser or the crop does nothing and
        // keeps the old avatar.
        switch (requestCode) {

            case PHOTO:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Uri result = null;
                        if (data != null && resultCode == Activity.RESULT_OK) {
                            result = data.getData();
                        }

                        String imgPath = null;

                        // A Uri means a gallery pick: file Uris give the path directly, and
                        // content Uris are resolved through MediaStore's DATA column. No Uri means
                        // the camera wrote to avatarPath.
                        if (result != null) {
                            if (result.getScheme().equals("file")) {
                                imgPath = result.getPath();
                            } else {
                                Cursor cursor = getContentResolver().query(result, null, null, null, null);
                                if (cursor != null) {
                                    // Only the first row is read; if the column is absent or the
                                    // read fails, imgPath stays null and the empty check below
                                    // stops the flow.
                                    cursor.moveToFirst();
                                    try {
                                        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                                        imgPath = cursor.getString(idx);
                                    } catch (Exception e) {
                                        LogUtils.d(TAG, "INPUT_FILE 获取图片失败");
                                    }
                                    cursor.close();
                                }
                            }
                        } else {
                            imgPath = avatarPath;
                        }

                        // Reached with no usable path, for example a content Uri without a DATA
                        // value; the user is asked to pick again.
                        if (TextUtils.isEmpty(imgPath)) {
                            showToast("操作异常，请重新选择图片！");
                            return;
                        }
                        // The crop target sits beside the source with an "s_" prefix on the base
                        // name: "/p/img.jpg" gives "img" and then "/p/s_img.jpg". Without a base
                        // name the crop writes over the source path.
                        String fileName = getFileName(imgPath);
                        if (!TextUtils.isEmpty(fileName)) {
                            imgNewPath = imgPath.replace(fileName, "s_" + fileName);
                            if (TextUtils.isEmpty(imgNewPath)) {
                                imgNewPath = imgPath;
                            }
                        } else {
                            imgNewPath = imgPath;
                        }
                        // crop starts the next activity; its result returns under CROP, which
                        // reads imgNewPath.
                        crop(new File(imgPath), new File(imgNewPath));

                        break;
                }

                break;

            case CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // The crop was told to write to imgNewPath, so a missing file means no image
                    // came back.
                    final File backFile = new File(imgNewPath);
                    if (!backFile.exists()) {
                        showToast("图片异常，无法获取截图");
                        return;
                    }
                    showDialog();
                    try {
                        // The cropped file goes through BitmapUtils.reduce with 200 by 200
                        // arguments and is written back over the same path before upload.
                        Bitmap bitmap = BitmapUtils.reduce(imgNewPath, 200, 200, false);
                        BitmapUtils.saveMyBitmap(bitmap, imgNewPath);
                        // The file is uploaded under the fixed name "photo.jpg". Only on a
                        // successful callback is its URL stored as "avatar", saved via updateInfor
                        // and shown; the progress dialog is dismissed on every callback path and
                        // on IOException.
                        final AVFile file = AVFile.withAbsoluteLocalPath("photo.jpg", imgNewPath);
                        file.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e != null) {
                                    dismissDialog();
                                    showToast("上传图片失败");
                                    return;
                                }
                                AVUser user = AVUser.getCurrentUser();
                                user.put("avatar", file.getUrl());
                                updateInfor(user);
                                ImageLoader1.getInstance().displayImage(file.getUrl(), mIvHeadImg);
                                LogUtils.d(TAG, file.getUrl());
                                dismissDialog();
                            }
                        });
                    } catch (IOException e) {
                        dismissDialog();
                        e.printStackTrace();
                        showToast("上传图片失败");
                    }
                }
                break;
            default:
                break;
        }
    }

    private Intent createChooserIntent(Intent... intents) {
        // The given intents appear as extra choices under a titled prompt; the caller adds the
        // main target through EXTRA_INTENT.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, getString(R.string.choice_photo));
        return chooser;
    }

    private Intent createCameraIntent() {
        Date date = new Date();
        // The capture file is named from the current time, to the second, in the "photo"
        // directory. Setting avatarPath here is what lets the PHOTO branch find the photo when the
        // result has no Uri.
        String outPutImgName = DateUtils.formatDate(date.getTime(), "yyyyMMddHHmmss") + ".jpg";
        File file = new File(FileUtils.getDirectory("photo"), outPutImgName);
        avatarPath = file.getPath();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("orientation", 0);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return cameraIntent;
    }

    /**
     * 裁切图片
     *
     * @param cropFile 要裁切的图片
     * @param newFile  新图片
     */
    public void crop(File cropFile, File newFile) {
        // Requests a square crop (aspectX and aspectY both 1) written to newFile. return-data
        // false keeps the image out of the result Intent, so the CROP branch reads the file
        // instead.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(cropFile), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁切宽高比
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile));
        intent.putExtra("noFaceDetection", true); // no face detection 人脸识别
        startActivityForResult(intent, CROP);
    }

    public String getFileName(String pathandname) {

        // Returns the text between the last "/" and the last ".", so "/p/img.jpg" gives "img". It
        // returns null for empty input or when either character is missing, as in "img.jpg".
        if (TextUtils.isEmpty(pathandname)) {
            return null;
        }
        int start = pathandname.lastIndexOf("/");
        int end = pathandname.lastIndexOf(".");
        if (start != -1 && end != -1) {
            return pathandname.substring(start + 1, end);
        } else {
            return null;
        }

    }

}
