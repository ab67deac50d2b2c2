/*
 * Each drawable is optional, and each setter redraws. onDraw centres a square marker, then draws a
 * 2-pixel line from the top edge to the marker and from the marker to the bottom edge, so the
 * first and last steps can omit a line.
 */
package cn.lanberen.smartcommunity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A step of a time line: the line from the step before, the marker, and the line to the next.
 */
public class TimeLineMarker extends View {
    private Drawable mBeginLine;
    private Drawable mEndLine;
    private Drawable mMarkerDrawable;

    public TimeLineMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBeginLine(Drawable beginLine) {
        mBeginLine = beginLine;
        invalidate();
    }

    public void setEndLine(Drawable endLine) {
        mEndLine = endLine;
        invalidate();
    }

    public void setMarkerDrawable(Drawable markerDrawable) {
        mMarkerDrawable = markerDrawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The marker side is the smaller of the width and a third of the height. Example: a 40 by
        // 120 view gives a side of 40, left 0 and top 40.
        int size = Math.min(getWidth(), getHeight() / 3);
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        // The lines are 2 pixels wide, starting 1 pixel left of the centre.
        int lineLeft = getWidth() / 2 - 1;
        if (mBeginLine != null) {
            mBeginLine.setBounds(lineLeft, 0, lineLeft + 2, top);
            mBeginLine.draw(canvas);
        }
        if (mEndLine != null) {
            // This line starts at the bottom edge of the marker square, so the two lines never
            // overlap it.
            mEndLine.setBounds(lineLeft, top + size, lineLeft + 2, getHeight());
            mEndLine.draw(canvas);
        }
        if (mMarkerDrawable != null) {
            mMarkerDrawable.setBounds(left, top, left + size, top + size);
            mMarkerDrawable.draw(canvas);
        }
    }
}
