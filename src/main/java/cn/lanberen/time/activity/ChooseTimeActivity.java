package cn.lanberen.time.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.utils.DisplayUtil;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.time.adapter.ChooseTimeAdapter;
import cn.lanberen.time.adapter.ChooseTimeSettingAdapter;

import java.util.Arrays;

/**
 * 留言发送时间
 */
public class ChooseTimeActivity extends BaseActivity {
    private static final String TAG = ChooseTimeActivity.class.getSimpleName();

    @BindView(id = cn.lanberen.youzan.R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @BindView(id = R.id.tv_time_info)
    private TextView mTvTime;
    @BindView(id = R.id.load_view)
    private LoadView mLoadView;

    /**
     * Adapter for the preset options; setSelect marks the tapped row and getItem returns the
     * option text that is passed back.
     */
    private ChooseTimeSettingAdapter mChooseTimeAdapter;

    /**
     * Created on the first custom choice and then reused, so the wheels keep their positions
     * between openings.
     */
    private PopupWindow mPopupWindow;

    /** The chosen send time, passed back to TimeMessageActivity. */
    public static final String KEY_TIME = "key_time";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_message_choose_time);
        initAppBarLayout();
        initView();
        setEvent();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open time popup first, so the activity only finishes when no popup is
        // showing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    private void setEvent() {
        mChooseTimeAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, int position) {
                // A tap only updates the label and the result and leaves the activity open; each
                // setResult replaces the previous one, so the caller gets the last choice made
                // before leaving.
                mChooseTimeAdapter.setSelect(position);
                // Position 0 is the immediate-send option and the last position is the custom
                // option, which ties this branch to the order of time_send_when_array.
                if (position == 0) {
                    mTvTime.setText("确认后，将立即发送留言");
                    setResult(RESULT_OK, new Intent().putExtra(KEY_TIME, mChooseTimeAdapter.getItem(position)));
                } else if (position == (mChooseTimeAdapter.getItemCount() - 1)) {
                    LogUtils.d(TAG, "自定义---");
                    // No result is set here; a custom time is only set by the popup's confirm
                    // button, so cancelling keeps whatever result was set before.
                    showTimePopup();
                } else {
                    // Other presets fill the time_effect format string for the label and are
                    // returned unchanged.
                    mTvTime.setText(getString(R.string.time_effect, mChooseTimeAdapter.getItem(position)));
                    setResult(RESULT_OK, new Intent().putExtra(KEY_TIME, mChooseTimeAdapter.getItem(position)));
                }
            }
        });
    }

    private void initView() {
        setTitle(R.string.timed_send);
        // The default label matches the immediate-send case, but no result is set until a row is
        // tapped or a custom time is confirmed.
        mTvTime.setText("确认后，将立即发送留言");
        mChooseTimeAdapter = new ChooseTimeSettingAdapter(getContext(), Arrays.asList(getResources().getStringArray(R.array.time_send_when_array)));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mChooseTimeAdapter);
        mLoadView.loadComplete(1, "");
    }

    private void showTimePopup() {
        if (mPopupWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.popup_choose_time, null);

            // -1 for width and height is MATCH_PARENT, so the popup fills the window and is placed
            // from the bottom.
            mPopupWindow = new PopupWindow(view, -1, -1);

            RecyclerView recyclerViewHour = (RecyclerView) view.findViewById(R.id.recycler_view_hour);
            RecyclerView recyclerViewMinute = (RecyclerView) view.findViewById(R.id.recycler_view_minute);
            initRecyclerView(recyclerViewHour, recyclerViewMinute, view);
        }
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(mRecyclerView, Gravity.BOTTOM, 0, 0);
        }

    }

    private void initRecyclerView(final RecyclerView recyclerViewHour, final RecyclerView recyclerViewMinute, View view) {
        final LinearLayoutManager hourManager = new LinearLayoutManager(getContext());
        recyclerViewHour.setLayoutManager(hourManager);
        final LinearLayoutManager minuteManager = new LinearLayoutManager(getContext());
        recyclerViewMinute.setLayoutManager(minuteManager);

        // Labels are zero-padded to two digits, "00" to "23"; the confirm handler compares against
        // "00", so this padding is required.
        final String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hours[i] = "0" + String.valueOf(i);
            } else {
                hours[i] = String.valueOf(i);
            }
        }
        final ChooseTimeAdapter mChooseHourAdapter = new ChooseTimeAdapter(getContext(), hours);
        // Minutes are padded the same way, "00" to "59".
        final String[] minutes = new String[60];
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minutes[i] = "0" + String.valueOf(i);
            } else {
                minutes[i] = String.valueOf(i);
            }
        }
        final ChooseTimeAdapter mChooseMinuteAdapter = new ChooseTimeAdapter(getContext(), minutes);
        recyclerViewMinute.setAdapter(mChooseMinuteAdapter);
        recyclerViewHour.setAdapter(mChooseHourAdapter);

        // The start lies far from both ends so the wheel can scroll either way: Integer.MAX_VALUE
        // / 2 is 1073741823, minus its remainder mod 24 (15) gives 1073741808, a multiple of 24,
        // and minus 2 puts the top row two above it.
        int hourSelectPosition = Integer.MAX_VALUE / 2  - (Integer.MAX_VALUE / 2 % hours.length) - 2;
        hourManager.scrollToPosition(hourSelectPosition);
        // The selected row is kept two positions below the top row, the same offset
        // selectCenterRow uses when snapping; here 1073741808 % 24 is 0, so the wheel starts on
        // "00".
        mChooseHourAdapter.setSelectedPosition(hourSelectPosition + 2);
        // For minutes, 1073741823 % 60 is 3, so the top row is 1073741818 and the selected row
        // 1073741820 maps to minutes[0], "00".
        int minuteSelectPosition = Integer.MAX_VALUE / 2  - (Integer.MAX_VALUE / 2 % minutes.length) - 2;
        minuteManager.scrollToPosition(minuteSelectPosition);
        mChooseMinuteAdapter.setSelectedPosition(minuteSelectPosition + 2);


        TextView tvCancel = (TextView) view.findViewById(cn.lanberen.youzan.R.id.tv_cancel);
        TextView tvConfirm = (TextView) view.findViewById(cn.lanberen.youzan.R.id.tv_confirm);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case cn.lanberen.youzan.R.id.tv_cancel:
                        mPopupWindow.dismiss();
                        break;
                    case cn.lanberen.youzan.R.id.tv_confirm:
                        // Selected values are wheel positions, not indexes, so they are reduced
                        // modulo the array length. Example: "01" and "30" give "01小时30分钟后", "02"
                        // and "00" give "02小时后", and "00" and "05" give "05分钟后".
                        String resultTime = "";
                        int position = mChooseHourAdapter.getSelectedPosition();
                        String hourStr = hours[position % hours.length];
                        int positionMinute = mChooseMinuteAdapter.getSelectedPosition();
                        String minuteStr = minutes[positionMinute % minutes.length];
                        // Zero hours and zero minutes is refused with a toast; break leaves the
                        // switch before the dismiss, so the popup stays open.
                        if (TextUtils.equals(hourStr, "00") && TextUtils.equals(minuteStr, "00")) {
                            showToast("选择时间不能为00");
                            break;
                        }
                        mPopupWindow.dismiss();
                        if (!TextUtils.equals(hourStr, "00")) {
                            resultTime = hourStr + "小时";
                        }
                        if (!TextUtils.equals(minuteStr, "00")) {
                            resultTime += minuteStr + "分钟后";
                        } else {
                            resultTime += "后";
                        }
                        mTvTime.setText(getString(R.string.time_effect, resultTime));
                        setResult(RESULT_OK, new Intent().putExtra(KEY_TIME, resultTime));
                        break;
                }
            }
        };
        tvCancel.setOnClickListener(listener);
        tvConfirm.setOnClickListener(listener);

        // onScrolled passes -1, which is not a scroll state, so it only moves the highlight;
        // onScrollStateChanged can pass SCROLL_STATE_IDLE and trigger the snap.
        recyclerViewHour.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                selectCenterRow(recyclerViewHour, newState, hourManager, mChooseHourAdapter);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                selectCenterRow(recyclerViewHour, -1, hourManager, mChooseHourAdapter);
            }
        });
        recyclerViewMinute.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                selectCenterRow(recyclerViewMinute, newState, minuteManager, mChooseMinuteAdapter);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                selectCenterRow(recyclerViewMinute, -1, minuteManager, mChooseMinuteAdapter);
            }
        });
    }

    public void selectCenterRow(RecyclerView recyclerView, int newState, LinearLayoutManager manager, ChooseTimeAdapter timeAdapter) {
        int childCount = manager.getChildCount();
        int centerHeight = DisplayUtil.dip2px(getContext(), 80);
        for (int i = 0; i < childCount; i++) {
            View view = manager.getChildAt(i);
            if (view != null) {
                int viewY = (int) view.getY();
                LogUtils.d(TAG,"viewY " + viewY + ", "+ view.getHeight());
                if (viewY < centerHeight && (viewY + view.getHeight()) > centerHeight) {
                    int position = (int) view.getTag();
                    timeAdapter.setSelectedPosition(position);
                    LogUtils.d(TAG,"selectedPosition " + position);
                }
            }
        }
        LogUtils.d(TAG,"newState "  + newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            int position = timeAdapter.getSelectedPosition() - 2;
            LogUtils.d(TAG, "scrollToPositionWithOffset " + position);
            manager.scrollToPositionWithOffset(position, 0);
            // The full refresh redraws the rows so the highlight follows the new selection after
            // the snap.
            timeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A click on lly_home_page starts TimeMessageActivity as a new screen; it neither finishes
     * this one nor sets a result.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lly_home_page:
                Intent intent = new Intent(getContext(), TimeMessageActivity.class);
                startActivity(intent);
                break;
        }
    }
}
