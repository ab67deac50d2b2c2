/*
 * Keeps a generic item list behind a RecyclerView and offers edits (insert, remove, replace,
 * append a page) that refresh the view, plus one stored checked item. While binding, it wires
 * click, focus, touch and long-press handlers to each row, reading the row's current layout
 * position when the event fires. enterSort snapshots the list so cancelSort can restore it, and
 * onItemMove and onItemDismiss apply single drag and swipe changes. Many of the edits do nothing
 * when no list has been supplied.
 */
package cn.lanberen.lib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import cn.lanberen.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @desc 列表适配器
 */

public abstract class BaseAdapter1<T> extends RecyclerView.Adapter<ViewHolder> {
    private static final String TAG = BaseAdapter1.class.getSimpleName();
    /**
     * May stay null under the one-argument constructor until addAll adopts the caller's list as
     * the backing list.
     */
    protected List<T> mList;
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    /**
     * Listeners are read when each row is bound, so only the click setter triggers a rebind to
     * reach rows already shown.
     */
    protected OnItemClickListener mOnItemClickListener;
    protected OnItemTouchListener mOnItemTouchListener;
    protected OnItemLongClickListener mOnItemLongClickListener;
    protected OnItemFocusListener mOnItemFocusListener;
    /**
     * 移除Item的回调
     */
    protected OnItemRemoveCallback mOnItemRemoveCallback;

    /**
     * 选中的entity
     */
    private T mCheckEntity;

    /**
     * 是否正在拖动排序
     */
    private boolean sorting;

    /**
     * 原始排序集合备份
     */
    private ArrayList<T> mBackupList;

    /**
     * The list reference itself is kept, so every edit made through this adapter also changes the
     * caller's list.
     */
    public BaseAdapter1(Context context, List<T> list) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mList = list;
    }

    /**
     * Leaves mList null, so getItemCount reports 0 until addAll supplies a list.
     */
    public BaseAdapter1(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Duplicates are found with equals through contains, and no refresh is posted, so the caller
     * must notify. An index outside 0..size throws IndexOutOfBoundsException.
     */
    public void addIfNoExist(T item, int index) {
        if (mList != null && !mList.contains(item)) {
            mList.add(index, item);
        }
    }

    public void remove(int position){
        if (mList != null ){
            // Removes by index, then redraws the whole list rather than posting a single removal.
            mList.remove(position);
            notifyDataSetChanged();
        }
    }

    public List<T> getData() {
        return mList;
    }

    public T getChecked() {
        return mCheckEntity;
    }

    /**
     * Only stores the value; no row is refreshed.
     */
    public void setChecked(T checkEntity) {
        mCheckEntity = checkEntity;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //注意，这里的点击事件没有交给子类，由父类处理
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d(TAG, "holder.itemView onClick ");
                    // The position is read when the click happens, not at bind time.
                    int pos = holder.getLayoutPosition();
                    if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClick(holder, pos);
                    }
                }
            });
        }

        // Unlike the click setter, the focus, touch and long-press setters do not rebind, so they
        // reach only rows bound after they are set.
        if (mOnItemFocusListener != null){
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    int pos = holder.getLayoutPosition();
                    // Events that arrive while the holder has no layout position are dropped.
                    if (mOnItemFocusListener != null && pos != RecyclerView.NO_POSITION) {
                        mOnItemFocusListener.onFocusChange(holder, pos, hasFocus);
                    }
                }
            });
        }

        if (mOnItemTouchListener != null) {
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int pos = holder.getLayoutPosition();
                    if (mOnItemTouchListener == null || pos == RecyclerView.NO_POSITION) {
                        // Returning false leaves the touch to the view's normal handling.
                        return false;
                    }
                    return mOnItemTouchListener.onItemTouch(holder, pos, event);
                }
            });
        }

        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    if (mOnItemLongClickListener != null && pos != RecyclerView.NO_POSITION) {
                        mOnItemLongClickListener.onItemLongClick(holder, pos);
                    }
                    // Returns true on every path, so the long press is consumed even when no
                    // callback ran.
                    return true;
                }
            });
        }
    }

    public void setOnFocusChangeListener(OnItemFocusListener onFocusChangeListener) {
        mOnItemFocusListener = onFocusChangeListener;
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // The full rebind lets rows already on screen receive the new click handler.
        mOnItemClickListener = onItemClickListener;
        //当在为适配器设置点击事件时，通知数据源发生改变
        notifyDataSetChanged();
    }

    public void setOnItemTouchListener(OnItemTouchListener listener) {
        mOnItemTouchListener = listener;
    }

    public void setOnItemRemoveCallback(OnItemRemoveCallback listener) {
        mOnItemRemoveCallback = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }


    public interface OnItemFocusListener {
        void onFocusChange(ViewHolder holder, int position, boolean hasFocus);
    }

    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder, int position);
    }

    public interface OnItemTouchListener {
        boolean onItemTouch(ViewHolder holder, int position, MotionEvent event);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(ViewHolder holder, int position);
    }

    public interface OnItemRemoveCallback {
        void onItemDismiss(int position);
    }

    /**
     * 获取对象
     */
    public T getItem(int position) {
        // No null or range check, so position must be below getItemCount and a list must exist.
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }


    /**
     * 添加加载更多的数据
     */
    public boolean addAll(final List<T> newDataList) {
        boolean isAdd = false;
        // A null or empty page returns false with no refresh.
        if (newDataList != null && newDataList.size() != 0) {
            if (mList != null) {
                int index = 0;
                //判断加载的数据是否含有旧数据
                while (newDataList.size() > 0) {
                    // Only a leading run of items already in mList is stripped from the caller's
                    // list. For example, with mList [A,B,C] and a page [B,C,D,A], B and C are
                    // removed, then D and A are both appended, giving [A,B,C,D,A].
                    T entry = newDataList.get(index);
                    int indexOf = mList.lastIndexOf(entry);
                    if (-1 == indexOf) {
                        break;
                    }
                    newDataList.remove(entry);
                    // The decrement and increment cancel, so index stays 0 and each pass reads the
                    // page's new first element after the removal.
                    index = index - 1;
                    index++;
                }

                // If every item was already present, size is 0, nothing is added and isAdd stays
                // false.
                int size = newDataList.size();
                for (int i = index; i < size; i++) {
                    T newEntity = newDataList.get(i);
                    mList.add(newEntity);
                    isAdd = true;
                }
            } else {
                // Adopts the page list object itself, not a copy.
                mList = newDataList;
                isAdd = true;
            }
        } else {
            LogUtils.d(TAG, "addAll list is empty !");
            return isAdd;
        }

        if (isAdd)
            notifyDataSetChanged();
        else
            LogUtils.d(TAG, "本页数据重复");
        return isAdd;
    }

    /**
     * 添加每条数据
     */
    public void add(T t, int position) {
        if (mList != null) {
            // position must lie within 0..size, or List.add throws.
            mList.add(position, t);
            notifyDataSetChanged();
        } else LogUtils.e(TAG, "mList is null");
    }


    /**
     * 更新
     */
    public void update(T t) {
        // The first element equal to t is replaced by the t instance itself, then everything is
        // redrawn. With no match, nothing changes and no refresh is posted.
        if (mList != null) {
            int position = -1;
            LogUtils.d("jdoe","t "+t);
            for (int i = 0; i < mList.size(); i++) {
                LogUtils.d("jdoe","i "+mList.get(i));

                if (mList.get(i).equals(t)) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                mList.set(position, t);
                notifyDataSetChanged();
            }
        } else LogUtils.e(TAG, "mList is null");
    }


    /**
     * Returns the stored instance that equals t, or null when there is no match or no list.
     */
    public T getEntity(T t) {
        if (mList != null) {
            LogUtils.d("jdoe","t "+t);
            for (int i = 0; i < mList.size(); i++) {
                T entity = mList.get(i);
                if (entity.equals(t))
                    return entity;
            }
        }
       return null;
    }


    /**
     * 删除每条数据
     */
    public void remove(T t) {
        if (mList != null) {
            // Removes the first element equal to t and redraws, even when nothing matched.
            mList.remove(t);
            notifyDataSetChanged();
        } else LogUtils.e(TAG, "mList is null");
    }

    public void clear() {
        if (mList != null) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Snapshots the current order into a new list, which requires mList to be non-null.
     */
    public void enterSort() {
        sorting = true;
        mBackupList = new ArrayList<>();
        mBackupList.addAll(mList);
    }

    /**
     * Restores the snapshot into the same list object. It needs enterSort first, since mBackupList
     * is otherwise null.
     */
    public void cancelSort() {
        sorting = false;
        mList.clear();
        mList.addAll(mBackupList);
        notifyDataSetChanged();
    }

    /**
     * Keeps the current order and empties the backup, so a later cancelSort without a new
     * enterSort would leave the list empty.
     */
    public void saveSort() {
        sorting = false;
        mBackupList.clear();
    }

    public boolean isSorting() {
        return sorting;
    }

    /**
     * Both hooks default to false, and subclasses override them to enable dragging or swiping.
     */
    public boolean isLongPressDragEnabled() {
        return false;
    }

    public boolean isItemViewSwipeEnabled() {
        return false;
    }


    /**
     * Adjacent positions are swapped. Otherwise the item is taken out and reinserted, shifting the
     * items between. For example, [A,B,C,D] moved from 0 to 2 becomes [B,C,A,D].
     */
    public boolean onItemMove(int fromPosition, int toPosition) {
        //交换List集合数据及位置
        if (fromPosition - toPosition == 1 || toPosition - fromPosition == 1)
            Collections.swap(mList, fromPosition, toPosition);
        else {
            // Both branches do the same remove-then-insert, which gives the right result in either
            // direction.
            if (fromPosition > toPosition) {
                T remove = mList.remove(fromPosition);
                mList.add(toPosition, remove);
            } else {
                T remove = mList.remove(fromPosition);
                mList.add(toPosition, remove);
            }
        }
        //交换列表显示项位置
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public void onItemDismiss(int position) {
        // The item is removed and the removal posted before the callback runs, so the callback
        // sees the updated list.
        mList.remove(position);
        notifyItemRemoved(position);
        if (mOnItemRemoveCallback != null) mOnItemRemoveCallback.onItemDismiss(position);

    }

}
