/*
 * Draws one dot per ViewPager page in a row centred in the view, highlighting the current page.
 * setViewPager records the current page and adds a listener that updates mCurrent and redraws.
 * onDraw reads the adapter's page count on every draw.
 */
package cn.lanberen.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import cn.lanberen.lib.utils.DisplayUtil;

/**
 * ViewPager的圆点指示器，当前页的圆点高亮
 */
public class CircleIndicator extends View {
    private ViewPager mViewPager;
    private int mCurrent;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRadius;
    private final int mSpace;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius of 4 dp and gap of 8 dp, converted to pixels once.
        mRadius = DisplayUtil.dip2px(context, 4);
        mSpace = DisplayUtil.dip2px(context, 8);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mCurrent = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps mCurrent in step with page changes, and invalidate redraws the highlight.
                mCurrent = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before setViewPager is called or while the pager has no adapter.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        // Width of the whole row: 3 pages with radius 8 px and gap 16 px give 3*16 + 2*16 = 80.
        int total = count * mRadius * 2 + (count - 1) * mSpace;
        // Centre of the first dot: in a 200 px view, (200 - 80) / 2 + 8 = 68; later dots are at
        // 100 and 132.
        float x = (getWidth() - total) / 2f + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The current page uses the first colour and every other page the second.
            mPaint.setColor(i == mCurrent ? 0xFFA6BD41 : 0xFFCCCCCC);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += mRadius * 2 + mSpace;
        }
    }
}
