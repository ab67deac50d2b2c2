/*
 * RecyclerView holder that caches findViewById results by id in a SparseArray, so each id is
 * looked up in the item view once.
 */
package cn.lanberen.lib.adapter;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * 通用ViewHolder，查找过的View会被缓存
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> mViews = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int id) {
        View view = mViews.get(id);
        // A null result is stored as null, so an id missing from the layout is looked up again on
        // every call.
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        // Unchecked cast: a wrong T shows up as a ClassCastException where the caller assigns the
        // result.
        return (T) view;
    }
}
