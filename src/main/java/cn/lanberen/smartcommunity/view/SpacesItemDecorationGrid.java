/*
 * Splits the horizontal gap so that every column in the grid gives up the same width, and puts the
 * vertical gap above every row except the first.
 */
package cn.lanberen.smartcommunity.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps between the cells of a grid: horizontal between columns, vertical between rows.
 */
public class SpacesItemDecorationGrid extends RecyclerView.ItemDecoration {
    private final int mHorizontal;
    private final int mVertical;
    private final int mSpanCount;

    public SpacesItemDecorationGrid(int horizontal, int vertical, int spanCount) {
        mHorizontal = horizontal;
        mVertical = vertical;
        mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % mSpanCount;
        // Example with horizontal 30 and spanCount 3: column 0 gets left 0 and right 20, column 1
        // gets 10 and 10, column 2 gets 20 and 0. Each cell loses 20, and the gap between
        // neighbours is always 30.
        outRect.left = column * mHorizontal / mSpanCount;
        outRect.right = mHorizontal - (column + 1) * mHorizontal / mSpanCount;
        // Positions below spanCount form the first row, so they get no top gap.
        if (position >= mSpanCount) {
            outRect.top = mVertical;
        }
    }
}
