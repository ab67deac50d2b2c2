/*
 * Wraps the Universal Image Loader singleton behind a lazily created instance. Both display
 * methods initialise the library on demand from the view's context, so callers need not call init
 * first. Every request uses the same options, which cache in memory and on disk.
 */
package cn.lanberen.usercenter.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The app's one image loader (network, file:// and drawable:// URIs) over Universal Image Loader,
 * with memory and disk caching.
 */
public class ImageLoader1 {
    private static ImageLoader1 sInstance;
    private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static synchronized ImageLoader1 getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoader1();
        }
        return sInstance;
    }

    public void init(Context context) {
        // The configuration is applied only once. Later calls, including the ones each display
        // makes, do nothing.
        if (!ImageLoader.getInstance().isInited()) {
            // The application context is used so the library does not hold on to the view's
            // Activity.
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(mOptions)
                    .build();
            ImageLoader.getInstance().init(configuration);
        }
    }

    public void displayImage(String uri, ImageView imageView) {
        init(imageView.getContext());
        ImageLoader.getInstance().displayImage(uri, imageView, mOptions);
    }

    /**
     * Shows the image in the view like displayImage, and reports the load to the listener.
     */
    public void loadImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        init(imageView.getContext());
        // Same options as displayImage. The listener is told when the load starts, completes,
        // fails or is cancelled.
        ImageLoader.getInstance().displayImage(uri, imageView, mOptions, listener);
    }

    public void setBackgroundResource(View view, int resId) {
        view.setBackgroundResource(resId);
    }
}
