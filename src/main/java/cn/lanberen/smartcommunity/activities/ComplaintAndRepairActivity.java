/*
 * Lets a signed-in resident file a complaint or praise, a repair request, or an advice or consult
 * message for the neighborhood carried in the launching intent, with up to four photos. onCreate
 * reads the intent, binds views, fills in contact and room details, then wires listeners. Each
 * photo slot opens a camera-or-gallery chooser with the slot number as its request code; the
 * result is shrunk, saved as WebP and uploaded with AVFile, and its thumbnail URL is kept in
 * mUrlMap under that number. Submit joins those URLs, maps the selected button to a subtype via
 * mActivityType and passes everything to RepairController.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.utils.BitmapUtils;
import cn.lanberen.lib.utils.DateUtils;
import cn.lanberen.lib.utils.FileUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.RepairController;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;
import cn.lanberen.smartcommunity.entities.AVRepair;
import cn.lanberen.smartcommunity.entities.AVRoom;
import cn.lanberen.smartcommunity.fragment.SimpleEditTextFragment4;
import cn.lanberen.smartcommunity.utils.CommonUtils;
import cn.lanberen.smartcommunity.widget.BadgeView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

/**
 * 投诉表扬
 */

public class ComplaintAndRepairActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The type extra read by initData. initView, getChoiceType, getRecordType and the hint
     * switching in onClick branch on the values 0, 1 and 2, and any other value matches none of
     * those branches.
     */
    public static final String ACTIVITY_TYPE_EXTRA = "activity_type";
    public static final int C_TYPE_EXTRA = 0;
    public static final int R_TYPE_EXTRA = 1;
    public static final int ADVICE_TYPE_EXTRA = 2;
    public static final int PROPERTY_TYPE_EXTRA = 3;

    private static String TAG = ComplaintAndRepairActivity.class.getSimpleName();

    private TextView mTvNickName;
    private TextView mTvContactPhone;
    private TextView mTvLocationContent;
    private TextView mTvFontNumber;

    private Button mBtnComplaint;
    private Button mBtnPraise;
    private Button mBtnSubmit;
    private Button mBtnAdvice;
    private EditText mEtAdviceContent;

    private ImageView mOne_picture;
    private ImageView mTwo_picture;
    private ImageView mThree_picture;
    private ImageView mFour_picture;

    /**
     * Path of the file the camera intent writes to. It is reassigned every time chooserIntent
     * builds a chooser, so only the latest launch's path is held. onActivityResult falls back on
     * it when the result carries no Uri.
     */
    private String avatarPath;

    /**
     * Request codes 1 to 4 are also slot numbers: slot n uses mImageViews[n - 1], mBadgeView[n -
     * 1] and the mUrlMap key n, which is why the badge listener writes key j + 1 for index j.
     */
    private final int PHOTO_ONE = 1;
    private final int PHOTO_TWO = 2;
    private final int PHOTO_THREE = 3;
    private final int PHOTO_FOUR = 4;
    private final int CROP = 5;
    private ImageView mArrowRight;


    private int mSubmitType = 3;
    private RelativeLayout mRelyLocation;

    /**
     * Maps slot number to uploaded thumbnail URL. A removed photo keeps its key with an empty
     * string, which submit skips. HashMap iteration order is unspecified, so the joined URLs need
     * not follow slot order.
     */
    private HashMap<Integer, String> mUrlMap = new HashMap<>();
    /**
     * Last text that passed the length check in the watcher; an edit that fails the check is
     * replaced by this value.
     */
    private String mAdviceContent;
    private ImageView[] mImageViews;
    private BadgeView[] mBadgeView;
    private int mActivityType = C_TYPE_EXTRA; //投诉表扬默认显示
    /**
     * Index into mNeighborhood.getRoomList() of the room shown in the location row; starts at 0
     * and changes only on confirm in showMoreLocation.
     */
    private int mChoiceAddress = 0; //choice address
    private RepairController mRepairController;
    private AVNeighborhood mNeighborhood;


    /**
     * Builds the intent this screen expects: the mode under ACTIVITY_TYPE_EXTRA and the
     * neighborhood under "neighborhood", which initData reads back as a Parcelable. Without a
     * neighborhood, initView closes the screen.
     */
    public static void startActivity(Context context, int type, AVNeighborhood neighborhood) {
        Intent it = new Intent(context, ComplaintAndRepairActivity.class);
        it.putExtra(ACTIVITY_TYPE_EXTRA, type);
        it.putExtra("neighborhood", neighborhood);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_add_praise);
        initAppBarLayout();
        initData();
        findView();
        initView();
        setEvent();
    }

    public void findView() {
        mTvNickName = (TextView) findViewById(R.id.tv_contact_content);
        mTvContactPhone = (TextView) findViewById(R.id.tv_contact_phone);
        mTvLocationContent = (TextView) findViewById(R.id.tv_location_content);
        mTvFontNumber = (TextView) findViewById(R.id.tvFontNumber);
        mBtnComplaint = (Button) findViewById(R.id.btnComplaint);
        mBtnPraise = (Button) findViewById(R.id.btnPraise);
        mBtnAdvice = (Button) findViewById(R.id.btnAdvice);
        mBtnComplaint = (Button) findViewById(R.id.btnComplaint);
        mEtAdviceContent = (EditText) findViewById(R.id.etAdviceContent);
        mBtnSubmit = (Button) findViewById(R.id.btnSubmit);

        mOne_picture = (ImageView) findViewById(R.id.one_picture);
        mTwo_picture = (ImageView) findViewById(R.id.two_picture);
        mThree_picture = (ImageView) findViewById(R.id.three_picture);
        mFour_picture = (ImageView) findViewById(R.id.four_picture);
        mRelyLocation = (RelativeLayout) findViewById(R.id.rely_location);
        mArrowRight = (ImageView) findViewById(R.id.iv_arrow_right);

        mBadgeView = new BadgeView[4];
        mImageViews = new ImageView[4];
        mImageViews[0] = mOne_picture;
        mImageViews[1] = mTwo_picture;
        mImageViews[2] = mThree_picture;
        mImageViews[3] = mFour_picture;

        // Each badge sits on its image view; choicePicture shows it after an upload, and its own
        // click hides it again.
        mBadgeView[0] = new BadgeView(this, mOne_picture);
        mBadgeView[1] = new BadgeView(this, mTwo_picture);
        mBadgeView[2] = new BadgeView(this, mThree_picture);
        mBadgeView[3] = new BadgeView(this, mFour_picture);
        for (int i = 0; i < mImageViews.length; i++) {
            mBadgeView[i].setBadgeMargin(0, 0);
            mBadgeView[i].setBackgroundResource(R.mipmap.icon_delete_small);
            final int j = i;
            // Clearing a slot: toggle hides the shown badge, the map entry becomes an empty string
            // rather than being removed, and the placeholder image returns.
            mBadgeView[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBadgeView[j].toggle();
                    mUrlMap.put((j + 1), "");
                    LogUtils.d(TAG, "map == " + String.valueOf(mUrlMap));
                    mImageViews[j].setImageResource(R.mipmap.icon_picture_wait_add_status);
                }
            });

        }
    }

    /**
     * Closes the screen when there is no current user, the user has no nh id, or no neighborhood
     * came in the intent. Each finish is followed by return because finish does not stop the
     * method.
     */
    private void initView() {
        AVCustomUser customUser = AVCustomUser.getCustomUser();
        if (customUser == null) {
            finish();
            return;
        }
        if (TextUtils.isEmpty(customUser.getNhId())) {
            finish();
            return;
        }
        if (mNeighborhood == null) {
            finish();
            return;
        }
        // In every handled mode the left button (mBtnPraise) starts selected, so a submit without
        // touching the buttons already has a subtype: 1 for praise, 4 for public repair, 6 for
        // consult.
        if (mActivityType == C_TYPE_EXTRA) {
            setTitle(R.string.title_complaint_and_praise);
            mBtnPraise.setSelected(true);
            setColorSelected(mBtnPraise);
            mEtAdviceContent.setHint(R.string.et_praise_hint);
        } else if (mActivityType == R_TYPE_EXTRA) {
            setTitle(R.string.title_repair);
            mBtnPraise.setText(R.string.tv_public_repair);
            mBtnComplaint.setText(R.string.tv_home_repair);
            mBtnPraise.setSelected(true);
            setColorSelected(mBtnPraise);
            mEtAdviceContent.setHint(R.string.et_repair_hint);
        } else if (mActivityType == ADVICE_TYPE_EXTRA) {
            setTitle(R.string.title_advice);
            mBtnPraise.setText(R.string.tv_consult);
            mBtnComplaint.setText(R.string.tv_advice);
            mBtnPraise.setSelected(true);
            setColorSelected(mBtnPraise);
            mEtAdviceContent.setHint(R.string.et_consult_hint);
        }
        // This icon's id, iv_person_center, is the case in onClick that opens the record list.
        mIvPersonCenter.setImageResource(R.mipmap.icon_clock);
        //手机号隐藏
        if (!TextUtils.isEmpty(customUser.getMobilePhoneNumber())) {
            // Keeps the first three characters and everything from index 7, masking indices 3 to
            // 6; an 11-digit number 12345678901 becomes 123****8901.
            String phone = customUser.getMobilePhoneNumber();
            String phoneStr = phone.substring(0, 3) + "****" + phone.substring(7);
            mTvContactPhone.setText(phoneStr);
        }
        // The real name wins over the nickname; with both empty the label keeps its layout text.
        String realName = customUser.getRealName();
        if (TextUtils.isEmpty(realName)) {
            if (!TextUtils.isEmpty(customUser.getNickName())) {
                mTvNickName.setText(customUser.getNickName());
            }
        } else {
            mTvNickName.setText(realName);
        }
        mRepairController = new RepairController();

        // Shows the room at mChoiceAddress, which is 0 at this point. With fewer than two rooms
        // the arrow is hidden, matching onClick, which opens the room picker only for two or more.
        if (mNeighborhood != null && mNeighborhood.getRoomList().size() > 0) {
            AVRoom avRoom = (AVRoom) mNeighborhood.getRoomList().get(mChoiceAddress);
            mTvLocationContent.setText(avRoom.getText());
        }
        if (mNeighborhood != null && mNeighborhood.getRoomList().size() < 2) {
            mArrowRight.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the neighborhood and the mode from the launching intent; a missing type extra gives 0,
     * the complaint-and-praise mode.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mNeighborhood = intent.<AVNeighborhood>getParcelableExtra("neighborhood");
            mActivityType = getIntent().getIntExtra(ACTIVITY_TYPE_EXTRA, 0);

        }
    }

    /**
     * Maps the selected button to the submitted subtype. In complaint-and-praise mode, praise
     * gives 1 and complaint 2. In repair mode, home gives 5 and public 4. In advice mode, advice
     * gives 3 and consult 6. No selection or any other activity type gives 0, which
     * checkSubmitContent refuses without a toast.
     */
    private int getChoiceType() {
        if (mActivityType == C_TYPE_EXTRA) {
            if (mBtnPraise.isSelected()) {
                return 1;
            } else if (mBtnComplaint.isSelected()) {
                return 2;
            }
        } else if (mActivityType == R_TYPE_EXTRA) {
            if (mBtnComplaint.isSelected()) {
                return 5;
            } else if (mBtnPraise.isSelected()) {
                return 4;
            }
        } else if (mActivityType == ADVICE_TYPE_EXTRA) {
            if (mBtnComplaint.isSelected()) {
                return 3;
            } else if (mBtnPraise.isSelected()) {
                return 6;
            }
        }
        return 0;
    }

    /**
     * Picks the resource int array passed to the record list for the current mode. For any other
     * mode it returns null, and onClick then leaves the "recordTypes" extra out.
     */
    private int[] getRecordType() {
        int[] recordType = null;
        if (mActivityType == C_TYPE_EXTRA) {
            recordType = getContext().getResources().getIntArray(R.array.complaint_type_params);
        } else if (mActivityType == R_TYPE_EXTRA) {
            recordType = this.getResources().getIntArray(R.array.repair_type_params);
        } else if (mActivityType == ADVICE_TYPE_EXTRA) {
            recordType = this.getResources().getIntArray(R.array.advice_type_params);
        }
        return recordType;
    }

    /**
     * Marks a button as chosen by colour only; callers set the selected state separately.
     */
    private void setColorSelected(Button view) {
        view.setTextColor(getResources().getColor(R.color.green_a6bd41));
    }

    private void setEvent() {
        ViewUtils.setOnClickListener(this, mBtnComplaint, mBtnAdvice, mBtnPraise, mBtnSubmit,
                mOne_picture, mTwo_picture, mThree_picture, mFour_picture, mRelyLocation);

        // Each edit updates the counter label using CommonUtils.getContentLength, which need not
        // equal String.length, and keeps the text only if it passes the length check.
        mEtAdviceContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s != null) {
                    String content = s.toString();
                    int length = CommonUtils.getContentLength(content);
                    mTvFontNumber.setText(length + "/600");
                    // Only text passing ViewUtils.checkContentLength with 600 is kept, as the
                    // counter label above shows.
                    if (ViewUtils.checkContentLength(content, 600)) {
                        mAdviceContent = content;
                    }
                    // A rejected edit is overwritten with the last accepted text. If that rewrite
                    // fires this watcher again, the content then equals mAdviceContent, so no
                    // further rewrite happens.
                    if (!content.equals(mAdviceContent)) {
                        ViewUtils.setEditTextContent(mEtAdviceContent, mAdviceContent);
                    }
                }
            }
        });
    }

    /**
     * Deselects the two selectable buttons and greys all three; callers then select and colour
     * one.
     */
    private void setAllButtonUnSelected() {
        mBtnComplaint.setSelected(false);
        mBtnPraise.setSelected(false);
        mBtnComplaint.setTextColor(getResources().getColor(R.color.gray_80));
        mBtnAdvice.setTextColor(getResources().getColor(R.color.gray_80));
        mBtnPraise.setTextColor(getResources().getColor(R.color.gray_80));
    }

    /**
     * Returns true only when the text is non-empty, the subtype is not 0, and the neighborhood has
     * a property id. Empty text and a missing property id each show a toast.
     */
    private boolean checkSubmitContent(String submitText, int subType) {
        boolean flag = false;
        if (TextUtils.isEmpty(submitText)) {
            showToast(R.string.toast_content_null);
        } else {
            if (subType != 0) {
                if (TextUtils.isEmpty(mNeighborhood.getPropertyId())) {
                    showToast(R.string.no_propertyId);
                } else {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Opens a picker over the room list with the current index checked. Confirm shows the picked
     * room and stores its index; cancel only closes the picker.
     */
    private void showMoreLocation() {
        final SimpleEditTextFragment4 fragment4 = SimpleEditTextFragment4.getInstance(mNeighborhood.getRoomList(), mChoiceAddress);
        fragment4.setOnClickListener(new SimpleEditTextFragment4.OnClickListener() {
            @Override
            public void onConfirmClick(int check) {
                AVRoom avRoom = (AVRoom) mNeighborhood.getRoomList().get(check);
                mTvLocationContent.setText(avRoom.getText());
                mChoiceAddress = check;
                fragment4.dismiss();
            }

            @Override
            public void onCancelClick(int check) {
                fragment4.dismiss();
            }
        });
        fragment4.show(getSupportFragmentManager(), "ChooseAddress");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switches to the right-hand option. In repair mode neither hint branch applies, so
            // the repair hint set in initView stays.
            case R.id.btnComplaint:
                setAllButtonUnSelected();
                mBtnComplaint.setSelected(true);
                setColorSelected(mBtnComplaint);
                if (mActivityType == C_TYPE_EXTRA) {
                    mEtAdviceContent.setHint(R.string.et_complaint_hint);
                } else if (mActivityType == ADVICE_TYPE_EXTRA) {
                    mEtAdviceContent.setHint(R.string.et_advice_hint);
                }
                break;
            case R.id.btnPraise:
                setAllButtonUnSelected();
                mBtnPraise.setSelected(true);
                setColorSelected(mBtnPraise);
                if (mActivityType == C_TYPE_EXTRA) {
                    mEtAdviceContent.setHint(R.string.et_praise_hint);
                } else if (mActivityType == ADVICE_TYPE_EXTRA) {
                    mEtAdviceContent.setHint(R.string.et_consult_hint);
                }
                break;
            case R.id.iv_person_center:
                Intent it = new Intent(this, ComplaintAndRepairRecordActivity.class);
                int recordTypes[] = getRecordType();
                if (recordTypes != null) {
                    it.putExtra("recordTypes", recordTypes);
                }
                startActivity(it);
                break;
            // Submit reads the trimmed text and the subtype, and goes on only if
            // checkSubmitContent accepts them.
            case R.id.btnSubmit:
                final String submitText = mEtAdviceContent.getText().toString().trim();
                final int subType = getChoiceType();
                if (checkSubmitContent(submitText, subType)) {
                    showDialog();
                    String pictureText = null;
                    // Joins every non-empty URL with commas and drops the trailing comma; for
                    // {1="a", 2="", 3="b"} this gives "a,b" in the map's iteration order. With no
                    // non-empty URL, pictureText stays null and "" is sent.
                    if (mUrlMap.size() > 0) {
                        StringBuilder pictureBuilder = new StringBuilder();
                        boolean isEmpty = true;
                        for (Integer key : mUrlMap.keySet()) {
                            if (!TextUtils.isEmpty(mUrlMap.get(key))) {
                                isEmpty = false;
                                pictureBuilder.append(mUrlMap.get(key)).append(",");
                            }
                        }
                        if (!isEmpty) {
                            pictureText = pictureBuilder.deleteCharAt(pictureBuilder.length() - 1).toString();
                        }
                    }
                    // The user is read again here; if it is gone, the progress dialog opened above
                    // is closed and nothing is sent.
                    AVCustomUser customUser = AVCustomUser.getCustomUser();
                    if (customUser == null) {
                        dismissDialog();
                        return;
                    }

                    // Sends nh id, text, pictures, property id and subtype. On a successful result
                    // the screen shows a toast and closes; otherwise LeanCloudUtils turns the
                    // result or exception into a toast. The dialog is closed in both cases.
                    mRepairController.addRepairComplaintInfo(customUser.getNhId()
                            , submitText, pictureText == null ? "" : pictureText
                            , mNeighborhood.getPropertyId()
                            , subType
                            , new FunctionCallback<AVBaseInfo<AVRepair>>() {
                                @Override
                                public void done(AVBaseInfo<AVRepair> hashMap, AVException e) {
                                    dismissDialog();
                                    if (hashMap != null && hashMap.isSuccess()) {
                                        showToast(R.string.toast_submit_success);
                                        finish();
                                        LogUtils.d(TAG, "hashMap : " + String.valueOf(hashMap.getResult()));
                                    } else {
                                        LeanCloudUtils.showToast(getContext(), hashMap, e);
                                    }
                                }
                            });
                }
                break;
            case R.id.rely_location:
                // Same two-room threshold that hides the arrow in initView.
                if (mNeighborhood.getRoomList().size() >= 2) {
                    showMoreLocation();
                }
                break;
            // Each slot passes its own number as the request code, so onActivityResult knows which
            // slot to fill.
            case R.id.one_picture:
                chooserIntent(PHOTO_ONE);
                break;
            case R.id.two_picture:
                chooserIntent(PHOTO_TWO);
                break;
            case R.id.three_picture:
                chooserIntent(PHOTO_THREE);
                break;
            case R.id.four_picture:
                chooserIntent(PHOTO_FOUR);
                break;
        }
    }

    /**
     * The chooser's main intent is a gallery pick, and the camera intent is added as an extra
     * choice; building the camera intent also resets avatarPath.
     */
    private void chooserIntent(int requestCode) {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        startActivityForResult(chooser, requestCode);
    }

    /**
     * 照相Intent
     */
    private Intent createCameraIntent() {
        Date date = new Date();
        // Names the file by the current time to the second, 14 digits plus ".jpg", so two captures
        // within one second get the same name.
        String outPutImgName = DateUtils.formatDate(date.getTime(), "yyyyMMddHHmmss") + ".jpg";
        File file = new File(FileUtils.getDirectory("photo"), outPutImgName);
        avatarPath = file.getPath();
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        cameraIntent.putExtra("orientation", 0);
        // With EXTRA_OUTPUT set, the camera writes the image to this file and its result may carry
        // no Uri; that is the case that uses avatarPath.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return cameraIntent;
    }

    /**
     * 获取所有支持的Intent
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // EXTRA_INITIAL_INTENTS lists the given intents as extra options; the caller must add
        // EXTRA_INTENT as the main one.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, getString(R.string.choice_photo));
        return chooser;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PHOTO_ONE:
            case PHOTO_TWO:
            case PHOTO_THREE:
            case PHOTO_FOUR:
                switch (resultCode) {
                    case RESULT_OK:
                        Uri result = null;
                        if (data != null && resultCode == RESULT_OK) {
                            result = data.getData();
                        }
                        final String mAvatarImgPath;
                        if (result != null) {
                            // A file Uri gives the path directly. Any other Uri is queried for the
                            // MediaStore DATA column, and a failed read leaves the path null.
                            if (result.getScheme().equals("file")) {
                                mAvatarImgPath = result.getPath();
                            } else {
                                String INPUT_FILE = null;
                                Cursor cursor = getContentResolver().query(result, null, null, null, null);
                                if (cursor != null) {
                                    cursor.moveToFirst();
                                    try {
                                        INPUT_FILE = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                                    } catch (Exception e) {
                                        LogUtils.e(TAG, "INPUT_FILE 获取图片失败");
                                    }
                                    cursor.close();
                                }
                                mAvatarImgPath = INPUT_FILE;
                            }
                        } else {
                            // no returned Uri: the camera wrote to avatarPath
                            mAvatarImgPath = avatarPath;
                        }
                        try {
                            // The dialog opened here is closed on every failure path and, on
                            // success, by the image-loading listener in choicePicture.
                            showDialog();
                            // The image is reduced to the given bounds before upload; a null
                            // bitmap ends the handling with a toast.
                            Bitmap reducedBitmap = BitmapUtils.reduce(mAvatarImgPath, 800, 720, true);
                            if (reducedBitmap == null) {
                                dismissDialog();
                                showToast("获取图片失败!");
                                return;
                            }
                            // Uploads the WebP copy. Width and height metadata and the thumbnail
                            // size come from the first slot's view for every slot, so all
                            // thumbnails share that size.
                            final String imgPath = FileUtils.saveBitmap(reducedBitmap, Bitmap.CompressFormat.WEBP, ".webp");
                            final AVFile file = AVFile.withAbsoluteLocalPath("photo", imgPath);
                            file.addMetaData("width", mOne_picture.getWidth());
                            file.addMetaData("height", mOne_picture.getHeight());
                            file.addMetaData("author", "LeanCloud");
                            file.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e != null) {
                                        dismissDialog();
                                        showToast("上传图片失败");
                                        return;
                                    }
                                    //保存之后取出缩略图链接
                                    String url = file.getThumbnailUrl(true, mOne_picture.getWidth(), mOne_picture.getHeight());
                                    choicePicture(url, requestCode, String.valueOf("file://" + imgPath));
                                    LogUtils.d(TAG, url);
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            dismissDialog();
                            showToast("上传图片失败");
                        }
                        break;
                }
                break;

        }
    }

    private void choicePicture(String url, int requestCode, String filePath) {
        // Stores the URL under the slot number, replacing any earlier photo for that slot, then
        // shows the slot's badge and loads the local file into the slot's view.
        mUrlMap.put(requestCode, url);
        LogUtils.d(TAG, mUrlMap.toString());
        ImageView targetImageView = null;
        switch (requestCode) {
            case PHOTO_ONE:
                targetImageView = mOne_picture;
                mBadgeView[0].show();
                break;
            case PHOTO_TWO:
                targetImageView = mTwo_picture;
                mBadgeView[1].show();
                break;
            case PHOTO_THREE:
                targetImageView = mThree_picture;
                mBadgeView[2].show();
                break;
            case PHOTO_FOUR:
                targetImageView = mFour_picture;
                mBadgeView[3].show();
                break;
        }
        // Every listener callback except the start one closes the dialog opened in
        // onActivityResult.
        ImageLoader.getInstance().displayImage(filePath, targetImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dismissDialog();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                dismissDialog();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dismissDialog();
            }
        });
    }
}
