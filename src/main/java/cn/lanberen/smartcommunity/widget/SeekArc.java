/*
 * Draws a 270-degree grey track and, over it, a green arc whose sweep is proportional to the
 * progress. setProgress clamps the value to 0 to 100 and redraws.
 */
package cn.lanberen.smartcommunity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An arc gauge of a percentage (0 to 100).
 */
public class SeekArc extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(12);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An inset of 6 is half the stroke width of 12, so the stroke stays inside the view
        // bounds.
        mOval.set(6, 6, getWidth() - 6, getHeight() - 6);
        mPaint.setColor(Color.LTGRAY);
        // Starting at 135 degrees (clockwise from three o'clock) and sweeping 270 ends at 45
        // degrees, which leaves the gap at the bottom.
        canvas.drawArc(mOval, 135, 270, false, mPaint);
        mPaint.setColor(0xffa6bd41);
        // Example: progress 50 gives a sweep of 135 degrees. The float division keeps fractional
        // sweeps.
        canvas.drawArc(mOval, 135, 270 * mProgress / 100f, false, mPaint);
    }
}
