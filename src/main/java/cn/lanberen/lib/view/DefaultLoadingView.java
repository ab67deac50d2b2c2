/*
 * Shows a looping GIF that all attached instances share: one static GifDrawable is decoded on the
 * first attach and drawn by each instance's GifImageView through a shared MultiCallback. mList
 * holds the attached instances. Each detach removes that instance's view, and the last instance to
 * leave recycles the drawable and clears it, so the next attach decodes it again. The listener is
 * registered in onFinishInflate, which runs only when the view is inflated from a layout.
 */
package cn.lanberen.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.lanberen.lib.R;

import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.MultiCallback;

public class DefaultLoadingView extends LinearLayout {
    /**
     * Null before the first attach, after a failed decode and after the last instance detaches.
     */
    private static GifDrawable mGifDrawable;
    /**
     * Forwards the shared drawable's redraws to every attached image view.
     */
    private static MultiCallback mMultiCallback = new MultiCallback();
    private GifImageView mImageView;
    private static ArrayList<DefaultLoadingView> mList = new ArrayList<>();

    public DefaultLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DefaultLoadingView(Context context) {
        super(context);
    }

    public DefaultLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mImageView = new GifImageView(getContext());
                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                if (mGifDrawable == null) {
                    // A failed decode leaves the field null; the image view is still added, empty,
                    // and the next attach tries again.
                    try {
                        mGifDrawable = new GifDrawable(getResources(), R.raw.icon_bees);
                    } catch (IOException e) {
                        //ignore
                    }
                }
                if (mGifDrawable != null) {
                    mImageView.setImageDrawable(mGifDrawable);
                    // setImageDrawable made the view the only callback; the shared one replaces it.
                    mMultiCallback.addView(mImageView);
                    mGifDrawable.setCallback(mMultiCallback);
                }
                addView(mImageView, layoutParams);
                mList.add(DefaultLoadingView.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mList.remove(DefaultLoadingView.this);
                removeAllViews();
                if (mGifDrawable != null) {
                    mMultiCallback.removeView(mImageView);
                    // Recycling frees the decoded frames, so it waits until no attached instance
                    // still draws them.
                    if (mList.isEmpty()) {
                        if (!mGifDrawable.isRecycled()) {
                            mGifDrawable.recycle();
                        }
                        mGifDrawable = null;
                    }
                }
                mImageView = null;
            }
        });
    }
}
