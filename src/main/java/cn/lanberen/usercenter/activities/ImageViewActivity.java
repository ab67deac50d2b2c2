/*
 * Full-screen viewer for a bitmap handed over by another screen. startActivity encodes the bitmap
 * as PNG bytes into an intent extra, and initData decodes those bytes back into mBitmap before
 * initView shows it. The save label writes mBitmap as a timestamped JPEG into a fixed folder, asks
 * the media scanner to index the file, and closes the screen. Any click routed through onViewClick
 * also closes the screen.
 */
package cn.lanberen.usercenter.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.lib.utils.DateUtils;
import cn.lanberen.lib.utils.FileUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.usercenter.R;
import cn.lanberen.smartcommunity.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageViewActivity extends BaseActivity {
    private ImageView mImageView;
    private TextView mTvSave;

    /**
     * The bitmap travels as a byte-array extra, so the receiving screen holds its own decoded copy
     * rather than the caller's object.
     */
    public static void startActivity(Context context, Bitmap bitmap) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        ByteArrayOutputStream baops = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 has no effect on the encoded pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, baops);
        intent.putExtra(KEY_BITMAP, baops.toByteArray());
        LogUtils.d("xiaode", "xiaode" + bitmap);
        context.startActivity(intent);
    }

    /**
     * Extra key shared by startActivity, which writes the bytes, and initData, which reads them.
     */
    private static final String KEY_BITMAP = "bitmap";
    /**
     * Decoded image; it stays null when the extra is missing, and the save click then does
     * nothing.
     */
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        // Order matters here: the views must be found and mBitmap decoded before initView puts the
        // bitmap into mImageView.
        findView();
        initData();
        initView();
        setEvent();
    }

    private void findView() {
        mImageView = (ImageView) findViewById(R.id.iv_icon);
        mTvSave = (TextView) findViewById(R.id.tv_save);
    }

    private void initData() {
        Intent intent = getIntent();
        LogUtils.d("xiaode", "initData");
        if (intent != null) {
            byte[] in = intent.getByteArrayExtra(KEY_BITMAP);
            if (in != null) {
                // decodeByteArray returns null if the bytes cannot be decoded, so mBitmap may
                // still be null after this.
                mBitmap = BitmapFactory.decodeByteArray(in, 0, in.length);
            }
        }
    }

    @Override
    public boolean onViewClick(View view) {
        // Any view click handed to this override closes the viewer. Returning true reports the
        // click as handled.
        finish();
        return true;
    }

    private void initView() {
        LogUtils.d("xiaode", "initView");
        mImageView.setImageBitmap(mBitmap);
    }

    private void setEvent() {
        mTvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBitmap != null) {
                    // The file name is the current time run through DateUtils, so each save
                    // creates a new file rather than overwriting the last one. saveBitmap returns
                    // an empty or null path when it fails, and the check below relies on that.
                    String savePath = FileUtils.saveBitmap(FileUtils.getDirectory("邀请好友二维码") + "/" + DateUtils.traditionalYMDHMSFormat(System.currentTimeMillis()) + ".jpg", mBitmap, Bitmap.CompressFormat.JPEG);
                    if (!TextUtils.isEmpty(savePath)) {
                        // Nothing after the save, including the toast and finish(), runs unless
                        // saveBitmap returned a path.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);//启动一本系统的媒体扫描
                        Uri uri = Uri.fromFile(new File(savePath));
                        intent.setData(uri);
                        sendBroadcast(intent);//这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了！，记得要传你更新的file哦
                        showToast("图片已保存至 " + FileUtils.getDirectory("邀请好友二维码") + " 文件夹");
                        // A second scan is requested through MediaScannerConnection. Its
                        // completion callback is empty, so finish() below does not wait for the
                        // scan.
                        MediaScannerConnection.scanFile(getContext(), new String[]{savePath}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {

                                    }
                                });
                        finish();
                    }
                }
            }
        });
    }
}
