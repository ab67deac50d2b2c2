/*
 * Scales and fades pages as they move away from the centre of the ViewPager.
 */
package cn.lanberen.smartcommunity.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages beside the current one are shown smaller and fainter.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // position is 0 for the centred page and ±1 for its neighbours. Example: |position| 0.5
        // gives scale 0.925 and alpha 0.75. Values of 1 or more give the minimum of 0.85 and 0.5.
        float scale = Math.max(MIN_SCALE, 1 - Math.min(1, Math.abs(position)) * (1 - MIN_SCALE));
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
