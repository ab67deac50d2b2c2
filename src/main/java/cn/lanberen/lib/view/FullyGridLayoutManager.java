/*
 * Grid layout manager that turns off vertical scrolling, so when it is nested in a scrolling
 * parent the parent handles vertical scrolling.
 */
package cn.lanberen.lib.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 嵌套在滚动布局中的网格使用：测量全部行，由外层负责滚动
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
