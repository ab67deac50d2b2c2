/*
 * Dialog listing AVRoom entries in a single-column RecyclerView, marking the row at the position
 * given to getInstance. Each row shows the room's text, or its room info when the text is empty.
 * Tapping a row makes it the checked one, redraws the list and reports the position through
 * onConfirmClick. Its width is 80% of the screen, set on each resume.
 */
package cn.lanberen.smartcommunity.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import cn.lanberen.smartcommunity.entities.AVRoom;

import java.util.ArrayList;
import java.util.List;

public class SimpleEditTextFragment4 extends BaseDialogFragment {
    private RecyclerView mRecyclerView;
    private OnClickListener mOnClickListener;
    /**
     * Position of the marked row; the default -1 marks none.
     */
    private int mCheck = -1;
    private BaseAdapter1 baseAdapter;
    /**
     * Replaced by getInstance with the caller's list; getItemCount treats null as empty.
     */
    private List<AVRoom> mAvRooms = new ArrayList<>();


    public static SimpleEditTextFragment4 getInstance(List<AVRoom> avRooms,
                                                      int checkPos) {
        SimpleEditTextFragment4 simpleEditTextFragment = new SimpleEditTextFragment4();
        simpleEditTextFragment.mAvRooms = avRooms;
        simpleEditTextFragment.mCheck = checkPos;
        return simpleEditTextFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_simple_edit_text4, container,
                false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.material_dialog_window);
        findView(view);
        initView();
        setEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = getResources().getDisplayMetrics().widthPixels * 8 / 10;
        getDialog().getWindow().setAttributes(params);
    }

    private void findView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    }

    private void initView() {
        // One span makes the grid lay out as a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mBaseActivity, 1));
        baseAdapter = new BaseAdapter1(getContext()) {
            @Override
            public String getItem(int position) {
                // Positions at or past the count return null, as does a room whose text and room
                // info are both empty, which leaves that row's label blank.
                if (getItemCount() > position) {
                    if (!TextUtils.isEmpty(mAvRooms.get(position).getText())) {
                        return mAvRooms.get(position).getText();
                    } else if (!TextUtils.isEmpty(mAvRooms.get(position).getRoomInfo())) {
                        return mAvRooms.get(position).getRoomInfo();
                    }
                }
                return null;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                TextView name = (TextView) holder.getView(R.id.tv_name);
                name.setText(getItem(position));
                // recycled views must lose a previous selection
                holder.getView(R.id.iv_check).setSelected(mCheck == position);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                return new ViewHolder(mLayoutInflater.inflate(R.layout.item_choice_address,
                        viewGroup, false));
            }

            @Override
            public int getItemCount() {
                return mAvRooms == null ? 0 : mAvRooms.size();
            }
        };
        mRecyclerView.setAdapter(baseAdapter);
        baseAdapter.notifyDataSetChanged();
    }

    private void setEvent() {
        baseAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder viewHolder, int position) {
                // A whole-list notify is needed so the previously checked row is rebound and loses
                // its mark, not only the tapped one.
                mCheck = position;
                baseAdapter.notifyDataSetChanged();
                // Reports the position, an index into the list given to getInstance, not the room
                // itself.
                mOnClickListener.onConfirmClick(position);
            }
        });
    }

    public interface OnClickListener {
        void onCancelClick(int ctlData);

        void onConfirmClick(int ctlData);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
}
