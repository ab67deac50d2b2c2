/*
 * Pager adapter that builds one center-cropped ImageView per URL in the list and hands the loading
 * to ImageLoader1. The view itself is the page key: instantiateItem adds and returns it,
 * isViewFromObject compares by identity, and destroyItem removes it.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lanberen.usercenter.utils.ImageLoader1;

import java.util.List;

/**
 * Pages of images loaded from their URLs.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final List<String> mImages;

    public ImagePagerAdapter(Context context, List<String> images) {
        mContext = context;
        mImages = images;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so instantiateItem is never asked for a position.
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the very view it added to the container.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader1.getInstance().displayImage(mImages.get(position), imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added, so pages that leave the pager's range
        // are not kept in the container.
        container.removeView((View) object);
    }
}
