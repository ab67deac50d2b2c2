/*
 * Linear layout manager with vertical scrolling turned off, so a scrolling parent handles it.
 */
package cn.lanberen.lib.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 嵌套在滚动布局中的列表使用：测量全部行，由外层负责滚动
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
