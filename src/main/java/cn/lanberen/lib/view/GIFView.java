/*
 * Plays a GIF from a raw resource in a loop using Movie, picking frames by elapsed time.
 * setGIFResource decodes the stream, resets the start time, and asks for a new layout and a
 * redraw. onMeasure sizes the view to the movie. onDraw picks the frame for the elapsed time,
 * draws it centred, and schedules the next frame while the view is visible.
 */
package cn.lanberen.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * 循环播放GIF资源的View
 */
public class GIFView extends View {
    private Movie mMovie;
    private long mStart;

    public GIFView(Context context) {
        super(context);
    }

    public GIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGIFResource(int resId) {
        // Switches this view to software rendering before Movie draws on its canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        InputStream is = getResources().openRawResource(resId);
        try {
            mMovie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        // 0 means not started, so the next onDraw sets the start to now and playback begins at the
        // first frame.
        mStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize keeps an exact size from the parent, caps the movie's size at an AT_MOST
        // bound, and otherwise uses the movie's size.
        setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec), resolveSize(mMovie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMovie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mStart == 0) {
            mStart = now;
        }
        // A zero duration, as in a single-frame GIF, falls back to 1000 so the modulo never
        // divides by zero.
        int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
        // Example: duration 800 ms and 2500 ms elapsed give 2500 % 800 = 100 ms into the loop.
        mMovie.setTime((int) ((now - mStart) % duration));
        // Centres the frame; if the view is smaller, the offsets are negative and the frame is
        // cropped equally on each side.
        mMovie.draw(canvas, (getWidth() - mMovie.width()) / 2f, (getHeight() - mMovie.height()) / 2f);
        // Frames stop being scheduled when the view is not VISIBLE; after a later redraw the time
        // is still measured from mStart, so playback continues at the matching point in the loop.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
