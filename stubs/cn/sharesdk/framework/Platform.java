/*
 * Stand-in for a ShareSDK platform (see ShareSDK.java): share() builds an ACTION_SEND intent from
 * the ShareParams (text with the link, the image as a stream) and starts the system chooser titled
 * with the platform name. The listener hears onComplete once the share is handed on, onError when
 * it cannot be (no initSDK, no image file, nothing to send to).
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_SHARE = 9;

    private final Context mContext;
    private final String mName;
    private PlatformActionListener mListener;

    Platform(Context context, String name) {
        mContext = context;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void share(ShareParams params) {
        try {
            if (mContext == null) {
                throw new IllegalStateException("ShareSDK.initSDK was not called");
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            String text = params.text == null ? "" : params.text;
            String link = !TextUtils.isEmpty(params.url) ? params.url : params.titleUrl;
            if (!TextUtils.isEmpty(link) && !text.contains(link)) {
                text = text.isEmpty() ? link : text + "\n" + link;
            }
            send.putExtra(Intent.EXTRA_TEXT, text);
            if (params.title != null) {
                send.putExtra(Intent.EXTRA_SUBJECT, params.title);
            }
            File image = imageFile(params);
            if (image != null) {
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
            } else {
                send.setType("text/plain");
            }
            Intent chooser = Intent.createChooser(send, mName);
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(chooser);
            if (mListener != null) {
                mListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
            }
        } catch (Exception e) {
            if (mListener != null) {
                mListener.onError(this, ACTION_SHARE, e);
            }
        }
    }

    /**
     * The image path as given, or the image data written to the cache; null for a text share.
     */
    private File imageFile(ShareParams params) throws IOException {
        if (!TextUtils.isEmpty(params.imagePath)) {
            File file = new File(params.imagePath);
            if (!file.isFile()) {
                throw new IOException("no image at " + params.imagePath);
            }
            return file;
        }
        if (params.imageData != null) {
            File file = new File(mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir(),
                    "share_" + mName + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                params.imageData.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file;
        }
        return null;
    }

    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String url;
        private String titleUrl;
        private String imageUrl;
        private String imagePath;
        private Bitmap imageData;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        /**
         * A remote image is not fetched; the share carries text (and any local image) only.
         */
        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }
    }
}
