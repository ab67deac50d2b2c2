/*
 * Dialog that lists strings with a single check mark and reports the tapped index. getInstance
 * stores the list and checked index, onCreateView builds the adapter over that list, and a tap
 * moves the check, redraws the rows and calls onConfirmClick on the registered listener.
 */
package cn.lanberen.time.fragemnt;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.base.BaseDialogFragment;
import cn.lanberen.smartcommunity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 房间选择
 */

public class SimpleListTextFragment extends BaseDialogFragment {
    private OnClickListener mOnClickListener;
    private RecyclerView mRecyclerView;
    private BaseAdapter1 baseAdapter;
    /**
     * -1 matches no row, so nothing is checked unless getInstance passes an index.
     */
    private int mCheck = -1;
    private List<String> mAvRooms = new ArrayList<>();

    public static SimpleListTextFragment getInstance(List<String> list, int check) {
        SimpleListTextFragment f = new SimpleListTextFragment();
        // Keeps the caller's list by reference; the adapter reads it directly, so later changes to
        // it show after the next redraw.
        f.mAvRooms = list;
        f.mCheck = check;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the content view exists, since window features can only be set before
        // that point.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_simple_edit_text4, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(cn.lanberen.youzan.R.drawable.material_dialog_window);
        findView(view);
        initView();
        // Must follow initView, which creates the adapter that setEvent attaches its listener to.
        setEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Set in onResume, after onStart has shown the dialog, to 80% of the screen width: 1080 px
        // gives 864 px.
        params.width = getResources().getDisplayMetrics().widthPixels * 8 / 10;
        getDialog().getWindow().setAttributes(params);
    }

    private void findView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(cn.lanberen.youzan.R.id.recycler_view);
    }

    private void initView() {
        // A one-column grid lays the rows out as a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mBaseActivity, 1));
        baseAdapter = new BaseAdapter1(getContext()) {
            @Override
            public String getItem(int position) {
                // Out-of-range positions give null instead of an exception.
                return getItemCount() > position ? mAvRooms.get(position) : null;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                TextView name = (TextView) holder.getView(R.id.tv_name);
                name.setText(getItem(position));
                holder.getView(R.id.iv_check).setSelected(mCheck == position);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(mLayoutInflater.inflate(R.layout.item_choice_address, parent, false));
            }

            @Override
            public int getItemCount() {
                // A null list counts as empty.
                return mAvRooms == null ? 0 : mAvRooms.size();
            }
        };
        mRecyclerView.setAdapter(baseAdapter);
        baseAdapter.notifyDataSetChanged();
    }

    private void setEvent() {
        baseAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, int position) {
                mCheck = position;
                baseAdapter.notifyDataSetChanged();
                // The listener must be set before any row is tapped, since it is called without a
                // null check.
                mOnClickListener.onConfirmClick(position);
            }
        });
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onCancelClick(int index);

        void onConfirmClick(int index);
    }
}
