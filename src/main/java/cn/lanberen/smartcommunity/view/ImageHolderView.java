/*
 * Holds one banner page. createView builds a centre-cropped ImageView, and UpdateUI loads the
 * page's URL string into it through ImageLoader1.
 */
package cn.lanberen.smartcommunity.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.lanberen.usercenter.utils.ImageLoader1;

import com.bigkoo.convenientbanner.holder.Holder;

/**
 * A banner page showing the image at a URL.
 */
public class ImageHolderView implements Holder<String> {
    private ImageView mImageView;

    @Override
    public View createView(Context context) {
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mImageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // Relies on createView having run first on this holder, because mImageView is assigned
        // only there.
        ImageLoader1.getInstance().displayImage(data, mImageView);
    }
}
