/*
 * ItemTouchHelper callback that lets the wrapped adapter decide whether dragging and swiping are
 * on. It forwards each move to the adapter's onItemMove and each swipe to onItemDismiss.
 */
package cn.lanberen.smartcommunity.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import cn.lanberen.lib.adapter.BaseAdapter1;

/**
 * Drag-sorting of an adapter's items, while the adapter allows it.
 */
public class SimpleMoveCallback extends ItemTouchHelper.Callback {
    private final BaseAdapter1 mAdapter;

    public SimpleMoveCallback(BaseAdapter1 adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // All four drag directions are allowed, so items can move within grids as well as lists.
        // The swipe directions are 0.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return mAdapter.isLongPressDragEnabled();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return mAdapter.isItemViewSwipeEnabled();
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Uses adapter positions. The adapter's boolean return tells ItemTouchHelper whether the
        // move was accepted.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
